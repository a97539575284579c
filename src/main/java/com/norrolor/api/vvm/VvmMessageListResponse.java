package com.norrolor.api.vvm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reply to messages: {"folderlist":[{"folder", "msglist":[message...]}...]}; "folderlist" is
 * required.
 */
public class VvmMessageListResponse extends VvmResponse {

	private JSONArray m_jaFolderList;

	public VvmMessageListResponse(JSONObject joResp) {
		super(joResp);
		if (m_bSuccess) {
			try {
				m_jaFolderList = m_joSuccess.getJSONArray(VvmFolder.JSON_FLD_FOLDER_LIST);
			} catch (Exception e) {
				setParseError(e.toString());
			}
		}
	}

	/**
	 * The folders in reply order, each with its raw message list; empty when the reply failed.
	 */
	public ArrayList<VvmFolder> getFolderList() {
		if (m_jaFolderList == null)
			return new ArrayList<VvmFolder>();
		return VvmFolder.getFolderList(m_jaFolderList);
	}

	/**
	 * The messages of the folder with that name (case ignored), e.g. "Inbox"; empty when the
	 * reply failed or has no such folder.
	 */
	public ArrayList<VvmMessage> getMessageList(String sFolderName) {
		VvmFolder fld = (m_jaFolderList == null) ? null : VvmFolder.getFolderByName(m_jaFolderList, sFolderName);
		if (fld == null || fld.getMessageList() == null)
			return new ArrayList<VvmMessage>();
		return VvmMessage.getMessageList(fld.getMessageList());
	}
}
