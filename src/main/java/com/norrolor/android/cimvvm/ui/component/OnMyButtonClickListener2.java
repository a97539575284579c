package com.norrolor.android.cimvvm.ui.component;

import android.view.View;

import com.norrolor.android.cimvvm.model.Member;
import com.norrolor.utils.MyLog;

/**
 * The delete button of a member row: takes that member out of the adapter's list.
 */
public class OnMyButtonClickListener2 implements View.OnClickListener {
	private static final String TAG = "OnMyBtnClick2";

	private MemberListAdapter m_adapter;
	private int m_nPosition;
	private Member m_member;

	public OnMyButtonClickListener2(MemberListAdapter adapter, int nPosition, Member member) {
		m_adapter = adapter;
		m_nPosition = nPosition;
		m_member = member;
	}

	@Override
	public void onClick(View v) {
		if (MyLog.DEBUG) MyLog.d(TAG, "onClick:remove position=" + m_nPosition);
		if (m_member != null) m_adapter.remove(m_member);
	}
}
