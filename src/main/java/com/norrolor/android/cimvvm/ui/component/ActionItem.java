package com.norrolor.android.cimvvm.ui.component;

import android.view.View;

/**
 * One entry of a QuickAction bubble: a title and what a tap on it does.
 */
public class ActionItem {
	private String m_sTitle;
	private View.OnClickListener m_onClick;

	public ActionItem() {
	}

	public void setTitle(String sTitle) {
		m_sTitle = sTitle;
	}

	public String getTitle() {
		return m_sTitle;
	}

	public void setOnClickListener(View.OnClickListener onClick) {
		m_onClick = onClick;
	}

	public View.OnClickListener getOnClickListener() {
		return m_onClick;
	}
}
