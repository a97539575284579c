/*
 * Renders a list of CSFMessage objects into message_list_item rows, showing the caller's photo,
 * name or number, the annotation text and a date. For each row it resolves the caller id to a
 * Member through VmUtils and uses that one member for both the photo and the display name. When no
 * member or photo is found, it falls back to the default avatar and the raw number. A null list
 * given to the constructor is replaced by an empty list the adapter owns, so getCount starts at
 * zero, and setArrayList later swaps the backing list and redraws.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.Member;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.csf.CSFMessage;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageListAdapter extends ArrayAdapter<CSFMessage> {
	private static final String TAG = "MsgListAdapt";

	private ArrayList<CSFMessage> m_arListMesg;

	/**
	 * Stands in for the backing list when the constructor gets null, so getCount and getItem never
	 * read a null reference at first.
	 */
	protected ArrayList<CSFMessage> m_arEmptyMsgList = new ArrayList<CSFMessage>();

	private LayoutInflater m_Inflater;
	Context m_context;

	static class ViewHolder {
		ImageView ivPhoto;
		TextView tvNameNumber;
		TextView tvTrans;
		TextView tvDateTime;
	}

	public MessageListAdapter(Context context, int viewResourceId,
			ArrayList<CSFMessage> arListMesg) {
		super(context, viewResourceId, arListMesg);

		m_context = context;
		if (arListMesg == null) {
			m_arListMesg = m_arEmptyMsgList;
		} else {
			m_arListMesg = arListMesg;
		}

		m_Inflater = LayoutInflater.from(context);
		setNotifyOnChange(true);
	}

	/**
	 * Replaces the list read by getCount, getItem and getView and redraws; the superclass keeps
	 * the list it was constructed with.
	 */
	public void setArrayList(ArrayList<CSFMessage> arListMesg) {
		m_arListMesg = arListMesg;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (m_arListMesg.size());
	}

	@Override
	public CSFMessage getItem(int position) {
		return (m_arListMesg.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids are not stable when the list changes.
		return (position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = m_Inflater.inflate(R.layout.message_list_item, null);

			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) view.findViewById(R.id.photo);
			holder.tvNameNumber = (TextView) view.findViewById(R.id.name_number);
			holder.tvTrans = (TextView) view.findViewById(R.id.transcription);
			holder.tvDateTime = (TextView) view.findViewById(R.id.date_time);

			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		CSFMessage mesg = (CSFMessage) m_arListMesg.get(position);
		if (mesg == null)
			return view;
		// Leaves the row unbound when the message entry is null or the recycled view has no
		// holder.
		if (holder == null)
			return view;

		String sNumber = mesg.getCallerID();
		// A single lookup per bind serves both the photo and the name blocks below.
		Member member = VmUtils.getMemberFromNumber(m_context, null, sNumber);

		if (MyLog.DEBUG)
			MyLog.d(TAG, "getView:num=" + MyUtils.STR(sNumber));

		if (holder.ivPhoto != null) {
			// Three cases give the default avatar: empty caller id, no matching member, or a
			// member without a photo; only a found photo replaces it.
			if (MyUtils.isEmpty(sNumber)) {
				holder.ivPhoto
						.setImageResource(R.drawable.avatar_contact_default);
			} else {
				if (member == null) {
					holder.ivPhoto
							.setImageResource(R.drawable.avatar_contact_default);
				} else {
					Bitmap bmPhoto = VmUtils.getPhotoFromMember(m_context, member);
	
					if (bmPhoto != null) {
						holder.ivPhoto.setImageBitmap(bmPhoto);
					} else {
						holder.ivPhoto
								.setImageResource(R.drawable.avatar_contact_default);
					}
				}
			}
		}

		if (holder.tvNameNumber != null) {
			// Empty caller id blanks the text; otherwise the member's display name is shown,
			// falling back to the number when there is no member or the name is empty. Both go
			// through MyUtils.STR with the same argument 14.
			if (MyUtils.isEmpty(sNumber)) {
				holder.tvNameNumber.setText("");
			} else {
				if (member == null) {
					holder.tvNameNumber
							.setText(MyUtils.STR(sNumber, 14));
				}
				else {
					String sName = member.getDisplayName();
					if (MyUtils.isEmpty(sName)) 
						holder.tvNameNumber
							.setText(MyUtils.STR(sNumber, 14));
					else holder.tvNameNumber
						.setText(MyUtils.STR(sName, 14));
				}			
			}
		}

		if (holder.tvTrans != null) {
			holder.tvTrans.setText(MyUtils.STR(mesg.getAnnotation()));
		}

		if (holder.tvDateTime != null) {
			Date oDate = mesg.getDate();
			// The date is formatted for the device's default locale.
			String sShortLocalizedDate = MyUtils.getDate(oDate,
					3, 3, Locale.getDefault());
			holder.tvDateTime.setText(MyUtils.STR(sShortLocalizedDate));
		}

		return (view);
	}

}
