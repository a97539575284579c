/*
 * Supplies SQLiteDatabase with cursors that write a log line when each one is opened and closed.
 * newCursor builds a TrackingCursor, whose constructor increments a static count shared by all
 * instances and whose close decrements it, so the count reflects cursors opened minus closes made.
 */
package com.norrolor.persistance;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class TrackingCursorFactory implements SQLiteDatabase.CursorFactory {
	private static final String TAG = "TCF"; //Tracking Cursor Factory
	@Override
	public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {

		if (MyLog.ERROR_LOCAL) {
			if (query != null) {
				MyLog.le(TAG,"newCursor:query=" + query.toString());	
			} else {
				MyLog.le(TAG,"newCursor");
			}
		}
		return new TrackingCursor(db, masterQuery, editTable, query);
	}

	/*Simple wrapper cursor to report on cursor open and close*/
	public static class TrackingCursor extends SQLiteCursor {
		private static final String TAG = "TC"; //Tracking Cursor 
		/**
		 * Shared by every TrackingCursor; it is raised in the constructor and lowered in close.
		 */
		private static int iCursorCount=0; //Helps keep track of them
        private String m_sQuery="";
        
        
        public TrackingCursor(
		        final SQLiteDatabase db,
		        final SQLiteCursorDriver driver,
		        final String editTable,
		        final SQLiteQuery query
		        ) {
            super(db, driver, editTable, query);
    		iCursorCount++;
    		// The label number is the count at open time, so it can repeat: open [1] and [2],
    		// close one, and the next cursor is labelled [2] again.
    		m_sQuery = "[" + iCursorCount + "]";
    		if (query != null) {
                m_sQuery += query.toString();
    		}
    		
    		
    		if (MyLog.ERROR_LOCAL) {
    	    	MyLog.le(TAG,"OPEN:" + MyUtils.STR(m_sQuery));
    		}
        }
        
        /**
         * Override close to know when we aren't using a cursor anymore 
         */
        @Override
        public void close() {
            super.close();
            // Each close call decrements, so closing the same cursor twice lowers the count twice.
            iCursorCount--;//To tally
        	// Unlike the open message, this line is logged regardless of MyLog.ERROR_LOCAL.
        	MyLog.le(TAG,"CLOSE:" + MyUtils.STR(m_sQuery) + " newCnt:" + iCursorCount);
        }
        	
	}
}
