/*
 * Wraps one folder from a JSON reply, pairing the folder's name with its raw message array, and
 * finds folders within a folder-list array. getFolder turns one object of the form {"folder":
 * name, "msglist": [...]} into an instance; getFolderList and getFolderByName call it for each
 * entry, the first collecting them all, the second returning the first whose name matches.
 * Malformed entries never raise an exception out of these methods; they give empty fields, a
 * shortened list or null instead. main runs both paths over a sample reply and prints message IDs
 * through VvmMessage.
 */
package com.norrolor.api.vvm;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Helper class to pull out JSONArray of message lists from folder JSON objects
public class VvmFolder {
   private static final String TAG = "VvmFld";
   public static final String JSON_FLD_FOLDER_LIST = "folderlist";
   public static final String JSON_FLD_FOLDER = "folder";
   public static final String JSON_FLD_MSGLIST = "msglist";

   private String m_sFolderName = null;
   private JSONArray m_msgListJArray = null;

   /**
    * The name is set before the message list is read, so a missing "msglist" leaves a named folder
    * with a null list, while a missing "folder" stops before either field is set. Any exception,
    * including one from a null argument, is caught, so the result is never null.
    */
   public static VvmFolder getFolder(JSONObject fldJObject) {
      VvmFolder fld = new VvmFolder();
      try {
         String sFolderName = fldJObject.getString(JSON_FLD_FOLDER);
         JSONArray msgListJArray = null;

         fld.setFolderName(sFolderName);
         msgListJArray = fldJObject.getJSONArray(JSON_FLD_MSGLIST);
         fld.setMessageList(msgListJArray);
      } catch (Exception e) {

      }
      return fld;
   }

   public static ArrayList<VvmFolder> getFolderList(JSONArray jaFldList) {
      JSONObject fldJObject;
      // length() is called outside the try, so the array must be non-null.
      int nFldCnt = jaFldList.length();
      ArrayList<VvmFolder> arListFld = new ArrayList<VvmFolder>(nFldCnt);
      VvmFolder fld = null;

      try {
         // The try wraps the whole loop, so the first entry that is not an object ends it and the
         // folders built so far are returned: [obj, "x", obj] yields a one-element list.
         for (int i = 0; i < nFldCnt; i++) {
            fldJObject = jaFldList.getJSONObject(i);
            fld = getFolder(fldJObject);
            arListFld.add(fld);
         }
      } catch (JSONException e) {

      }
      return arListFld;
   }

   public static VvmFolder getInboxFolder(JSONArray jaFldList) {
      // The match ignores case, so a folder named "Inbox" is found.
      return getFolderByName(jaFldList, "inbox");
   }

   public static VvmFolder getFolderByName(JSONArray jaFldList,
         String sFldName) {
      // A null name returns null without reading the array.
      if (sFldName != null) {
         JSONObject fldJObject;
         int nFldCnt = jaFldList.length();
         try {
            for (int i = 0; i < nFldCnt; i++) {
               fldJObject = jaFldList.getJSONObject(i);
               VvmFolder folder = VvmFolder.getFolder(fldJObject);
               String sTmpFldName = folder.getFolderName();
               // folder name may be null when the JSON object lacks it
               if (sFldName.equalsIgnoreCase(sTmpFldName)) {
                  // When names repeat, the earliest entry wins.
                  return folder;
               }
            }
         } catch (JSONException e) {
            // A non-object entry ends the search with null, even if a later entry would have
            // matched.
            return null;
         }
      }
      return null;
   }

   public String getFolderName() {
      return m_sFolderName;
   }

   public JSONArray getMessageList() {
      return m_msgListJArray;
   }

   public void setFolderName(String sFolderName) {
      m_sFolderName = sFolderName;
   }

   /**
    * Stores the caller's array reference directly, so later changes to that array show through
    * getMessageList.
    */
   public void setMessageList(JSONArray msgListJArray) {
      m_msgListJArray = msgListJArray;
   }

   /**
    * Prints the message IDs of the first folder, then looks up the inbox by name; in this sample
    * both are the same folder, so its ten IDs print twice.
    */
   public static void main(String args[]) {
      String sJString2 = "{ \"success\": { \"folderlist\": [ { \"folder\":\"Inbox\",   \"msglist\": "
            + "[   { \"id\":\"1234.5678\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey a\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5679\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey b\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5680\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey c\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5681\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey d\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5682\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey e\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5683\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey f\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5684\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey g\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5685\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey h\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5686\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey i\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "   { \"id\":\"1234.5687\",\"state\":\"New\",\"type\":\"vm\",\"ourdate\":\"20110215100500\",\"duration\":\"12\",\"audioURL\":\"http://w.v.com\","
            + "\"annotation\":\"Hey j\",\"callerid\":\"1234441212\",\"callerName\":\"Unknown\",},"
            + "  ] }, " + "{ \"folder\":\"Trash\", "
            + "  \"msglist\": " + "[   { \"id\":\"5678.1234\",}   " + "] } "
            + "]}}";

      JSONObject successJObject;

      System.out.println("Testing Folders");
      try {
         successJObject = (new JSONObject(sJString2))
               .getJSONObject("success");
         if (successJObject != null) {
            JSONArray fldListJArray = successJObject
                  .getJSONArray(JSON_FLD_FOLDER_LIST);
            // get(0) throws if the list is empty, and the outer catch then prints that exception
            // instead.
            VvmFolder fld = VvmFolder.getFolderList(fldListJArray).get(0);

            ArrayList<VvmMessage> arListMsg = VvmMessage
                  .getMessageList(fld.getMessageList());
            Iterator<VvmMessage> iter = arListMsg.iterator();
            while (iter.hasNext()) {
               VvmMessage msg = iter.next();
               System.out.println("FOLDERTEST:ID = " + msg.getID());
            }

            VvmFolder inbox = VvmFolder.getInboxFolder(fldListJArray);
            if (inbox != null) {
               arListMsg = VvmMessage
                     .getMessageList(inbox.getMessageList());
               if (arListMsg != null) {
                  iter = arListMsg.iterator();
                  while (iter.hasNext()) {
                     VvmMessage msg = iter.next();
                     System.out.println("INBOX:ID = " + msg.getID());
                  }
               }
            }
         } else {
            System.out.println("Failed to get success");
         }
      } catch (Exception e) {
         System.out.println("Exception:" + e);
      }
   }
}
