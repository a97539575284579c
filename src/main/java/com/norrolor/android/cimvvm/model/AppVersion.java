package com.norrolor.android.cimvvm.model;

/**
 * A dotted version such as "2.1.3" or "2.1.3-beta". Each part counts by its leading digits and a
 * missing part counts as 0, so "2.1" equals "2.1.0". toString gives back the original text.
 */
public class AppVersion {
	private final String m_sVersion;
	private final int[] m_aiParts;

	public AppVersion(String sVersion) {
		m_sVersion = sVersion;
		m_aiParts = parse(sVersion);
	}

	/**
	 * False when either version has no number in it (null, "", "null"), so a missing threshold
	 * never asks for an update.
	 */
	public boolean isLessThan(AppVersion other) {
		if (other == null || m_aiParts == null || other.m_aiParts == null)
			return false;
		int iLen = Math.max(m_aiParts.length, other.m_aiParts.length);
		for (int i = 0; i < iLen; i++) {
			int iMine = i < m_aiParts.length ? m_aiParts[i] : 0;
			int iOther = i < other.m_aiParts.length ? other.m_aiParts[i] : 0;
			if (iMine != iOther)
				return iMine < iOther;
		}
		return false;
	}

	@Override
	public String toString() {
		return m_sVersion == null ? "" : m_sVersion;
	}

	private static int[] parse(String sVersion) {
		if (sVersion == null)
			return null;
		String[] asParts = sVersion.trim().split("\\.");
		int[] aiParts = new int[asParts.length];
		boolean bAnyNumber = false;
		for (int i = 0; i < asParts.length; i++) {
			String sPart = asParts[i];
			int iEnd = 0;
			while (iEnd < sPart.length() && Character.isDigit(sPart.charAt(iEnd)))
				iEnd++;
			if (iEnd > 0) {
				try {
					aiParts[i] = Integer.parseInt(sPart.substring(0, iEnd));
					bAnyNumber = true;
				} catch (NumberFormatException e) {
					aiParts[i] = 0;
				}
			}
			// A part without leading digits ends the comparable version ("2.beta" is "2").
			else {
				int[] aiShort = new int[i];
				System.arraycopy(aiParts, 0, aiShort, 0, i);
				return bAnyNumber ? aiShort : null;
			}
		}
		return bAnyNumber ? aiParts : null;
	}
}
