/*
 * Binds rows of a message Cursor to list items and overrides getView, so rows are inflated and
 * filled by getView_newView and getView_bindView rather than by CursorAdapter's newView/bindView.
 * Each bind reads the row's columns: caller id, state, type, s2t, sysmsg, flag, priority, private,
 * annotation, date_epoch and group name. It looks up the contact's name and photo through
 * VmUtils.findContact with a DBHelper opened in the constructor, then sets the badge, marker
 * visibilities, name color, typeface and an optionally indented transcription. When the sort mode
 * is 3 it compares the row's group name with the previous row's to decide the section header.
 * getView reads m_cursor, which myChangeCursor replaces, and positions it before each bind.
 */
package com.norrolor.android.cimvvm.ui.component;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.style.TabStopSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.util.Date;
import java.util.Locale;

public class MessageListCursorAdapter extends CursorAdapter {
	private static final String TAG = "MsgListCurAdapt";

	private LayoutInflater m_Inflater;
	Context m_context;
	Cursor m_cursor;
	/**
	 * Selects the row layout in getView_newView, whether the annotation is shown, and how the date
	 * is formatted.
	 */
	boolean m_bHasTranscription;
	private DBHelper m_DBHelper=null;
	/**
	 * In the shown code only the value 3 changes anything: it turns on group section headers in
	 * getView_bindView.
	 */
	private int m_nSortMode=1;
	private String m_sPreviousGroupName="";

	
	static class ViewHolder {
		QuickContactBadge ivPhoto;
		ImageView ivMessageType;
		TextView tvNameNumber;
		TextView tvTrans;
		TextView tvDateTime;
		TextView tvSectionHeader;
		TextView tvUrgent;
		TextView tvPrivate;
		ImageView ivStar;
 	}

	public MessageListCursorAdapter(Context context, Cursor cursor, boolean bHasTranscription) {
		// Passing false turns off CursorAdapter's automatic requery.
		super(context, cursor, false);

		m_context = context;
		m_cursor = cursor;
		m_bHasTranscription = bHasTranscription;
		m_Inflater = LayoutInflater.from(context);
		
		// The shared DBHelper is opened once here and passed to VmUtils.findContact on every bind.
		m_DBHelper = DBHelper.getInstance(context);
		m_DBHelper.open();
	}

	
	public void setSortMode(int nSortMode) {
		m_nSortMode = nSortMode;
	}

	
	/**
	 * Changes only the cursor getView reads; the superclass cursor, which drives isEmpty and the
	 * inherited getCount, is left unchanged.
	 */
	public void myChangeCursor(Cursor cursor) {
		m_cursor = cursor;
	}


	@Override
	public boolean isEmpty() {
		if (this.getCursor() == null) {
			// null cursor => we haven't queried yet so we don't know
			// if it's empty or not => assume not
			return false;
		} else {
			return super.isEmpty();
		}
	}


