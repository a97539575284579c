package com.norrolor.android.cimvvm.persistance;

/**
 * Columns of the messages table (DATABASE_CREATE_MESSAGES in DBHelper), media blobs included.
 */
public class Messages {
	public static final String[] ALL_COLUMNS = {
		"_id", "mid", "state", "type", "flag", "color", "duration", "ourdate", "date_epoch",
		"caller_id", "caller_name", "audio_url", "video_url", "thumb_url", "annotation", "priority",
		"private", "audio", "video", "thumb", "s2t", "sysmsg", "dsn" };
}
