package com.norrolor.android.cimvvm.model;

/**
 * One row of the local contact table: the app's copy of a contact kept on the server. addrBkId is
 * the server's contact id (abid), 0 until the server has the contact; msid is the phone's own id
 * for it. state says whether the avatar waits for upload, syncState whether the rest does
 * (SyncConstants values).
 */
public class MyContact {
	private long m_lRowId;
	private int m_iAddrBkId;
	private String m_sMsid;
	private String m_sFirstName;
	private String m_sLastName;
	private String m_sHomePhone;
	private String m_sWorkPhone;
	private String m_sMobilePhone;
	private String m_sOtherPhone;
	private byte[] m_abAvatar;
	private String m_sAvatarTag;
	private int m_iState;
	private int m_iSyncState;

	public MyContact(long lRowId, int iAddrBkId, String sMsid, String sFirstName, String sLastName,
			String sHomePhone, String sWorkPhone, String sMobilePhone, String sOtherPhone,
			byte[] abAvatar, String sAvatarTag, int iState, int iSyncState) {
		m_lRowId = lRowId;
		m_iAddrBkId = iAddrBkId;
		m_sMsid = sMsid;
		m_sFirstName = sFirstName;
		m_sLastName = sLastName;
		m_sHomePhone = sHomePhone;
		m_sWorkPhone = sWorkPhone;
		m_sMobilePhone = sMobilePhone;
		m_sOtherPhone = sOtherPhone;
		m_abAvatar = abAvatar;
		m_sAvatarTag = sAvatarTag;
		m_iState = iState;
		m_iSyncState = iSyncState;
	}

	public long getRowId() { return m_lRowId; }
	public int getAddrBkId() { return m_iAddrBkId; }
	public String getMsid() { return m_sMsid; }
	public String getFirstName() { return m_sFirstName; }
	public String getLastName() { return m_sLastName; }
	public String getHomePhone() { return m_sHomePhone; }
	public String getWorkPhone() { return m_sWorkPhone; }
	public String getMobilePhone() { return m_sMobilePhone; }
	public String getOtherPhone() { return m_sOtherPhone; }
	public byte[] getAvatar() { return m_abAvatar; }
	public String getAvatarTag() { return m_sAvatarTag; }
	public int getState() { return m_iState; }
	public int getSyncState() { return m_iSyncState; }
}
