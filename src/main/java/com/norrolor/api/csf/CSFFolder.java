/*
 * Wraps one folder of a message-list response as its name plus its raw message JSON array. Static
 * helpers turn the server's folder array into CSFFolder objects, either all of them in order or
 * the first folder whose name matches a requested one. The message array is kept unparsed, so
 * callers hand getMessageList() to the message parser when they need entries. A main method parses
 * a sample response as a manual test.
 */
package com.norrolor.api.csf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CSFFolder
{
	/**
	 * Stays null when the folder object has no readable "folder" key.
	 */
	private String    m_sFolderName = null;
	/**
	 * Stays null when the name is missing or "msglist" is not an array, since both reads sit in
	 * one try block.
	 */
	private JSONArray m_msgListJArray  = null;
	private static final String TAG = "CSFFld";
	
	public static final String JSON_FLD_FOLDER = "folder";
	public static final String JSON_FLD_FOLDER_LIST = "folderlist";
	public static final String JSON_FLD_MSGLIST = "msglist";

	/**
	 * Never throws for bad content: any failure is swallowed and returns a folder with whatever
	 * fields were set before the error, so callers must check for null name or list.
	 */
	public static  CSFFolder getFolder(JSONObject fldJObject)
	{
		CSFFolder fld = new CSFFolder();
		JSONArray msgListJArray = null;
		
		String sFolderName = "";
		try
		{
			sFolderName = fldJObject.getString(CSFFolder.JSON_FLD_FOLDER);
			fld.setFolderName(sFolderName);
			
			// Runs only after the name was set, so a folder with a name but no message array keeps
			// its name and a null list.
			msgListJArray = fldJObject.getJSONArray(CSFFolder.JSON_FLD_MSGLIST);
			fld.setMessageList(msgListJArray);
		}
		catch (Exception e)
		{
		}
		
		return fld;
	}
	
	/**
	 * Returns folders in array order; a null array throws NullPointerException from length().
	 */
	public static ArrayList<CSFFolder> getFolderList(JSONArray jaFldList)
	{
		int nFldCnt = jaFldList.length();
		ArrayList<CSFFolder> arListFld = new ArrayList<CSFFolder>(nFldCnt);
		
		for (int i=0; i<nFldCnt; i++)
		{
			try
			{
				JSONObject  fldJObject  = jaFldList.getJSONObject(i);
				CSFFolder   fld = getFolder(fldJObject);
				arListFld.add(fld);
			}
			catch(org.json.JSONException e)
			{
				// Stops at the first element that is not a JSON object, returning only the folders
				// before it instead of skipping the bad element.
				break;
			}
			
		}
		
		return arListFld;
	}
	
	/**
	 * Matching ignores case, so the constant "inbox" finds a folder named "Inbox".
	 */
	public static CSFFolder getInboxFolder(JSONArray jaFldList)
	{
		return CSFFolder.getFolderByName(jaFldList, CSFConstants.CSF_MSGLIST_INBOX);
	}
	
	/**
	 * Rebuilds a CSFFolder for each element until one matches and returns the first match; it
	 * returns null if no folder matches, if the name is null, or if a non-object element is
	 * reached before a match.
	 */
	public static CSFFolder getFolderByName(JSONArray jaFldList, String sFldName)
	{
		String sTmpFldName = "";
		
		if (sFldName != null)
		{
			int nFldCnt = jaFldList.length();
			
			for (int i=0; i<nFldCnt; i++)
			{
				try
				{
					JSONObject  fldJObject  = jaFldList.getJSONObject(i);
					CSFFolder   fld = getFolder(fldJObject);
					sTmpFldName = fld.getFolderName();
					// A folder with no name has a null name, and equalsIgnoreCase(null) is false,
					// so such folders never match.
					if (sFldName.equalsIgnoreCase(sTmpFldName))
					{
						return fld;
					}
				}
				catch(org.json.JSONException e)
				{
					break;
				}
				
			}
		}
		return null;
	}
	
	public String getFolderName() 
	{
		return m_sFolderName;
	}

	public JSONArray getMessageList() 
	{
		return m_msgListJArray;
	}

	public void setFolderName(String sFolderName) 
	{
		m_sFolderName = sFolderName;
		return ;
	}

	public void setMessageList(JSONArray msgListJArray) 
	{
		m_msgListJArray = msgListJArray;
		return ;
	}
	
	/**
	 * Parses a sample two-folder response, prints the message IDs of the first folder and then
	 * those of the folder found by name as the inbox; any exception, including an empty folder
	 * list, ends up in the catch below.
	 */
	public static void main(String[] args)
	{
		String sJString2 = "{ \"success\": { \"folderlist\": [ "+
				"{ \"folder\":\"Inbox\",   \"msglist\": [ " +
					"  { \"id\":\"1234.5678\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey a\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5679\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey b\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5680\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey c\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5681\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey d\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5682\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey e\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5683\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey f\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5684\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey g\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5685\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey h\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5686\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey i\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					"  { \"id\":\"1234.5687\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\"," +
					"\"annotation\":\"Hey j\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",}, " +
					" ] }, " +
				"{ \"folder\":\"Trash\",   \"msglist\": [ " +
					"  { \"id\":\"5678.1234\",} " +
					"  ] } " +
				"]" +
			"}" +
		 "}";
		
		System.out.println("Testing Folders");
		try 
		{
			JSONObject successJObject = (new JSONObject(sJString2)).getJSONObject("success");
			if (successJObject == null)
			{
				System.out.println("Failed to get success");
			}
			else
			{
				JSONArray fldListJArray = successJObject.getJSONArray("folderlist");
				ArrayList<CSFFolder> arListFld = CSFFolder.getFolderList(fldListJArray);
				// Takes the first folder by position, which in the sample is Inbox, so both loops
				// print the same IDs.
				CSFFolder fld = arListFld.get(0);
				ArrayList<CSFMessage> arListMsg = CSFMessage.getMessageList(fld.getMessageList());
				for(CSFMessage ml : arListMsg)
				{
					System.out.println("FOLDERTEST:ID = " + ml.getID());
				}
				
				CSFFolder inbox = CSFFolder.getInboxFolder(fldListJArray);
				if (inbox != null)
				{
					arListMsg = CSFMessage.getMessageList(inbox.getMessageList());
					if (arListMsg != null)
					{
						for(CSFMessage ml : arListMsg)
						{
							System.out.println("INBOX:ID = " + ml.getID());
						}
					}
				}
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("Exception:" + ex);
		}
		
	}
	
}
