/*
 * Shows a popup list of ActionItems under an anchor view. Items are added first; show() then
 * builds one TextView per item from m_alItems each time it runs, so items added later appear only
 * on the next show. Tapping a line runs the item's own listener; the bubble is closed only by
 * dismiss or by a touch outside it.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrolor.utils.MyLog;

import java.util.ArrayList;

/**
 * A small bubble shown under an anchor view, one line of text per ActionItem; a tap on a line runs
 * that item's listener.
 */
public class QuickAction {
	private static final String TAG = "QuickAction";

	private View m_vAnchor;
	private PopupWindow m_popup;
	private ArrayList<ActionItem> m_alItems = new ArrayList<ActionItem>();

	public QuickAction(View vAnchor) {
		m_vAnchor = vAnchor;
	}

	public void addActionItem(ActionItem item) {
		m_alItems.add(item);
	}

	public void show() {
		LinearLayout llItems = new LinearLayout(m_vAnchor.getContext());
		llItems.setOrientation(LinearLayout.VERTICAL);
		// Light yellow background behind the item lines.
		llItems.setBackgroundColor(Color.rgb(255, 255, 224));
		for (ActionItem item : m_alItems) {
			TextView tvItem = new TextView(m_vAnchor.getContext());
			tvItem.setText(item.getTitle());
			tvItem.setTextColor(Color.BLACK);
			// setPadding takes pixels, so the spacing doesn't scale with screen density.
			tvItem.setPadding(16, 12, 16, 12);
			tvItem.setOnClickListener(item.getOnClickListener());
			llItems.addView(tvItem);
		}
		m_popup = new PopupWindow(llItems, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with setOutsideTouchable, lets a touch outside the popup
		// close it.
		m_popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		m_popup.setOutsideTouchable(true);
		try {
			// A failure to attach the popup, for example when the anchor has no window, is logged
			// and nothing is shown.
			m_popup.showAsDropDown(m_vAnchor);
		} catch (Exception e) {
			if (MyLog.ERROR) MyLog.e(TAG, "show:failed:" + e);
		}
	}

	public void dismiss() {
		if (m_popup != null && m_popup.isShowing()) m_popup.dismiss();
	}
}
