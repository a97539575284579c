/*
 * Backs a list view with an ArrayList of Member rows, inflating member_list_item and caching each
 * row's child views in a ViewHolder stored as the row's tag. getView reuses a recycled row when
 * one is passed in. It then binds the contact photo, looked up by contact id with a default avatar
 * as fallback, and the name/number text, and attaches a delete click listener built from the
 * adapter, position and member. getCount, getItem and getView all read the same list reference, so
 * setArrayList swaps it and asks the view to redraw.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.Member;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MemberListAdapter extends ArrayAdapter<Member> {
	private static final String TAG = "MemListAdapt";
	private static final DateFormat m_displayFmt = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

	private ArrayList<Member> m_arListMember;
	private LayoutInflater m_Inflater;

	Context m_context = null;

	/**
	 * Caches the views found with findViewById so a recycled row is rebound without searching its
	 * layout again; nPosition is assigned only when the row is first inflated.
	 */
	static class ViewHolder {
		ImageView ivPhoto;
		TextView tvNameNumber;
		ImageButton ibDelete;
		int nPosition;
	}

	public MemberListAdapter(Context context, int viewResourceId,
			ArrayList<Member> arListMember) {
		super(context, viewResourceId, arListMember);

		m_context = context;
		m_arListMember = arListMember;
		m_Inflater = LayoutInflater.from(context);
		// ArrayAdapter's own add, remove and clear calls will then call notifyDataSetChanged
		// automatically.
		setNotifyOnChange(true);
	}

	/**
	 * Only replaces the list read by the overridden getCount, getItem and getView; the list handed
	 * to the superclass constructor is left as it was.
	 */
	public void setArrayList(ArrayList<Member> arListMember) {
		m_arListMember = arListMember;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (m_arListMember.size());
	}

	@Override
	public Member getItem(int position) {
		return (m_arListMember.get(position));
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a removal the same id names a different member.
		return (position);
	}

	private View.OnClickListener deleteBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Resolves the member through the ViewHolder on the clicked view's tag; a view without
			// a holder shows the "Not Deleting" toast.
			ViewHolder holder = (ViewHolder) v.getTag();
			Member member = null;
			if (holder != null)
				member = m_arListMember.get(holder.nPosition);

			if (member != null) {
				Toast.makeText(m_context,
						"Deleting Number=" + member.getNameNumber(), Toast.LENGTH_SHORT)
						.show();
				m_arListMember.remove(holder.nPosition);
			} else {
				Toast.makeText(m_context, "Not Deleting ", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;

		if (view == null) {
			view = m_Inflater.inflate(R.layout.member_list_item, null);

			holder = new ViewHolder();
			holder.ivPhoto = (ImageView) view.findViewById(R.id.photo);
			holder.tvNameNumber = (TextView) view.findViewById(R.id.name_number);
			holder.ibDelete = (ImageButton) view.findViewById(R.id.delete_btn);
			holder.nPosition = position;
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		Member member = m_arListMember.get(position);

		// A new listener is attached on every bind, so a recycled row's button carries its current
		// position and member, not those of the row it showed before.
		holder.ibDelete.setOnClickListener(new OnMyButtonClickListener2(this,
				position, member));
		
		// Returns the row without binding when the list holds a null entry or the recycled view
		// carried no holder.
		if (member == null) return view;
		if (holder == null) return view;

		if (holder.ivPhoto != null) {
			long lContactId = member.getContactId();
			
			// The photo is fetched from contacts on each bind; a null result falls back to the
			// bundled default avatar.
			Bitmap bmPhoto = AndroidUtils.getPhotoFromContact(m_context, lContactId);
	
			if (bmPhoto!= null) {
				holder.ivPhoto.setImageBitmap(bmPhoto);
				holder.ivPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				holder.ivPhoto.setImageResource(R.drawable.avatar_contact_default);
			}
		}
			
		if (holder.tvNameNumber != null) {
			String sValue = member.getNameNumber();

			holder.tvNameNumber.setText(MyUtils.STR(sValue));
		}

		return (view);
	}

}
