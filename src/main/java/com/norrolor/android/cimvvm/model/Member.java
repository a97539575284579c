package com.norrolor.android.cimvvm.model;

import com.norrolor.utils.MyUtils;

/**
 * A caller found in the phone's address book: its contact id, names and numbers. A number is
 * null when the contact has none of that kind.
 */
public class Member {
	private long m_lContactId;
	private String m_sNumber;
	private String m_sDisplayName;
	private String m_sFirstName;
	private String m_sLastName;
	private String m_sHomePhone;
	private String m_sWorkPhone;
	private String m_sMobilePhone;
	private String m_sOtherPhone;

	/**
	 * sNumber is the number the contact was found by.
	 */
	public Member(long lContactId, String sNumber, String sDisplayName, String sFirstName, String sLastName,
			String sHomePhone, String sWorkPhone, String sMobilePhone, String sOtherPhone) {
		m_lContactId = lContactId;
		m_sNumber = sNumber;
		m_sDisplayName = sDisplayName;
		m_sFirstName = sFirstName;
		m_sLastName = sLastName;
		m_sHomePhone = sHomePhone;
		m_sWorkPhone = sWorkPhone;
		m_sMobilePhone = sMobilePhone;
		m_sOtherPhone = sOtherPhone;
	}

	public long getContactId() { return m_lContactId; }
	public String getFirstName() { return m_sFirstName; }
	public String getLastName() { return m_sLastName; }
	public String getHomePhone() { return m_sHomePhone; }
	public String getWorkPhone() { return m_sWorkPhone; }
	public String getMobilePhone() { return m_sMobilePhone; }
	public String getOtherPhone() { return m_sOtherPhone; }

	/**
	 * The address book's display name, else first and last name joined.
	 */
	public String getDisplayName() {
		if (MyUtils.notEmpty(m_sDisplayName))
			return m_sDisplayName;
		return (MyUtils.STR(m_sFirstName) + " " + MyUtils.STR(m_sLastName)).trim();
	}

	/**
	 * The display name, or the number when the contact has no name.
	 */
	public String getNameNumber() {
		String sName = getDisplayName();
		return MyUtils.notEmpty(sName) ? sName : MyUtils.STR(m_sNumber);
	}
}
