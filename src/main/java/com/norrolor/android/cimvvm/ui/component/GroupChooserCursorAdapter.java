/*
 * Binds cursor rows of groups into list items that show an avatar and a group name. newView only
 * inflates the group_chooser_item layout. bindView looks up the image and text views, builds a
 * CtGroup from the current row through VmUtils, and fills both views. A single ViewHolder field is
 * refilled on every bind, so it always refers to the views of the row being bound at that moment.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ct.CtGroup;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class GroupChooserCursorAdapter extends CursorAdapter {

	private static final String TAG = "GrpChListAdapt";
	private LayoutInflater m_Inflater;
	Context m_context;
	/**
	 * Shared by all rows: findViews overwrites both references on each bindView call before they
	 * are read.
	 */
	ViewHolder m_holder = new ViewHolder();
	int m_nRowID = 0;
	DBHelper m_DBHelper = null;

	public GroupChooserCursorAdapter(Context context, DBHelper oDBHelper,
			Cursor cursor) {
		super(context, cursor, false);
		m_context = context;
		m_Inflater = LayoutInflater.from(context);
		m_DBHelper = oDBHelper;
	}

	private void findViews(View view) {
		m_holder.ivPhoto = (ImageView) view.findViewById(R.id.photo);
		m_holder.tvName = (TextView) view.findViewById(R.id.group_name);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		if (MyLog.DEBUG)
			MyLog.d(TAG, "newView");
		View view = m_Inflater.inflate(R.layout.group_chooser_item, null);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cGroup) {

		if (MyLog.DEBUG)
			MyLog.d(TAG, "bindView ROWID=" + cGroup.getLong(0));
		findViews(view);
		// Column 0 holds the row id, read here as an int after being logged as a long; only the
		// value of the last bound row remains in this field.
		m_nRowID = cGroup.getInt(0);
		CtGroup group = VmUtils.getGroup(m_DBHelper, cGroup);
		if (group != null && m_holder != null) {
			if (m_holder.ivPhoto != null) {
				// The avatar bitmap comes straight from the cursor row. When it is present it is
				// drawn through RotateImage, and a NullPointerException there falls back to the
				// default group drawable.
				Bitmap bmAvatar = VmUtils.getGroupAvatar(cGroup);
				RotateImage rotateImage = new RotateImage();
				if (bmAvatar != null) {
					if (m_holder.ivPhoto != null)
						try {
							rotateImage.setRotateImage(m_holder.ivPhoto, bmAvatar);
						} catch (NullPointerException e) {
							if (MyLog.ERROR)
								MyLog.e(TAG, "Unable to rotate Image: " + e.toString());
							m_holder.ivPhoto.setImageResource(R.drawable.avatar_group_default);
						}
				} else {
					try {
						// Without an avatar, the default drawable is decoded and passed through
						// the same rotation path, with the same fallback to setting the resource
						// directly.
						Bitmap bMap = BitmapFactory.decodeResource(m_holder.ivPhoto.getResources(),
								R.drawable.avatar_group_default);
						rotateImage.setRotateImage(m_holder.ivPhoto, bMap);
					} catch (NullPointerException e) {
						if (MyLog.ERROR)
							MyLog.e(TAG, "Unable to rotate Image: " + e.toString());
						m_holder.ivPhoto.setImageResource(R.drawable.avatar_group_default);
					}
				}
			}
			if (m_holder.tvName != null) {
				String sValue = group.getName();
				m_holder.tvName.setText(MyUtils.STR(sValue));
			}
		}
	}

	class ViewHolder {
		ImageView ivPhoto;
		TextView tvName;
	}
}