	// Rows are created and bound here directly instead of through newView/bindView
	@Override
	public View getView(int nPosition, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView_newView(parent);
		}
		// The cursor must be placed on this row before binding, because a previous bind may have
		// left it one row back while reading the preceding group name.
		m_cursor.moveToPosition(nPosition);
		getView_bindView(nPosition, convertView, m_cursor);
		return convertView;
	}

	
	public View getView_newView(ViewGroup parent) {
		View view;
		// The no-transcription layout is used when m_bHasTranscription is false.
		if (m_bHasTranscription) view = m_Inflater.inflate(R.layout.message_list_item, parent, false);
		else view  = m_Inflater.inflate(R.layout.message_list_item_no_trans, parent, false);
		
		ViewHolder holder = new ViewHolder();
		holder.ivPhoto = (QuickContactBadge) view.findViewById(R.id.photo);
		holder.tvNameNumber = (TextView) view.findViewById(R.id.name_number);
		holder.tvTrans = (TextView) view.findViewById(R.id.transcription);
		holder.tvUrgent = (TextView) view.findViewById(R.id.tvUrgent);
		holder.tvPrivate = (TextView) view.findViewById(R.id.tvPrivate);
		holder.ivStar = (ImageView) view.findViewById(R.id.star);
		holder.tvDateTime = (TextView) view.findViewById(R.id.date_time);
		holder.tvSectionHeader = (TextView) view.findViewById(R.id.section_header);
		holder.ivMessageType = (ImageView) view.findViewById(R.id.msg_type_icon);
		view.setTag(holder);
		return view;
	}
	

	public void getView_bindView(int nPosition, View view, Cursor cMessage) {
		int nID = VmUtils.getInt(cMessage, "_id");
		ViewHolder holder = (ViewHolder) view.getTag();
		String sNumber = VmUtils.getString(cMessage, "caller_id");
		String sMsgID = VmUtils.getString(cMessage, "mid");
		String sMsgState = VmUtils.getString(cMessage, "state");
		String sMsgType = VmUtils.getString(cMessage, "type");
		String sS2T = VmUtils.getString(cMessage, "s2t");
		boolean bDisplayItalics=false;
		// The annotation is italic when s2t is one of HA, LE, CT, ER or PE, compared ignoring
		// case. An empty s2t keeps it upright unless sysmsg is 1. For example, s2t "pe" gives
		// italics, and s2t empty with sysmsg 1 also gives italics.
		if (MyUtils.isEmpty(sS2T))bDisplayItalics=false;
		else if(sS2T.equalsIgnoreCase("HA")) bDisplayItalics = true;
		else if(sS2T.equalsIgnoreCase("LE")) bDisplayItalics = true;
		else if(sS2T.equalsIgnoreCase("CT")) bDisplayItalics = true;
		else if(sS2T.equalsIgnoreCase("ER")) bDisplayItalics = true;
		else if(sS2T.equalsIgnoreCase("PE")) bDisplayItalics = true;
				
		int nSysMsg = VmUtils.getInt(cMessage, "sysmsg");
		boolean bSysMsg=false;
		if(nSysMsg==1)bSysMsg=true;
		if(bSysMsg)bDisplayItalics=true;
		
		
		// Any state other than "Read" (ignoring case) is treated as new, which selects the
		// highlighted name color below.
		boolean bMessageIsNew = true;
		if(MyUtils.isEqualIgnoreCase(sMsgState, "Read")) bMessageIsNew = false;

		int nFlag = VmUtils.getInt(cMessage, "flag");
		boolean bFlag=false;
		if(nFlag==1)bFlag=true;
		
		if(MyLog.VERBOSE) MyLog.v(TAG,"bindView:sMsgID="+MyUtils.STR(sMsgID)+" MsgState="+MyUtils.STR(sMsgState)+" id="+nID);

	
		String sFirstName=null;
		String sLastName=null;
		Bitmap bmPhoto=null;

		// Firstname LastName Photo
		VmUtils.ContactDisplayInfo cdi = VmUtils.findContact(m_context, sNumber, m_DBHelper);
		// With no contact found, the name fields stay null and the photo stays null, which leads
		// to the formatted number and the default avatar.
		if (cdi!=null) {
			sFirstName = cdi.m_sFirstName;
			sLastName = cdi.m_sLastName;
			bmPhoto = cdi.m_bmPhoto;
		}
			
		if (holder.ivPhoto != null) {

			RotateImage rotateImage = new RotateImage();
			if (bmPhoto == null)
				rotateImage.setRotateImage(holder.ivPhoto,
						R.drawable.avatar_contact_default);
			else
				rotateImage.setRotateImage(holder.ivPhoto, bmPhoto);
		}

		// The badge is bound to the caller's number with lazy lookup, so the contact query runs
		// when it is tapped, and is set to small mode.
		QuickContactBadge qcBadge = (QuickContactBadge) view.findViewById(R.id.photo);
		if (qcBadge != null) {
			qcBadge.assignContactFromPhone(sNumber, true);
			qcBadge.setMode(ContactsContract.QuickContact.MODE_SMALL);
		}

		if (holder.ivMessageType != null) {
			// The type icon is shown only when the type equals "video" exactly; any other type
			// collapses it with GONE.
			if (MyUtils.isEqual(sMsgType, "video")) {
				holder.ivMessageType.setVisibility(View.VISIBLE);
			} else {
				holder.ivMessageType.setVisibility(View.GONE);
			}
		}

		if (holder.tvNameNumber != null) {
			if (MyUtils.isEmpty(sNumber)) {
				holder.tvNameNumber.setText("");
			} else {
				// The formatted number is shown only when both names are empty. If either name is
				// present, the text is "first last" joined with a space. In both cases new
				// messages get a colored name and read ones get black.
				if (!MyUtils.notEmpty(sFirstName)&&!MyUtils.notEmpty(sLastName)) {
					holder.tvNameNumber.setText(MyUtils.formatPhoneNumber(sNumber, Locale.getDefault()));
					if (bMessageIsNew) {
						holder.tvNameNumber.setTextColor(Color.rgb(0, 175, 238));
					} else {
						holder.tvNameNumber.setTextColor(Color.rgb(0, 0, 0));
					}
				} else { // Has Firstname and Lastname
					holder.tvNameNumber.setText(MyUtils.STR(sFirstName) + " "
							+ MyUtils.STR(sLastName));
					if (bMessageIsNew) {
						holder.tvNameNumber.setTextColor(Color.rgb(0, 175, 238));
					} else {
						holder.tvNameNumber.setTextColor(Color.rgb(0, 0, 0));
					}

				}
			}
		}
		
		String sPriority = VmUtils.getString(cMessage, "priority");
		boolean bUrgent=false;
		// Only a priority of "urgent", ignoring case, counts as urgent.
		if(MyUtils.notEmpty(sPriority)&&sPriority.equalsIgnoreCase("urgent")) bUrgent=true;

		int iPrivate = VmUtils.getInt(cMessage, "private");

		if (holder.tvUrgent != null) {
			// The markers use INVISIBLE rather than GONE, so they keep their space and the row
			// layout does not shift.
			if (bUrgent) holder.tvUrgent.setVisibility(View.VISIBLE);
			else holder.tvUrgent.setVisibility(View.INVISIBLE);
		}

		if (holder.tvPrivate != null) {
			if (iPrivate>0) holder.tvPrivate.setVisibility(View.VISIBLE);
			else holder.tvPrivate.setVisibility(View.INVISIBLE);
		}
		
		
		if(bFlag){
			if (holder.ivStar != null) {
				holder.ivStar.setImageResource(R.drawable.ico_star_on_sm);			
				holder.ivStar.setVisibility(View.VISIBLE);
			} 
		}else {
			if (holder.ivStar != null) {
				holder.ivStar.setVisibility(View.INVISIBLE);
			} 
		}

		if (holder.tvTrans != null && m_bHasTranscription) {
			String sAnnotation = VmUtils.getString(cMessage, "annotation");
			// Pending transcriptions show the pending string in place of the stored annotation;
			// this is set before the indent check, so the pending text is indented too.
			if("PE".equalsIgnoreCase(sS2T)) sAnnotation = m_context.getString(R.string.transcription_pending);
			if(bDisplayItalics)holder.tvTrans.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC),Typeface.ITALIC);
			else holder.tvTrans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL),Typeface.NORMAL);

			// Indent the text past the urgent/private/star markers with a TabStopSpan
			boolean bNeedIndent=false;
			// An indent is needed only for a non-empty annotation with at least one marker
			// (urgent, private or starred) visible.
			if (MyUtils.notEmpty(sAnnotation)) { 
				if (bUrgent) bNeedIndent = true;  
				if (iPrivate > 0) bNeedIndent = true; 
				if(bFlag)bNeedIndent=true;
			} 
			
			if(bNeedIndent && MyUtils.notEmpty(sAnnotation)) { 
				float fIndentSizeDPI = 30f; 
				int iIndentPixels = AndroidUtils.DpiToPixels(m_context, fIndentSizeDPI); 
				String sIndent = "\t"; 
				// A leading tab is prepended, and the TabStopSpan over that single character
				// pushes the text to a stop 30 dp from the start.
				holder.tvTrans.setText(sIndent + MyUtils.STR(sAnnotation), TextView.BufferType.SPANNABLE); 
				Spannable str = (Spannable) holder.tvTrans.getText(); 
				TabStopSpan tabStopSpan = new TabStopSpan.Standard(iIndentPixels);
				str.setSpan(tabStopSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			} else {
				// Set as SPANNABLE in this branch as well, matching the indented branch.
				holder.tvTrans.setText(MyUtils.STR(sAnnotation), TextView.BufferType.SPANNABLE);
			}
			
		}

		if (holder.tvDateTime != null) {
			Date oDate = new Date();
			long lEpoch = VmUtils.getLong(cMessage, "date_epoch");
			new Date(lEpoch * 1000L);

			// With the transcription layout, a message from today shows date and time and an older
			// one shows only the date, decided by comparing the day strings of now and of the
			// message. Without that layout, date and time are always shown.
			if (m_bHasTranscription) {
				String sCurrentDate = MyUtils.getShortDateNoTime(oDate);
				String sMessageDate = MyUtils.getShortDateNoTime(lEpoch);

				if (MyUtils.isEqual(sCurrentDate, sMessageDate)) {
					holder.tvDateTime.setText(MyUtils.STR(MyUtils
							.getSysShortDateTime(lEpoch)));
				} else {
					holder.tvDateTime.setText(MyUtils.STR(MyUtils
							.getSysShortDate(lEpoch)));
				}
			} else {
				holder.tvDateTime.setText(MyUtils.STR(MyUtils.getSysShortDateTime(lEpoch)));
			}

		}

		String sPreviousGroupName=null;
		if(m_nSortMode==3&& holder.tvSectionHeader != null) {
			// Fill out Group name as section header when group is sorted
			String sGroupName = VmUtils.getString(cMessage, "name");
			if( nPosition > 0) {
				int nPreviousPosition=nPosition-1;
				try{
					// Moves the shared cursor back one row to read the preceding group name;
					// getView repositions it before the next bind.
					cMessage.moveToPosition(nPreviousPosition);
				} catch (Exception e) {}
				sPreviousGroupName = VmUtils.getString(cMessage,"name");
			}
			if(MyLog.VERBOSE)MyLog.v(TAG,"bindView position="+nPosition+" GName="+MyUtils.STR(sGroupName)+" PrevGName="+MyUtils.STR(sPreviousGroupName));
			boolean bNoGroup=false;
			// An empty name or the ZZZ_TPSVM_NO_GROUP_ZZZ value counts as having no group.
			if(MyUtils.isEmpty(sGroupName)||sGroupName.equalsIgnoreCase("ZZZ_TPSVM_NO_GROUP_ZZZ"))bNoGroup=true;

			boolean bPrevRow_NoGroup=false;
			if(MyUtils.isEmpty(sPreviousGroupName)||sPreviousGroupName.equalsIgnoreCase("ZZZ_TPSVM_NO_GROUP_ZZZ"))bPrevRow_NoGroup=true;
			
			
			//Fill out Top header section
			if (nPosition == 0){
				if(bNoGroup)holder.tvSectionHeader.setVisibility(View.GONE);
				else {
					holder.tvSectionHeader.setText(sGroupName);
					holder.tvSectionHeader.setVisibility(View.VISIBLE);
				}
			}
			else {
					if(!bNoGroup&&!bPrevRow_NoGroup){
						if (!sGroupName.equals(sPreviousGroupName)) {
							holder.tvSectionHeader.setText(sGroupName);
							holder.tvSectionHeader.setVisibility(View.VISIBLE);
						} else {
							holder.tvSectionHeader.setVisibility(View.GONE);
						}
					} else if(bNoGroup&&!bPrevRow_NoGroup){
						holder.tvSectionHeader.setText("");
						holder.tvSectionHeader.setVisibility(View.VISIBLE);
					} else holder.tvSectionHeader.setVisibility(View.GONE);
			}	
		} else {
			// Outside sort mode 3 the section header is always collapsed.
			holder.tvSectionHeader.setVisibility(View.GONE);
		}
	}

	
	// Required by CursorAdapter; rows are normally built by getView_newView
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Always inflates the transcription layout and fills only six of the holder's views.
		View view = m_Inflater.inflate(R.layout.message_list_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.ivPhoto = (QuickContactBadge) view.findViewById(R.id.photo);
		holder.tvNameNumber = (TextView) view.findViewById(R.id.name_number);
		holder.tvTrans = (TextView) view.findViewById(R.id.transcription);
		holder.ivStar = (ImageView) view.findViewById(R.id.star);
		holder.tvDateTime = (TextView) view.findViewById(R.id.date_time);
		holder.tvSectionHeader = (TextView) view.findViewById(R.id.section_header);
		view.setTag(holder);
  		return view;
	}

	
	/**
	 * Left empty because binding is done in getView_bindView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

}
