package com.norrolor.android.cimvvm.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norrolor.android.cimvvm.R;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Obtains a picture from camera or photo album, crops it and hands it to the listener as the user profile picture
 */
public class ProfilePictureHelper implements IFinishResultListener{
	private static final String tag = "profpic";
	/**
	 * The two request codes tell apart the capture and crop results in onFinishResult.
	 */
	private static final int REQUEST_CAPTURE = 566;
	private static final int REQUEST_CROP = 567;
	private static final int HEIGHT = 256;
	private static final int WIDTH = 256;
	/**
	 * Static, so it is shared by every instance; it goes NONE, then CAMERA_DONE, then optionally
	 * CROP_DONE, then back to NONE. The constructor resets it.
	 */
	private static State state = State.NONE;
	private Uri image;
	private IProfilePicture listener;
	private Context context;
	private Activity activity;
	
	private enum State {
		NONE, CAMERA_DONE, CROP_DONE;
	}
	
	public ProfilePictureHelper(Activity act, IProfilePicture listener) {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, "onfinish:: :create");

		activity = act;
		context = act;
		this.listener = listener;
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, "constructor");
		state = State.NONE;
	}
	
	/**
	 * Triggers the profile picture starting from camera or photos
	 */
	public void execute() {
		if (!isAvailable())
			AndroidUtils.showGenericDialog(activity, activity.getString(R.string.ok), activity.getString(R.string.photo_feature_not_available), activity.getString(R.string.photo_sdcard_not_found), false);
		else executeCapture();
	}
	
	/**
	 * Check if the sdcard is mounted.
	 * 
	 */
	private boolean isAvailable() {
		// Only a read-write mount counts; MEDIA_MOUNTED_READ_ONLY fails this test.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Check if an action of a specified type is available
	 * 
	 * @param context - the calling activity
	 * @param action - the action
	 * @return - true if available, false otherwise
	 */
	public boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> resolveInfo = packageManager
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		// MATCH_DEFAULT_ONLY keeps only activities that an implicit startActivity would launch.
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;
	}
 
	/**
	 * Check if an intent of a specified type is available
	 * 
	 * @param context - the calling activity
	 * @param intent - the intent
	 * @return - true if available, false otherwise
	 */
	public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (resolveInfo.size() > 0) {
			return true;
		}
		return false;	
	}
 
	/** 
	 * Execute stage 1 of the two stage process for creating a profile picture,
	 * this involves using the camera or the photos to get a picture. 
	 */
	private void executeCapture() {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, " into capture");
		
	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String pickTitle = context.getString(R.string.photo_prompt);
		Intent chooserIntent = Intent.createChooser(intent, pickTitle);
		// The chooser lists gallery pickers and adds the camera capture as an extra entry.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { intent2 });
		// getTempUri inserts a media store row and sets image as a side effect, even if the user
		// then cancels.
		chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri() );
			try {
				activity.startActivityForResult(chooserIntent, REQUEST_CAPTURE);
			} catch (Exception e) {
				if (MyLog.ERROR)
					MyLog.e(tag, "Exception while attach intent: " + e.getMessage());
				AndroidUtils.showToastMsg(context, activity.getString(R.string.photo_camera_failed));
			}
	}
	
	/**
	 * Check if an intent to crop an image is available
	 * @return - true if can crop, false otherwise
	 */
	private boolean isExecuteCropAvailable() {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, "isCropAvail");
		
		// These extras must match executeCrop so the check describes what will be launched: a
		// square 96x96 crop with the bitmap returned in the "data" extra.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(image, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		boolean isAvail = false;
		
		try {
			isAvail = isIntentAvailable(context, intent);
		} catch (Exception e) {
			if (MyLog.ERROR)
				MyLog.e(tag, "isCropAvail failed " + "  e=" + e.getMessage() );
			isAvail = false;
		}
		return isAvail;
	}
	
	private void executeCrop() {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, " into crop");

		
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(image,"image/*");
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 96);
		intent.putExtra("outputY", 96);
		intent.putExtra("return-data", true);
		try {
			activity.startActivityForResult(intent, REQUEST_CROP);
		} catch (Exception e) {
			if (MyLog.ERROR)
				MyLog.e(tag, "Exception while attach intent: " + e.getMessage());
			AndroidUtils.showToastMsg(context, activity.getString(R.string.photo_camera_failed));
		}
	} 
	
	/**
	 * Create a temporary image entry in the media store for cropping
	 * @return - the Uri of the temporary image
	 */
	private Uri getTempUri() {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag, " into temp uri");
		
	    ContentValues values = new ContentValues();
	  	values.put(MediaStore.Images.Media.TITLE, "PROF_000000.jpg");
		image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	  	return image;
	}
	
	/**
	 * Get most recent image
	 * @return - the path of the last image in the media store, or null if none
	 */
	private Uri getLastPic() {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag,"Last pic start " + System.currentTimeMillis()/1000);
		
		final String[] imageColumns = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.ImageColumns.ORIENTATION };
		final String imageOrderBy = MediaStore.Images.Media.DATE_ADDED +" ASC";
		Uri path = null;
		
		Cursor imageCursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, "date_added", null,imageOrderBy);
		if (imageCursor != null && imageCursor.moveToFirst()) {
			// Rows are sorted oldest first and each one overwrites path, so the newest image is
			// kept. The result is null if there are no rows.
			do {
				path = Uri.parse(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
			} while(imageCursor.moveToNext());
		
		}
		if (imageCursor != null)
			imageCursor.close();
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag,"Last pic end " + System.currentTimeMillis()/1000);
		return path;
	}
	
	// Writes a quarter-size copy of the image next to it and returns its Uri
	private Uri getTempFile(Uri wholefile) {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag,"Temp file start " + System.currentTimeMillis()/1000);
		
		// Size is a quarter per side using integer division, e.g. 4000x3000 becomes 1000x750.
		if (wholefile == null) return null;
		Bitmap wb = BitmapFactory.decodeFile(wholefile.getPath());
		if (wb == null) return null;
		Bitmap temp = Bitmap.createScaledBitmap(wb, wb.getWidth()/4, wb.getHeight()/4,false);
		File f = new File(wholefile.getPath()+"_temp");
		// An earlier "_temp" file is deleted first so the new copy replaces it.
		if (f.exists()) f.delete();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(wholefile.getPath()+"_temp");
			temp.compress(Bitmap.CompressFormat.PNG, 90,out);
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag,"Temp file end " + System.currentTimeMillis()/1000);
		// The Uri is returned only if writing the file succeeded.
		return Uri.fromFile(f);
	}

	/**
	 * Process the result from an activity
	 */
	public void onFinishResult(int reqcode,int rescode,Intent i) {
		if (MyLog.ERROR_LOCAL)
			MyLog.le(tag,"Onfinish called:: reqcode: " + reqcode + " rescode: " + rescode + " state: " + state);
		//Cancelled
		boolean bUseThumbnail = true;
		// A result code of 0 is RESULT_CANCELED; a null intent is also treated as a cancel, which
		// resets state and tells the listener.
		if (rescode == 0 ||i == null) {
			if (MyLog.ERROR_LOCAL)
				MyLog.le(tag,"Resetting state i is " + (i == null) );
			state = ProfilePictureHelper.State.NONE;
			listener.cancelledProfilePicture();
		} else if (reqcode == REQUEST_CAPTURE && state == State.NONE) {
			if (MyLog.ERROR_LOCAL)
				MyLog.le(tag,"Going into crop");
			state = State.CAMERA_DONE;
			image = i.getData();
			// With no data Uri, the newest media store image is used instead, after downscaling.
			if (image == null) image = getTempFile(getLastPic());
			
			if (image != null && isExecuteCropAvailable())
			{
				executeCrop();
			}
			else
			{
				if (MyLog.ERROR)
					MyLog.e(tag,"Crop is not available");
				if (bUseThumbnail)
				{
					try {
						// Without crop, the "data" extra thumbnail is used; on failure the error
						// is logged and the listener is told of a cancel.
						Bitmap bmThumbnail = (Bitmap) i.getExtras().get("data");
						listener.finishedProfilePicture(bmThumbnail);
					} catch (Exception e)
					{
						if (MyLog.ERROR_LOCAL)
							MyLog.le(tag,"profilepicHelper:decodeSample failed to create thumbnailutil" + " e=" + e.toString() );
						listener.cancelledProfilePicture();
					}
				}
				state = State.NONE;
			}
		} else if (reqcode == REQUEST_CROP && state == State.CAMERA_DONE) {
			if (MyLog.ERROR_LOCAL)
				MyLog.le(tag,"Going into finish");
			
			state = State.CROP_DONE;
			Bitmap pic = i.getExtras().getParcelable("data");
			listener.finishedProfilePicture(pic);
			state = State.NONE;
		}
	}

	public interface IProfilePicture {
		public void finishedProfilePicture(Bitmap pic);
		public void cancelledProfilePicture();
	}
}
