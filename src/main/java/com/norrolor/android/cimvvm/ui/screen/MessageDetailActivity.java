/*
 * Shows one voicemail message, either audio or video, and plays it. The message row is read from
 * the local database by the "_id" extra and shown with the caller's contact details, date, star,
 * urgent and private labels, and transcript. The media is cached in a file: audio bytes come from
 * the database row, and video is written straight to a file. When no media is cached,
 * FetchMediaTask downloads it in the background and then prepares the player. The flags
 * m_bFetchingMedia, m_bPrepared, m_bPreparing and m_bPaused are shared by onCreate, the play
 * button, prepareMedia, playMedia, the player callbacks and the tasks, and decide which step a tap
 * on the play button runs next. The buttons call, text, share, delete or star the message, or add
 * the caller to a contact group, and most of the network work runs on AsyncTasks or plain threads.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.TabStopSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.android.Facebook;
import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.android.cimvvm.model.Member;
import com.norrolor.android.cimvvm.persistance.CimVvmPreference;
import com.norrolor.android.cimvvm.persistance.DBHelper;
import com.norrolor.android.cimvvm.ui.component.ActionItem;
import com.norrolor.android.cimvvm.ui.component.QuickAction;
import com.norrolor.android.cimvvm.ui.component.RotateImage;
import com.norrolor.android.cimvvm.ui.component.TappableSurfaceView;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.android.cimvvm.util.PermissionUtils;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.api.ApiConfig;
import com.norrolor.api.ct.CtAddContactResponse;
import com.norrolor.api.ct.CtCreateUpdateGroupResponse;
import com.norrolor.api.ct.CtGroup;
import com.norrolor.api.ct.CtRequest;
import com.norrolor.api.vvm.VvmDeleteMessageListResponse;
import com.norrolor.api.vvm.VvmMessage;
import com.norrolor.api.vvm.VvmPlayConfirmResponse;
import com.norrolor.api.vvm.VvmUpdateMessageResponse;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * The activity registers itself as the click listener for every button, as the MediaPlayer's
 * completion, error, prepared and video-size listener, and as the video SurfaceHolder's callback.
 */
public class MessageDetailActivity extends AppCompatActivity implements
View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, 
SurfaceHolder.Callback
{
	private static final String TAG = "MsgDetAct";

	/**
	 * Values for m_iVideoDisplayMode, which a double tap switches between. NORMAL scales the
	 * surface to the player height and keeps the video's aspect ratio, while STRETCH widens the
	 * surface to the screen width.
	 */
	private final static int VIDEO_DISPLAY_MODE_STRETCH = 1;
	private final static int VIDEO_DISPLAY_MODE_NORMAL = 2;
	
	/**
	 * Request codes for startActivityForResult. onActivityResult matches them together with
	 * PermissionUtils.PERMISSONS_REQUEST_CODE.
	 */
	private static final int ACTIVITY_RESULT_EDIT_CONTACT = 1;
	private static final int ACTIVITY_RESULT_GROUP_CHOOSER = 2;
	
	/**
	 * Values for m_iMsgType. onCreate maps a message type of "vm" to audio and any other type,
	 * null included, to video.
	 */
	public static final int MSG_TYPE_AUDIO = 1;
	public static final int MSG_TYPE_VIDEO = 2;
	
	
    Facebook m_facebook = null;
    protected MyBroadcastReceiver m_broadcastReceiver = null;
    /**
     * Receives new-message broadcasts. The constructor also adds LOGIN_ERROR, onResume registers
     * the receiver with this filter and onPause unregisters it.
     */
    protected IntentFilter intentFilter = new IntentFilter(
    		"com.norrolor.android.cimvvm.NEW_MESSAGE");
	
	QuickContactBadge m_tvPhoto;
	
	TextView m_tvName;
	TextView m_tvNumber;
	TextView m_tvDateTime;
	TextView m_tvPrivate;
	TextView m_tvUrgent;
	TextView m_tvTranscript;
	TextView m_tvFacebookStatus;
	
	ImageView m_ivStar;
    ImageView m_ivPlayerPhoto;
    ImageView m_ivMessageType = null;
    ImageView m_ivFacebookIcon;
    ImageView m_ivFBStatusArrow = null;
    
	private TappableSurfaceView m_svPlayerVideo;
	
	RelativeLayout m_rlPlayer = null;
	RelativeLayout m_rlPlayerParent = null;
	RelativeLayout m_rlPlayerGrandParent = null;

	RelativeLayout m_rlFBContainer = null;
	
	LinearLayout m_llShadowLine = null;
	LinearLayout m_llShadowLineEmptySpace = null;
	
	TextView m_tvPlayProgressTime = null;
	TextView m_tvPlayTotalTime = null;
	
	SeekBar m_seekBar = null;
	ImageButton m_ibAddContact = null;
	ImageButton m_ibCall = null;
	ImageButton m_ibSms = null;
	ImageButton m_ibShare = null;
	ImageButton m_ibDelete = null;
	
	Button m_ibPlay = null;
	
	ToggleButton m_tbSpeakerSelection = null;
	ImageView m_ibActBarMsgs = null;
	ImageView m_ibActBarGrps = null;
	
	/**
	 * m_bHasMedia records whether a usable media file is cached. m_bFetchingMedia is set while a
	 * FetchMediaTask exists, from its constructor until its onPostExecute, and both tap handlers
	 * ignore taps while it is set.
	 */
	public boolean m_bPlaying = false;
	public boolean m_bHasMedia = false;
	public boolean m_bHasVideoThumb = false;
	public boolean m_bFetchingMedia = false;

	/**
	 * Content length of the video download in bytes. When it is positive it becomes the seek bar's
	 * maximum during the download, so the bar shows bytes received; zero or a negative value
	 * switches FetchMediaTask to relative progress steps.
	 */
	long m_lTotalLength = 0;

	Uri m_Uri;
	String m_sUri;
	String m_sContentType;
	String m_sNumber;
	String m_sSubject;
	String m_sText;
	FetchMediaTask fetchMediaTask;
	ProgressBar m_progressBarMediaFetch = null;
	
	/**
	 * Row id of the message in the local table, taken from the "_id" extra. m_mesg is rebuilt from
	 * the database by onResume, the receiver and the update tasks, so it can change while the
	 * screen is open.
	 */
	private long m_lID;
	private VvmMessage m_mesg;
	
	boolean m_bShowHelperBubble = false;
	boolean m_bSocialStatusExists = false;
	
    /**
     * Time of the last single tap, from elapsedRealtime. UpdateSeekBarTask hides the video play
     * button once more than m_iMinBtnDisplayDurationUSecs milliseconds have passed and then sets
     * this back to 0; for example, a tap at 10000 ms and a progress update at 11600 ms give a
     * difference of 1600, which is over 1500, so the button is hidden.
     */
    private long m_lLastTapTime = 0;
    private int m_iMinBtnDisplayDurationUSecs = 1500; // min time in milliseconds to display play button after taps

    /**
     * The play button reads these flags in order: when paused it resumes, when playing it pauses,
     * and otherwise it prepares the player and starts it. initPlayer clears all of them after an
     * error.
     */
    private boolean m_bPaused=false;  
    private boolean m_bPrepared=false;  
    private int m_iMsgType = MessageDetailActivity.MSG_TYPE_AUDIO; 

    private int m_iVideoWidth = 0;
	private int m_iVideoHeight = 0;
	/**
	 * Heights in pixels, because they are passed straight to LayoutParams. The first sizes the
	 * player and the video surface in portrait mode, and the second sizes the player's outer
	 * container.
	 */
	private int m_iPlayerHeight = 200;
	private int m_iPlayerLayoutHeight = 268;
	/**
	 * m_bVideoSizeKnown is set only by onVideoSizeChanged for video messages, and
	 * m_bSurfaceCreated only by surfaceCreated. playMedia logs when the surface is missing but
	 * still calls setDisplay.
	 */
	private boolean m_bVideoSizeKnown = false;
	private boolean m_bSurfaceCreated = false;
	private boolean m_bVideoLandscapeMode = false;

    
	DBHelper m_DBHelper = null;
	Cursor m_cMesg = null;
	/**
	 * For video this is AndroidUtils.getFile for the message id and is kept between visits. For
	 * audio it is a temporary file that cleanup deletes, so the audio is extracted again from the
	 * database on every visit.
	 */
	File m_fMediaCacheFile = null;
	
	MediaPlayer m_mediaPlayer;
	private SurfaceHolder m_surfaceHolder = null;
	
	/**
	 * The download loop clears this flag before each read and sets it only when the end of the
	 * stream is reached. It therefore stays false after a download that broke off, and
	 * onPostExecute then deletes the partial cache file.
	 */
	boolean m_bVideoFileFetched = true;
	boolean m_bPreparing = false;

	ContentResolver m_contentResolver = null;
	AudioManager m_audMgr = null; // used for speakerphone
	
	private int m_iVideoDisplayMode = VIDEO_DISPLAY_MODE_NORMAL;
	
	/**
	 * Read from the preferences in onCreate. When it is false, displayTranscription leaves the
	 * transcript view untouched.
	 */
	boolean m_bTranscriptionEnabled = true;

    private PermissionUtils permissionUtils;

	// single tap on the video shows the play button
	private TappableSurfaceView.TapListener m_onTap = new TappableSurfaceView.TapListener() {
		@Override
		public void onTap(MotionEvent event) {
			MyLog.d(TAG, "onTap Updating lastTapTime");
			// This time starts the countdown that UpdateSeekBarTask uses to hide the button again
			// during playback.
			m_lLastTapTime = SystemClock.elapsedRealtime();
			// While media is being fetched, the progress spinner sits in the button's place, so
			// the button stays hidden.
			if (!m_bFetchingMedia){
				m_ibPlay.setVisibility(View.VISIBLE);
			}else{
				if (MyLog.DEBUG)MyLog.d(TAG, "onTap Can't display Play b/c we are still fetching Media");
			}
		}
	};

	// double tap on the video toggles between normal and stretched display
	private TappableSurfaceView.TapListener m_onDoubleTap = new TappableSurfaceView.TapListener() {
		@Override
		public void onTap(MotionEvent event) {
			MyLog.d(TAG, "onDoubleTap Setting default display mode old="+m_iVideoDisplayMode);
			if (m_bFetchingMedia){
				MyLog.d(TAG, "onDoubleTap Skipping since we are still fetching Media");
			}else{
				// The new mode is applied with the landscape or the portrait sizing, depending on
				// the orientation last recorded by onConfigurationChanged.
				if (m_iVideoDisplayMode==VIDEO_DISPLAY_MODE_NORMAL){
					m_iVideoDisplayMode = VIDEO_DISPLAY_MODE_STRETCH;
				}else{
					m_iVideoDisplayMode = VIDEO_DISPLAY_MODE_NORMAL;
				}
				if (m_bVideoLandscapeMode){
					setVideoDisplayLandscapeMode();
				}else{
					setVideoDisplayMode();
				}
			}
		}
	};

    /**
     * Makes sure the re-login dialog opens at most once for each instance of the activity.
     */
    private boolean isLogoutshown = false;

    
    /**
     * The field initializer has already created the filter with the new-message action, so this
     * adds a second action and the receiver handles both.
     */
    public MessageDetailActivity(){
    	intentFilter.addAction("LOGIN_ERROR");
    }

	
	/**
	 * Runs on AddMemberTask's worker thread after onActivityResult has stored the member row
	 * locally. It reads the group's member list from the database, sends the caller's contact to
	 * the server, and then sends that list as the group's new members under the group's GID. If
	 * either server call fails or returns null, it deletes the local member row by contact id, so
	 * the database does not keep a member the server never accepted.
	 */
	public boolean addMember_NO_UI(long lGroupRowID){
		String sLogin = CimVvmPreference.getUserHandle(this);
		String sPwd   = CimVvmPreference.getPIN(this);
		String sNumber = m_mesg.getCallerID();
		if (!MyUtils.isEmpty(sNumber)){
			Member oMem = VmUtils.getMemberFromNumber(this,m_DBHelper,sNumber);
			String sMembers = VmUtils.getMemberList(m_DBHelper,(int)lGroupRowID);				
			CtAddContactResponse oAddResp = CtRequest.addContact(sLogin, sPwd,""+oMem.getContactId(),oMem.getFirstName(),
					oMem.getLastName(),oMem.getHomePhone(),oMem.getWorkPhone(),oMem.getMobilePhone(),oMem.getOtherPhone());
			if ((oAddResp==null)||(!oAddResp.isSuccess())){
				if (MyLog.ERROR)MyLog.e(TAG,"Failed to add contact memberid="+oMem.getContactId());
				m_DBHelper.deleteMemberByContactId((int)oMem.getContactId());
				return false;
			}else{
				// If no group matches the row id, the method falls through to return false without
				// either server call being retried.
				CtGroup ctGroup = VmUtils.getGroupByRowId(m_DBHelper, (int)lGroupRowID);
				if (ctGroup!=null){
					CtCreateUpdateGroupResponse oResp = CtRequest.updateMembers(sLogin, sPwd,ctGroup.getGID(),sMembers);
					if ((oResp==null)||(!oResp.isSuccess())){
						if (MyLog.ERROR)MyLog.e(TAG,"Failed to update group:"+CtRequest.getLastHttpResponseCode());							
						m_DBHelper.deleteMemberByContactId((int)oMem.getContactId());
						return false;
					}else{
						return true;
					}
				}
			}
		}
		// Reached when the caller number is empty or when the group lookup returns null.
		return false;		
	}

	/**
	 * The player must already be prepared. The icon changes to pause before starting; for video
	 * the button and thumbnail are hidden so the surface shows, and the surface holder is attached
	 * as the display. Any exception shows a toast and calls initPlayer, so the next tap prepares
	 * the player from the start. Returns true only when start() was reached and the seek bar task
	 * was launched.
	 */
	public boolean playMedia(){
    	boolean bSuccess=false;

    	MyLog.d(TAG,"PlayMedia msgType="+m_iMsgType+" videoSizeKnown="+m_bVideoSizeKnown+" surfacecreated="+m_bSurfaceCreated);
        try{
	        m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_pause_player, 0, 0 );
	        
	        if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
		        m_ibPlay.setVisibility(View.GONE);
		        m_ivPlayerPhoto.setVisibility(View.GONE);
	        }
	        if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
	        	MyLog.d(TAG,"playVideo Setting DISPLAY to surfaceHolder m_bSurfaceCreated="+m_bSurfaceCreated);
	        	// A missing surface is only logged here; if setDisplay or start then throws, the
	        	// catch below handles it.
	        	if (!m_bSurfaceCreated){
	    			MyLog.e(TAG,"playVideo Can't play video until we set display and we can't setdisplay until surface is created!:m_bSurfaceCreated="+m_bSurfaceCreated); 
	        	}
	    		MyLog.i(TAG,"playMedia:player:setDisplay(surfaceholder)");
	    		m_mediaPlayer.setDisplay(m_surfaceHolder);
	        }

    		MyLog.i(TAG,"playMedia:player:Start");
        	// Each start launches a new polling task, which stops by itself once the player is no
        	// longer playing.
        	m_mediaPlayer.start();
  	      	new UpdateSeekBarTask().execute();
  	      	bSuccess = true;
       	}catch(Exception e){ 
			Toast.makeText(this,getString(R.string.msg_detail_error_play), Toast.LENGTH_SHORT).show();
  			MyLog.e(TAG, "PlayMedia:error ex:"+e);
  			initPlayer();
        }        
        return bSuccess;    	
    }
    

    /**
     * Returns true only when this call set the data source and prepared the player. A missing or
     * empty cache file returns false after trying to rebuild it, and a player that is already
     * prepared, paused or playing also ends at the final return false. Callers therefore read
     * m_bPrepared, not only this result. The method runs on the UI thread from onCreate and
     * onClick, and on a worker thread from FetchMediaTask.
     */
    public boolean prepareMedia(){
    	boolean bSuccess=true;
    	MyLog.d(TAG,"PrepareMedia");
    	try{
    		try{
	        	 // MAKE SURE WE HAVE AN AUDIO FILE ...
        		if ((m_fMediaCacheFile == null)||(!m_fMediaCacheFile.exists())||(m_fMediaCacheFile.length()==0)){
        			if (m_fMediaCacheFile!=null){
        				MyLog.e(TAG,"prepareMedia fMediaCache="+m_fMediaCacheFile.getAbsolutePath()+" length="+m_fMediaCacheFile.length());
        			}else{
        				MyLog.e(TAG,"prepareMedia file doesn't exist");
        			}
        			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
        				if (MyLog.DEBUG){
        					String sFileInfo="";
        					if (m_fMediaCacheFile!=null){
        						try{
        							sFileInfo = "name:" + m_fMediaCacheFile.getCanonicalPath()+" size:" + m_fMediaCacheFile.length();
        						}catch(Exception e){}
        					}
        					MyLog.d(TAG,"prepareMedia:FileInfo="+sFileInfo);
        				}        			
        				m_bHasMedia = (m_fMediaCacheFile.length()>0);
        			}else{
        				m_bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);
        			}
    				// The media was reported as present, yet the file is still missing or empty.
    				// The audio bytes in the database are cleared so that the next fetch replaces
    				// them.
    				if ((m_bHasMedia)&&((m_fMediaCacheFile == null)||(!m_fMediaCacheFile.exists())||(m_fMediaCacheFile.length()==0))){
        				if (MyLog.ERROR)MyLog.e(TAG,"reloaded audio from DB, and it is still not deemed 'valid' deleting audio from DB to trigger a refetch");
        				if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
        					m_bHasMedia = (m_fMediaCacheFile.length()>0);
        				}else{
        				m_DBHelper.updateMessageAudio(m_lID, null);
            			m_bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);	
        				}                    	        			              	        				
            			if (m_fMediaCacheFile!=null){
            				MyLog.e(TAG,"prepareMedia after reset fMediaCache="+m_fMediaCacheFile.getAbsolutePath()+" length="+m_fMediaCacheFile.length());
            			}
        			} 
        			// This path returns false even when the reload above filled the file, so a
        			// caller has to call again to prepare.
        			return false;
        		}else{
        			MyLog.i(TAG,"prepareMedia:fMediaCache="+m_fMediaCacheFile.getAbsolutePath()+" length="+m_fMediaCacheFile.length());
        		}
    	        
        		// Only an idle player is prepared; a paused or playing player is left as it is.
        		if((!m_bPaused)&&(!m_mediaPlayer.isPlaying())){
    	        	MyLog.d(TAG,"PrepareMediaPlayer:!"+"paused !playing");    	        	
	    	        if (!m_bPrepared){
	    	        	// m_bPreparing stays true only for the duration of the blocking prepare()
	    	        	// below, which keeps the play button from starting a second prepare. If
	    	        	// prepare() throws, initPlayer in the catch clears the flag.
	    	        	m_bPreparing = true;
	    	        	MyLog.d(TAG,"PrepareMedia Setting datasource then calling prepare");
	    	        	FileInputStream fis = new FileInputStream(m_fMediaCacheFile);	
	    	        	MyLog.i(TAG,"prepareMedia:player:setDataSource");
	    	        	m_mediaPlayer.setDataSource(fis.getFD());
	    	        	// With the voice-call stream, audio goes to the earpiece unless setSpeaker
	    	        	// has turned the speakerphone on.
	    	        	m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL); // always play in earspeaker mode
	  				
	    	        	MyLog.i(TAG,"prepareMedia:player:prepare");
	    	        	m_mediaPlayer.prepare();	    	        	
	    				m_bPreparing = false;
	    	        	m_bPrepared = true;
	    	        	return bSuccess;
	    	        }
        		}
       		 }catch(Exception ex){
        		// Player setup failed. The cache is checked again: a video cache file is deleted
        		// so that a later fetch downloads it again, and audio is extracted from the
        		// database once more.
        		MyLog.e(TAG,"PrepareMediaPlayer:mediaplayer error ex:"+ex);
        		if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
        			m_bHasMedia = (m_fMediaCacheFile.length()>0);
        			MyLog.e(TAG,"PrepareMediaPlayer:mediaplayer error Deleting video cache:"+ex);
        			m_fMediaCacheFile.delete();
        		}else{
        			m_bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);
        		}
	        	// Delete media from DB to trigger retry fetch
				if ((m_bHasMedia)&&((m_fMediaCacheFile == null)||(!m_fMediaCacheFile.exists())||(m_fMediaCacheFile.length()<100))){
    				MyLog.e(TAG,"reloaded media from DB, and it is still not deemed 'valid' deleting audio from DB to trigger a refetch");
    				boolean bUpdated=false;
    				if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
    					bUpdated = m_DBHelper.updateMessageVideo(m_lID, null);
	        			m_fMediaCacheFile.delete();
    				}else{
    					bUpdated = m_DBHelper.updateMessageAudio(m_lID, null);
    				}
            		MyLog.e(TAG,"Removing DB cache of media result = "+bUpdated);
        			m_cMesg.requery();        			              		


        			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
            			m_bHasMedia = (m_fMediaCacheFile.length()>0);
        			}else{
        				m_bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);	
        			}                    	        			              	        				
        			if (m_fMediaCacheFile!=null){
        				MyLog.e(TAG,"prepareMedia after reset fMediaCache="+m_fMediaCacheFile.getAbsolutePath()+" length="+m_fMediaCacheFile.length());
        			}
        		}         
        		// Puts the player back to idle and clears the flags, so a later tap can try
        		// setDataSource and prepare again.
        		initPlayer();
        	}// end catch
		}catch(Exception ex){
	    	MyLog.e(TAG,"PrepareMediaPlayer:mediaplayer couldn't fix previous error ex:"+ex);
		}
		return false;
    }
    

    /**
     * Sets up the screen in a fixed order: permissions, preferences and layout first, then the
     * message row. findViews has to run before the speaker toggle is read, and the surface
     * callback and media player are created before the cache file is resolved and before
     * prepareMedia or FetchMediaTask can use them. When the extras are missing, the row is not
     * found or the cache file cannot be created, the method returns early and leaves the buttons
     * without listeners.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);

        permissionUtils = new PermissionUtils(this);

		// The request is asynchronous. The answer arrives in onRequestPermissionsResult, which
		// redraws the contact or shows the permission alert.
		if(!permissionUtils.isContactAndPhonePermissionsAllowed()) {

            permissionUtils.requestPermissions();

        }

		m_bTranscriptionEnabled = CimVvmPreference.hasTranscription(this);
		
		m_audMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		m_broadcastReceiver = new MyBroadcastReceiver();
		
		setContentView(R.layout.message_detail_view);
		

		// Create ActionBar
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.actionbar_title_message));
        }

		m_facebook = CimVvmPreference.getFacebook(this);
		
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			if (MyLog.ERROR)MyLog.e(TAG,"oncreate extras = null.");
		} else {

			Context context  = getApplicationContext();
			m_contentResolver = getContentResolver();
			
			// Bundle.getLong returns 0 when the key is absent, so a missing id reaches
			// fetchMessage as 0.
			m_lID   = extras.getLong("_id");
			m_DBHelper = DBHelper.getInstance(context);
			m_DBHelper.open();
			m_cMesg = m_DBHelper.fetchMessage(m_lID);
            // Lets the activity manage this cursor through its lifecycle; cleanup also closes it.
            startManagingCursor(m_cMesg);

			if ((m_cMesg != null)&& (m_cMesg.moveToFirst())) {
				m_mesg = VmUtils.getMessage(m_cMesg);
				findViews();

				// The speaker is on by default until a preference has been saved. setSpeaker
				// applies the toggle's state to the AudioManager and saves it.
				boolean bDefaultSpeakerPhoneState=true;
				boolean bSpeakerPhoneState = CimVvmPreference.getSpeakerPhoneState(MessageDetailActivity.this, bDefaultSpeakerPhoneState);
				m_tbSpeakerSelection.setChecked(bSpeakerPhoneState);							
    			setSpeaker();
								
				if (m_mesg!=null){
 					String sMsgType = m_mesg.getType();
 					if ((sMsgType!=null)&&(sMsgType.equals("vm"))){
 						m_iMsgType = MessageDetailActivity.MSG_TYPE_AUDIO;
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,145);
						RelativeLayout.LayoutParams rlpPhoto = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,100);
 					}else{
 						m_iMsgType = MessageDetailActivity.MSG_TYPE_VIDEO;

 						ViewGroup.LayoutParams tmpLp = m_rlPlayer.getLayoutParams();
 						if (MyLog.INFO)MyLog.i(TAG,"onCreate: Before Player dimensions="+tmpLp.width+"X"+tmpLp.height);
						// Video messages get fixed pixel heights for the player (m_iPlayerHeight)
						// and for its outer container (m_iPlayerLayoutHeight).
						// onConfigurationChanged restores the same values when the screen returns
						// to portrait.
						RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,m_iPlayerHeight);
						m_rlPlayer.setLayoutParams(rlp);

 						tmpLp = m_rlPlayer.getLayoutParams();
 						MyLog.i(TAG,"onCreate: After Player dimensions="+tmpLp.width+"X"+tmpLp.height);


 						tmpLp = m_rlPlayerGrandParent.getLayoutParams();
 						MyLog.i(TAG,"onCreate: Grandparent Before Player dimensions="+tmpLp.width+"X"+tmpLp.height);
 						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,m_iPlayerLayoutHeight);
						m_rlPlayerGrandParent.setLayoutParams(lp);
 						tmpLp = m_rlPlayerGrandParent.getLayoutParams();
 						MyLog.i(TAG,"onCreate: GrandParent After Player dimensions="+tmpLp.width+"X"+tmpLp.height);

 					}
					if(m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
						if (m_ivMessageType!=null)m_ivMessageType.setVisibility(View.VISIBLE);
						if (m_ivPlayerPhoto!=null)m_ivPlayerPhoto.setVisibility(View.GONE);
						if (m_ivPlayerPhoto!=null)m_ivPlayerPhoto.setVisibility(View.VISIBLE);
						// Tap listeners are added only for video and removed again in onDestroy.
						if (m_svPlayerVideo!=null){
							m_svPlayerVideo.setVisibility(View.VISIBLE);							
							m_svPlayerVideo.addTapListener(m_onTap);
							m_svPlayerVideo.addDoubleTapListener(m_onDoubleTap);
						}
					}else{
						if (m_ivPlayerPhoto!=null)m_ivPlayerPhoto.setVisibility(View.VISIBLE);
						if (m_svPlayerVideo!=null)m_svPlayerVideo.setVisibility(View.GONE);
					}
				}
		    	try{
		    		if ((m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO)&&(m_svPlayerVideo!=null)){
		    			m_surfaceHolder = m_svPlayerVideo.getHolder();
		    			if (m_surfaceHolder != null) {
		    				MyLog.d(TAG,"onCreate:Setting up Video SurfaceHolder");
		    				// surfaceCreated sets m_bSurfaceCreated once the surface exists, and
		    				// playMedia relies on that surface when it attaches the display.
		    				m_surfaceHolder.addCallback(this);
		    				m_surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		    			}else{
		    				MyLog.e(TAG,"onCreate Can't find surfaceHolder");
		    			}
		    		}
					// One player serves the whole life of the activity. releaseMediaPlayer frees
					// it in cleanup.
					m_mediaPlayer = new MediaPlayer();	

		    		MyLog.i(TAG,"onCreate:player:setlisteners");
					m_mediaPlayer.setOnCompletionListener(this);
					m_mediaPlayer.setOnErrorListener(this);
					m_mediaPlayer.setOnPreparedListener(this); // MUST implement onPrepared!!!
					m_mediaPlayer.setOnVideoSizeChangedListener(this);
		    	}catch(Exception e){
		    		MyLog.e(TAG, "error initializing mediaplayer e:"+e);
		    		return;
		    	}
					
				// Video uses a per-message file that persists between visits; audio uses a
				// temporary file named after the row id.
				if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
					m_fMediaCacheFile = AndroidUtils.getFile(this, m_mesg.getID());			
				}else{
					m_fMediaCacheFile = AndroidUtils.getTmpFile(this,"cimvvm","" + m_lID);
				}
				if (m_fMediaCacheFile==null){
					if (MyLog.ERROR)MyLog.e(TAG, "oncreate failed to create tmp file MesgId="+m_lID);
					Toast.makeText(this,getString(R.string.error_resource_retry), Toast.LENGTH_SHORT).show(); 
				}else{
					// MAKE SURE WE HAVE AN AUDIO FILE ...
					if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
        				if (MyLog.DEBUG){
        					String sFileInfo="";
        					if (m_fMediaCacheFile!=null){
        						try{
        							sFileInfo = "name:" + m_fMediaCacheFile.getCanonicalPath()+" size:" + m_fMediaCacheFile.length();
        						}catch(Exception e){}
        					}
        					MyLog.d(TAG,"onCreate:FileInfo="+sFileInfo);
        				}        			        					
        				// A video counts as cached as soon as its file has any bytes; the stored
        				// thumbnail is shown until playback starts.
        				m_bHasMedia = (m_fMediaCacheFile.length()>0);
						setVideoFrameBitmap();
					}else{
						m_bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);
					}
					// With no cached media, a fetch starts without autoplay. Otherwise the player
					// is prepared here on the UI thread, and a toast reports a failure to prepare.
					if (!m_bHasMedia){
						if (!m_bFetchingMedia){
							fetchMediaTask = new FetchMediaTask(m_mesg, m_cMesg);
							fetchMediaTask.execute();
						}
					}else{
						if (!prepareMedia()){
							Toast.makeText(this,getString(R.string.error_resource_retry), Toast.LENGTH_SHORT).show(); 
						}
					}
					
					if (m_ivStar != null) m_ivStar.setOnClickListener(this);
					if (m_ibPlay != null) m_ibPlay.setOnClickListener(this);
					if (m_ibCall != null) m_ibCall.setOnClickListener(this);
					if (m_ibSms != null) m_ibSms.setOnClickListener(this);
					if (m_ibShare != null) m_ibShare.setOnClickListener(this);
					if (m_ibDelete != null) m_ibDelete.setOnClickListener(this);
					if (m_ibActBarMsgs != null) m_ibActBarMsgs.setOnClickListener(this);
					if (m_ibActBarGrps != null) m_ibActBarGrps.setOnClickListener(this);
					if (m_rlFBContainer != null) m_rlFBContainer.setOnClickListener(this);
					
					if (m_ivFBStatusArrow != null) m_ivFBStatusArrow.setOnClickListener(this);
					if (m_llShadowLine != null) m_llShadowLine.setOnClickListener(this);
					if (m_llShadowLineEmptySpace != null) m_llShadowLineEmptySpace.setOnClickListener(this);
					
					if (m_tbSpeakerSelection != null) m_tbSpeakerSelection.setOnClickListener(this);
					
					displayContact();
					
					// The seek bar's maximum is the duration in milliseconds (set in onPrepared),
					// so progress equals the playback position. During a video download the same
					// bar shows bytes received instead.
					m_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekbar) {
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekbar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekbar, int progress,boolean fromUser) {
							// Only drags by the user seek. Calls to setProgress from the tasks
							// report fromUser as false, so they do not move playback.
							if (fromUser){
								if (m_mediaPlayer != null)m_mediaPlayer.seekTo(progress);
							}
						}
					});
				}
			}else{
				MyLog.e(TAG, "oncreate failed to get message cursor="+m_lID);
				Toast.makeText(this,getString(R.string.msg_detail_error_loading), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends an analytics screen view named after the activity's simple class name each time the
	 * screen starts.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		CimVvm cimvvm = (CimVvm) getApplication();
		GoogleAnalyticsUtils.sendScreenView(cimvvm.getTracker(), getClass().getSimpleName());
	}
	
	/**
	 * Runs on each return to the screen. It closes the screen when credentials are missing,
	 * registers the receiver again (onPause removes it), and reloads the message from the
	 * database. When the transcription is still pending and a refresh was requested, the latest
	 * version is fetched on a worker thread and the transcript is drawn again on the UI thread.
	 */
	@Override
	protected void onResume() {
        super.onResume();

        // Checking Account info
        if (!VmUtils.hasValidAccountInfo(this)){
			MyLog.w(TAG, "onRefresh:Missing credentials");
			finish();
		}		
		MyLog.d(TAG,"onResume....");
		// Paired with unregisterReceiver in onPause, so broadcasts arrive only while the screen is
		// in the foreground.
		registerReceiver(m_broadcastReceiver, intentFilter);
		
		boolean bNeedRefresh=false;
		int nS2T=0;
		String sMsgID=null;
		bNeedRefresh = CimVvmPreference.getNeedRefresh(this);
		MyLog.i(TAG, "onResume:needRefresh="+bNeedRefresh);
		if (m_mesg != null){
			sMsgID = m_mesg.getID();
			m_mesg = VmUtils.getMsgByMsgId(m_DBHelper, sMsgID);
			// A message deleted meanwhile (e.g. by a sync) closes the screen.
			if (m_mesg == null) { finish(); return; }
			nS2T = m_mesg.getIntS2T();
		}
		// 6 = transcription pending
		if ((nS2T==6)&&(bNeedRefresh)){
			// A final copy is needed so the worker thread's Runnable can use the id.
			final String sFetchID = sMsgID;
			// fetch latest update off the UI thread
			new Thread(new Runnable() {
				public void run() {
					VmUtils.fetchMessage_NO_UI(getApplicationContext(), m_DBHelper, sFetchID);
					runOnUiThread(new Runnable() {
						public void run() {
							// The cursor is requeried so it reflects the row just fetched before the
							// transcript is redrawn; a cursor closed meanwhile (screen left) fails it.
							if ((m_cMesg != null)&& m_cMesg.requery() && (m_cMesg.moveToFirst())) {
								m_mesg = VmUtils.getMessage(m_cMesg);
								displayTranscription();
							}else{
								MyLog.e(TAG, "onResume failed to get requery="+m_lID);
							}
						}
					});
				}
			}).start();
		}


	}

	/**
	 * The thumbnail is read from the current cursor row. FIT_XY stretches it to fill the image
	 * view.
	 */
	public void setVideoFrameBitmap(){
		Bitmap bmVideoThumb = VmUtils.getMessageVideoThumb(m_cMesg);
		if (bmVideoThumb!=null && m_ivPlayerPhoto!=null) {
			m_ivPlayerPhoto.setImageBitmap(bmVideoThumb);			
        	m_ivPlayerPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
        }		
	}

	/**
	 * Looks up the caller's number in the contacts. The add-contact button shows only for unknown
	 * callers, and the name, formatted number and photo are filled in; video messages show the
	 * thumbnail in the player instead of the contact photo. The badge, date, star, urgent and
	 * private labels and the transcript are then updated. It is called again after a contact is
	 * edited, after permissions are granted and after UpdateContactTask finds the contact.
	 */
	public void displayContact() {
		String sFirstName=null;
		String sLastName=null;
		String sNumber=m_mesg.getCallerID();
		Bitmap bmPhoto=null;
		boolean bContactFound=false;
		// With an empty caller number, the name, number and photo are skipped, but the badge,
		// date, star, labels and transcript below are still updated.
		if (!MyUtils.isEmpty(sNumber)){
			
			VmUtils.ContactDisplayInfo cdi = VmUtils.findContact(this,sNumber,m_DBHelper);
			if (cdi!=null){
				sFirstName=cdi.m_sFirstName;
				sLastName=cdi.m_sLastName;
				bmPhoto=cdi.m_bmPhoto;
				bContactFound=cdi.m_bContactFound;
			}
			
			
			// show the add contact button only for unknown callers with a number
			if (bContactFound){
	    		// A known caller keeps the listener, but the button is hidden.
	    		if (m_ibAddContact != null) {
    				m_ibAddContact.setOnClickListener(this);
	    			m_ibAddContact.setVisibility(View.GONE);				    	    			
	    		}		
			}else{			

				if (MyLog.ERROR_LOCAL)MyLog.le(TAG, "bindView:Network Abid !found:first="+MyUtils.STR(sFirstName)+" last="+MyUtils.STR(sLastName)+" photo="+(bmPhoto==null?false:true));

				if (MyUtils.notEmpty(sNumber)){
		    		if (m_ibAddContact != null) {
		    			m_ibAddContact.setOnClickListener(this);
		    			m_ibAddContact.setVisibility(View.VISIBLE);				    	    			
		    		}
				}else{
					// NO PHONE NUMBER
		    		if (m_ibAddContact != null) {
		    			m_ibAddContact.setOnClickListener(this);
		    			m_ibAddContact.setVisibility(View.GONE);				    	    			
		    		}
				}
			}
			
			if ((MyUtils.notEmpty(sFirstName)||(MyUtils.notEmpty(sLastName)))&&(m_tvName != null)){
				m_tvName.setText(MyUtils.STR(sFirstName)+" "+MyUtils.STR(sLastName));	    		
			}
			
			if ((MyUtils.notEmpty(sNumber))&&(m_tvNumber != null)){
				m_tvNumber.setText(MyUtils.formatPhoneNumber(sNumber,Locale.getDefault()));	    		
			}
			// RotateImage draws the photo, or the default avatar, into the badge view.
			RotateImage rotateImage = new RotateImage();
			if (bmPhoto != null) {
	    		if (m_tvPhoto != null) rotateImage.setRotateImage(m_tvPhoto, bmPhoto);
	    		if (m_ivPlayerPhoto != null) {
	    			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_AUDIO){
	    				m_ivPlayerPhoto.setImageBitmap(bmPhoto);
	    				m_ivPlayerPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    			}
	    			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
						// For video, the player shows the stored video thumbnail instead of the
						// contact photo, and nothing changes when no thumbnail is stored.
						bmPhoto = VmUtils.getMessageVideoThumb(m_cMesg);
						if (bmPhoto!=null){
							m_ivPlayerPhoto.setImageBitmap(bmPhoto);
						}
	    			}
	    		}
	    	}else{
	    		// contact not found or no photo exists - set default photo image
	    		rotateImage.setRotateImage(m_tvPhoto, R.drawable.avatar_contact_default);
	    	}
		}
    	// The badge opens the system quick-contact card for this number; the true argument lets
    	// the lookup run when the badge is tapped.
    	final QuickContactBadge qcBadge = (QuickContactBadge)findViewById(R.id.photo);
    	if (qcBadge != null){
	        qcBadge.assignContactFromPhone(sNumber, true);
	        qcBadge.setMode(ContactsContract.QuickContact.MODE_SMALL);    		
    	}
    	
		if (m_tvDateTime != null) {
			Date oDate = m_mesg.getDate();
			String sShortDate = MyUtils.getShortDate(oDate);
			// Shows the date and time in the short style of the default locale; sShortDate is only
			// logged.
			String sShortLocalizedDate = MyUtils.getDate(oDate,DateFormat.SHORT,DateFormat.SHORT,Locale.getDefault());
			MyLog.i(TAG,"date "+sShortDate+" localized:"+sShortLocalizedDate);
			m_tvDateTime.setText(sShortLocalizedDate);			
		}
		// The star image reflects the stored flag. The star click handler changes it at once and
		// UpdateFlagTask then saves the change.
		if ((m_mesg != null)&&m_mesg.getFlag()){
			m_ivStar.setImageResource(R.drawable.ico_star_on_lg);
		}else{
			m_ivStar.setImageResource(R.drawable.ico_star_off_lg);				
		}

			
		if (m_mesg != null ){
			if (m_mesg.isUrgent()) {
				m_tvUrgent.setVisibility(View.VISIBLE);					
			}else{
				m_tvUrgent.setVisibility(View.GONE);					
			}
			if (m_mesg.getPrivate()) {
				m_tvPrivate.setVisibility(View.VISIBLE);					
			}else{
				m_tvPrivate.setVisibility(View.GONE);					
			}
		}
		
		displayTranscription();
	}
	
	/**
	 * Status 6 shows the pending text, and any other status shows the stored annotation. Non-empty
	 * text starts with a tab whose TabStopSpan pushes the first line past the urgent and private
	 * labels that overlap it. The indent starts at 24 dp and adds 10 dp for each label, so an
	 * urgent private message gets 44 dp converted to pixels. The pending text is also non-empty,
	 * so it is indented in the same way.
	 */
	public void displayTranscription(){
		// HANDLE TRANSCRIPTION
		if (m_bTranscriptionEnabled){
			if (m_mesg != null){
    			try{
    				if (m_tvTranscript != null) {
    					String sAnnotation;
    					// 6 = transcription pending
    					if (m_mesg.getIntS2T() == 6){
    						MyLog.i(TAG, "displayTranscription:FOUND PENDING Transcription.");
    						sAnnotation = getString(R.string.transcription_pending);
    					}else{
    						sAnnotation = m_mesg.getAnnotation();    					
    					}
    					m_tvTranscript.setText(MyUtils.STR(sAnnotation));    					
    					if (MyUtils.notEmpty(sAnnotation)){
	    					float fDPI = 24;
	    					if (m_mesg.isUrgent()) fDPI += 10;
	    					if (m_mesg.getPrivate()) fDPI += 10;
		    				int iIndentPixels = AndroidUtils.DpiToPixels(this, fDPI);    		    
		    			    String sIndent = "\t";               // Tab matches size of 1 tab stop span
		    			    m_tvTranscript.setText(sIndent + MyUtils.STR(sAnnotation), TextView.BufferType.SPANNABLE);
		    			    Spannable spannable = (Spannable) m_tvTranscript.getText();
		    			    // The span covers only the leading tab character, from index 0 to 1,
		    			    // so only the first line takes the indent.
		    			    TabStopSpan tabStopSpan = new TabStopSpan.Standard(iIndentPixels);
		    			    spannable.setSpan(tabStopSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    			}
    					
	    			}
    			}catch(Exception e){
    				MyLog.e(TAG, "displayTranscription(): Error: "+e.toString());    				
    			}
			}
		}

	}
	
	/**
	 * Binds every view field inside one try block. An exception leaves the remaining fields null,
	 * which is why many callers check them for null.
	 */
	private void findViews()
	{
		try{

			m_tvPhoto 		= (QuickContactBadge) findViewById(R.id.photo);
			m_tvName 		= (TextView) findViewById(R.id.name);
			m_tvNumber 		= (TextView) findViewById(R.id.number);
			m_tvDateTime 	= (TextView) findViewById(R.id.date_time);
			
			m_llShadowLine	 	= (LinearLayout) findViewById(R.id.ll_shadow_line);
			m_llShadowLineEmptySpace 	= (LinearLayout) findViewById(R.id.ll_shadow_line_empty_space);
			m_ivFacebookIcon 	= (ImageView) findViewById(R.id.facebook_ico);
			
			m_ivStar 		= (ImageView) findViewById(R.id.star);
			m_tvPrivate 	= (TextView) findViewById(R.id.tvPrivate);
			m_tvUrgent 		= (TextView) findViewById(R.id.tvUrgent);
			m_tvTranscript 	= (TextView) findViewById(R.id.transcript);
			
			m_ivPlayerPhoto = (ImageView)findViewById(R.id.photo_inside_player);
			m_svPlayerVideo = (TappableSurfaceView)findViewById(R.id.video_inside_player);
			m_ivMessageType = (ImageView)findViewById(R.id.msg_type_icon);
			m_rlPlayer = (RelativeLayout)findViewById(R.id.photo_bg_inside_player);
			m_rlPlayerParent = (RelativeLayout)findViewById(R.id.layout_player);
			m_rlPlayerGrandParent = (RelativeLayout)findViewById(R.id.rl_player_grandparent);
			
			m_ibAddContact = (ImageButton)findViewById(R.id.add_contact_btn);
			m_ibPlay = (Button) findViewById(R.id.play_btn);
			m_ibCall = (ImageButton) findViewById(R.id.id_btn_call);
			m_ibSms  = (ImageButton) findViewById(R.id.id_btn_sms);
			m_ibShare= (ImageButton) findViewById(R.id.id_btn_share);
			m_ibDelete=(ImageButton) findViewById(R.id.id_btn_trash);
			
			m_seekBar = (SeekBar) findViewById(R.id.seekbar_play);
			
			m_tvPlayProgressTime = (TextView)findViewById(R.id.play_progress_time);
			m_tvPlayTotalTime = (TextView)findViewById(R.id.play_total_time);
			m_tbSpeakerSelection = (ToggleButton)findViewById(R.id.speaker_select);

			m_progressBarMediaFetch = (ProgressBar)findViewById(R.id.progress_spinner_fetch_audio);
			m_rlFBContainer = (RelativeLayout)findViewById(R.id.rl_fb);
	
		}catch(Exception ex){
			MyLog.e(TAG,"findview Error:"+ex);
		}
	}
	 



	/////////////////////////////////////////////////////////////////////////////
    // Surface View
    /////////////////////////////////////////////////////////////////////////////

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
        MyLog.i(TAG,"surfaceChanged called");
    }
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        MyLog.i(TAG,"surfaceDestroyed called");
    }

    /**
     * Only this callback changes the flag; surfaceDestroyed only logs and leaves it as it is.
     */
    @Override
	public void surfaceCreated(SurfaceHolder holder) {
        MyLog.i(TAG,"surfaceCreated called");
        m_bSurfaceCreated=true;
	}

    /**
     * Stores the reported size for video messages only. setVideoDisplayMode and
     * setVideoDisplayLandscapeMode use it later; the screen and player values here are only
     * logged.
     */
    @Override
	public void onVideoSizeChanged(MediaPlayer mp, int iVideoWidth, int iVideoHeight) {
    	int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	int iScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
    	int iMpVideoWidth=mp.getVideoHeight(); 
    	int iMpVideoHeight=mp.getVideoWidth();
        MyLog.i(TAG,"onVideoSizeChanged screenXY="+iScreenWidth+"X"+iScreenHeight+
        		" video="+iVideoWidth+"X"+iVideoHeight+" player "+iMpVideoWidth+"X"+iMpVideoHeight);
        if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
    		m_iVideoWidth = iVideoWidth; 
            m_iVideoHeight = iVideoHeight;          
    		m_bVideoSizeKnown = true;
        }
	}

    /**
     * unregisterReceiver throws when the receiver is not registered, so the exception is caught
     * and logged.
     */
    @Override
	protected void onPause()
	{
    	super.onPause();
    	MyLog.d(TAG, "onPause() called...");

        try {
            unregisterReceiver(m_broadcastReceiver);
        } catch (Exception e) {
            MyLog.e(TAG, "onPause()...error caught during unregisterReceiver");
        }
    }

    /**
     * Pauses rather than stops, and sets m_bPaused, so the play button resumes from the same
     * position when the user returns.
     */
    @Override
	protected void onStop()
	{
    	super.onStop();
    	MyLog.d(TAG, "onStop() called...");
    	try{
			m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_play_player, 0, 0 );
			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
				m_ibPlay.setVisibility(View.VISIBLE);
			}
			MyLog.i(TAG,"onStop:player:pause");
			m_mediaPlayer.pause();
			m_bPaused=true;
    	}catch(Exception e) {
			MyLog.e(TAG, "onStop()"+e.toString());
		}
	}

    /**
     * cleanup may already have run from onBackPressed or a menu item. Each of its steps is wrapped
     * in try, so running it again only logs.
     */
    @Override
	protected void onDestroy()
	{
    	super.onDestroy();
		try{
			cleanup();
    		
	        // remove tap listeners from the video view
	        if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO ){
    			if (m_svPlayerVideo!=null){
        			m_svPlayerVideo.removeTapListener(m_onTap);
        			m_svPlayerVideo.removeDoubleTapListener(m_onDoubleTap);
    			}
    		
	        }	        
		}catch(Exception e) {
			MyLog.e(TAG, "onDestroy(): Exception occurred: "+e.toString());
		}
	}
	
	/**
	 * Releases the player, closes the cursor and the database, deletes the temporary audio file
	 * and puts the audio mode back to normal. Video cache files are kept for later visits;
	 * onDelete removes them when the message is deleted.
	 */
	public void cleanup(){
    	// Clean up mediaplayer resources, this is important
    	releaseMediaPlayer();
    	
		try{
        	if (m_cMesg!=null)m_cMesg.close();
        	if (m_DBHelper!=null)m_DBHelper.close();
			// Only audio's temporary file is deleted here, because audio can be extracted again
			// from the database row.
			if ((m_iMsgType == MessageDetailActivity.MSG_TYPE_AUDIO) &&(m_fMediaCacheFile!=null)&&(m_fMediaCacheFile.exists())){
				m_fMediaCacheFile.delete();
			}
			if (m_audMgr!=null)m_audMgr.setMode(AudioManager.MODE_NORMAL);				
		}catch(Exception e){
			MyLog.e(TAG,"onDestroy Error closing cursor/db:exception:"+e);		
		}	
	}
	
	/**
	 * Stops the player only if it is playing, then calls reset and release, which is the order
	 * MediaPlayer allows from any state. An exception, such as one from a player already released,
	 * is logged.
	 */
	private void releaseMediaPlayer() 
	{    	 
        try {    
        	if (m_mediaPlayer != null) {
	        	if (m_mediaPlayer.isPlaying()) {
	        		MyLog.i(TAG,"releaseMediaPlayer:player:stop");
	        		m_mediaPlayer.stop();
	        	}
	        	MyLog.i(TAG,"releaseMediaPlayer:player:reset");
	        	m_mediaPlayer.reset();
	        	MyLog.i(TAG,"releaseMediaPlayer:player:release");
	        	m_mediaPlayer.release();
        	}
        }catch(Exception e){
        	MyLog.e(TAG, "releaseMediaPlayer:exception:"+e);
        }     
	}     


     /**
	 * downloadAndSendAudio - downloads the audio then sends the email
	 */
	private void downloadAndSendAudio( ) {

        // The work runs on a plain thread because it downloads from the network.
        // fetchMessage_NO_UI is asked for the "mp3" format, and the URL is read right afterwards
        // from the static VmUtils.shareAudioUrl. The data is saved as share.mp3 in the external
        // cache and offered through a chooser.
        new Thread(new Runnable() {
		     public void run() {
		    	 VmUtils.fetchMessage_NO_UI(getApplicationContext(), m_DBHelper,m_mesg.getID(),"mp3");
		    	    String audioUrl = VmUtils.shareAudioUrl;
		    	    String fileName = "share.mp3";
				    File tmpFile = new File(getApplicationContext().getExternalCacheDir(),fileName);
		    	    
					URL url;
					try {
					    url = new URL(audioUrl);					    								
						URLConnection uconn = url.openConnection();
						InputStream is = uconn.getInputStream();
					    BufferedInputStream bufferinstream = new BufferedInputStream(is);
						ByteArrayBuffer baf = new ByteArrayBuffer(5000);
					    // BufferedInputStream serves the single-byte reads from its buffer, and
					    // ByteArrayBuffer grows beyond its first 5000 bytes as needed.
					    int current = 0; while((current=bufferinstream.read())!=-1)
						{ baf.append((byte)current); } 
						FileOutputStream fos = new FileOutputStream(tmpFile);
						fos.write(baf.toByteArray());
						fos.flush();
						fos.close();
					
				        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	
				        emailIntent.setType("text/plain");
				        emailIntent.putExtra(android.content.Intent.EXTRA_PHONE_NUMBER, m_mesg.getCallerID());
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.msg_detail_voicemail_from)+m_mesg.getNameNumber());
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_mesg.getAnnotation());
						emailIntent.putExtra("tpsvm.content.intent.extra_url",audioUrl);
						// attach uri
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(MessageDetailActivity.this,
								getApplicationContext().getPackageName() +".provider",
								tmpFile));
						// Lets the app that receives the intent read the FileProvider content URI.
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						runOnUiThread(new Runnable() {
		    				public void run() { 
		    					VmUtils.dismissLoadingDialog();
		    					startActivity(Intent.createChooser(emailIntent, "Send email..."));

					        }
		    			});


					} catch (MalformedURLException e) {
						e.printStackTrace();
						MyLog.e(TAG, "downloadAndSendAudio() MalformedURLException: "+e.toString());
					} catch (IOException e) {
						e.printStackTrace();
						MyLog.e(TAG, "downloadAndSendAudio() IOException: "+e.toString());
					}catch (Exception e) {
						e.printStackTrace();
						MyLog.e(TAG, "downloadAndSendAudio() Exception: "+e.toString());
					} finally {

						// Dismisses the loading dialog on every path, failures included. On
						// success the posted Runnable dismisses it again just before the chooser
						// opens.
						VmUtils.dismissLoadingDialog();
					}
		     }
		 }).start();
	}
	
    /**
     * Dispatches on the id of the tapped view, since the activity is the click listener for every
     * button set up in onCreate and displayContact.
     */
    @Override
    public void onClick(View v){

		switch (v.getId()) {
		// The result comes back as ACTIVITY_RESULT_EDIT_CONTACT, which redraws the contact and
		// polls for it with UpdateContactTask.
		case R.id.add_contact_btn: {
				String sNumber = m_mesg.getCallerID();
    			Intent iEditContact = new Intent(this,ContactEditActivity.class);
    			iEditContact.setAction(Intent.ACTION_EDIT);
				iEditContact.putExtra("number",sNumber);
    			startActivityForResult(iEditContact,ACTIVITY_RESULT_EDIT_CONTACT);		
    			break;
		}
		case R.id.id_btn_call: {
			String sNumber = m_mesg.getCallerID();
			AndroidUtils.dialNumber(MessageDetailActivity.this, sNumber);
			break;
		}

		case R.id.id_btn_share: {
        	// Sharing first pauses playback and sets m_bPaused, so the next tap on play resumes
        	// instead of preparing again.
        	VmUtils.showLoadingDialog(getFragmentManager(),getString(R.string.loading));
        	m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_play_player, 0, 0 );
        	m_ibPlay.setVisibility(View.VISIBLE);
			MyLog.i(TAG,"onclick:btn_share:player:pause");
        	m_mediaPlayer.pause();
			m_bPaused=true;
			// Video is shared through VmUtils.share with both the cached file and the server URL
			// of the video.
			if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
				if (MyLog.DEBUG) MyLog.d(TAG, "onClick():sharing video...");
				String sVideoUrl = m_mesg.getVideoUrl();
				
				VmUtils.dismissLoadingDialog();
				VmUtils.share(MessageDetailActivity.this,m_mesg.getCallerID(),getString(R.string.msg_detail_voicemail_from)+m_mesg.getNameNumber(),m_mesg.getAnnotation(), m_fMediaCacheFile,sVideoUrl,m_mesg.getID(),m_iMsgType); 

			}else{
				// Cached audio is copied to share.mp3 in the external cache so FileProvider can
				// offer it. Without a cache file, downloadAndSendAudio fetches an mp3 from the
				// server instead.
				if (m_bHasMedia){

					String fileName = "share.mp3";
					File tmpFile = new File(getApplicationContext().getExternalCacheDir(),fileName);

					try {


						FileInputStream fileInputStream = new FileInputStream(m_fMediaCacheFile);
						BufferedInputStream bufferinstream = new BufferedInputStream(fileInputStream);
						ByteArrayBuffer baf = new ByteArrayBuffer(5000);
						int current = 0; while((current=bufferinstream.read())!=-1){
							baf.append((byte)current);
						}
						FileOutputStream fos = new FileOutputStream(tmpFile);
						fos.write(baf.toByteArray());
						fos.flush();
						fos.close();

						final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
						emailIntent.setType("text/plain");
						emailIntent.putExtra(android.content.Intent.EXTRA_PHONE_NUMBER, m_mesg.getCallerID());
						emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.msg_detail_voicemail_from)+m_mesg.getNameNumber());
						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_mesg.getAnnotation());
						// attach uri
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
								FileProvider.getUriForFile(this,
								getApplicationContext().getPackageName() +".provider",
								tmpFile));
						emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						// onClick already runs on the UI thread, so this Runnable runs at once.
						runOnUiThread(new Runnable() {
							public void run() {
								VmUtils.dismissLoadingDialog();

								startActivity(Intent.createChooser(emailIntent, "Send email..."));

							}
						});

					} catch (FileNotFoundException fe) {
						MyLog.e(TAG, "share | "+fe.toString());
					} catch (IOException e) {
						MyLog.e(TAG, "share | "+e.toString());
					} finally {
						VmUtils.dismissLoadingDialog();

					}
				}else{
					MyLog.d(TAG, "onClick():sharing audio...");
					downloadAndSendAudio( );
				}
			}
			break;
		}
		case R.id.id_btn_sms: {
			//=================================
			//Send Sms
			//=================================
			//KitKat (API 19) or higher: send via the default SMS app
			if (Build.VERSION.SDK_INT >= 19) {
				//Get the default SMS app
				String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
				// Build the intent to send SMS
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:" + m_mesg.getCallerID()));
				sendIntent.putExtra(Intent.EXTRA_TEXT, ""); //The first part of the message is blank
				//If the default SMS app is accessible
				if (defaultSmsPackageName != null) {
				sendIntent.setPackage(defaultSmsPackageName);
				}
				//Dispatch the intent
				startActivity(sendIntent);
			//Standard intent used for earlier SDK versions
			} else {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setData(Uri.parse("sms:"));
				sendIntent.putExtra("address", m_mesg.getCallerID());
				sendIntent.putExtra("sms_body","");
				startActivity(sendIntent);
			}
			break;
		}
		case R.id.id_btn_trash: {

			// Deleting needs confirmation. OK deletes the message, cancels any running fetch,
			// reports RESULT_OK with "stored" set to the caller, and closes the screen.
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle( getString(R.string.msg_detail_delete) );
			alertDialog.setMessage( getString(R.string.msg_detail_delete_message) );
			alertDialog.setButton( AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					onDelete();

					// Cancel the running fetch media task
					if(fetchMediaTask != null){
						fetchMediaTask.cancel(true);
					}
					setStoredResult();
                    finish();
				}
			});

			alertDialog.setButton( AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					alertDialog.cancel();
				}
			});
			alertDialog.show();
			break;
		}
		// The play button works as a small state machine. Paused resumes, playing pauses, and idle
		// either starts a fetch with autoplay or prepares the player and plays it.
		case R.id.play_btn: {
        	if (m_mediaPlayer == null){
        		MyLog.e(TAG, "onclick:mediaplayer=null");
    			Toast.makeText(this,getString(R.string.error_resource_retry), Toast.LENGTH_SHORT).show(); 
        	}else{ 
            	try{		
	        		// A paused player can restart without a new prepare, so start() is called
	        		// directly and a fresh seek bar task is launched.
	        		if (m_bPaused) { 
	    				MyLog.i(TAG,"onclick:Paused: let's call Start");
						m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_pause_player, 0, 0 );
        				MyLog.i(TAG,"onclick:player:Start");
	        			m_mediaPlayer.start();
	      	         	new UpdateSeekBarTask().execute();
						m_bPaused=false;
	        		}else if(m_mediaPlayer.isPlaying()) { 
	    				MyLog.i(TAG,"onclick:Playing: let's call Pause");

	    				m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_play_player, 0, 0 );
						m_ibPlay.setVisibility(View.VISIBLE);
	    				MyLog.i(TAG,"onclick:play_btn:player:pause");
						m_mediaPlayer.pause();
						m_bPaused=true;					
	        		}else { 
	        		// MUST Call prepare before calling start.
		    			MyLog.i(TAG,"onclick:!Paused!Playing: let's call prepare");			    			
		    			try{
		    	        	// No media and no fetch running: the fetch's onPostExecute calls
		    	        	// playMedia once the download and preparation succeed.
		    	        	if ((!m_bHasMedia)&&(!m_bFetchingMedia)){
								boolean bPlayAfterFetch=true;
								fetchMediaTask = new FetchMediaTask(m_mesg, m_cMesg, bPlayAfterFetch);
								fetchMediaTask.execute();
		    				}else{
		    		        	// Prepares only when no preparation has finished or is under way;
		    		        	// the check that follows reads m_bPrepared rather than the return
		    		        	// value.
		    		        	if ((!m_bPrepared) &&(!m_bPreparing)){
		    		        		prepareMedia();
		    		        	}
		 	    				if (m_bPrepared){
		 	    					boolean mediaPlaying = playMedia();
		 	    					// A play confirmation goes to the server only when playback
		 	    					// actually started and the message's Dsn value is 2;
		 	    					// PlayConfirmTask sets Dsn to 0 locally first.
		 	    					if (mediaPlaying && m_mesg != null && m_mesg.getDsn() == 2) {
		 	    					    new PlayConfirmTask().execute();
		 	    					}
			    	    		}else{
			     	    			Toast.makeText(this,getString(R.string.error_resource_retry), Toast.LENGTH_SHORT).show(); 
			   	    				MyLog.e(TAG, "onclick:play !prepared");
			    	    		}
		    				}
			    		}catch(Exception ex){
		    	    		Toast.makeText(this,getString(R.string.error_network_retry), Toast.LENGTH_SHORT).show(); 
			    			MyLog.e(TAG, "onclick:mediaplayer error ex:"+ex);
			    			initPlayer();
			    		}
	        		}
	        	}catch(Exception e1){
    				MyLog.e(TAG, "onclick:error starting mediaplayer e:"+e1);
	        		Toast.makeText(this,getString(R.string.error_system_retry), Toast.LENGTH_SHORT).show(); 
	        	}
        	}
        	break;
		}
		case R.id.star: {
			// The icon changes at once, and UpdateFlagTask saves the new flag locally and on the
			// server. On failure the task restores the database flag and shows a toast, while the
			// icon keeps its new state until displayContact redraws it.
			if ((m_mesg!=null)&&(m_mesg.getFlag())){
				m_ivStar.setImageResource(R.drawable.ico_star_off_lg);
				Boolean[] aBFlag = {false};
            	new UpdateFlagTask().execute(aBFlag);														
			}else{
				m_ivStar.setImageResource(R.drawable.ico_star_on_lg);
				Boolean[] aBFlag = {true};
            	new UpdateFlagTask().execute(aBFlag);														
			}
			break;
		}
		// The ToggleButton has already switched its checked state when the click arrives, so
		// setSpeaker reads the new state.
		case R.id.speaker_select: {
				setSpeaker();
			break;
		}

		}
    	
    }


    //==============================
    // onDelete
	//==============================
	private void onDelete() {
		// Deletes the local row first; only if that succeeds are the cached video file removed and
		// the server delete started in the background. A failure on the server is only logged,
		// because the local row is already gone.
		Context ctx = getApplicationContext();
        
		String sMsgList = m_mesg.getID();
    	if(!MyUtils.isEmpty(sMsgList)){
    		
	    	boolean bDeleted =false;
    		// delete message
	    	try{
	    		// delete from phone's database
	    		bDeleted = m_DBHelper.deleteMessage(m_lID);
	    	}catch(Exception e){
	    		MyLog.e(TAG, "id_btn_trash delete failed exception:"+e);
	    	}
	    	if (bDeleted){
				if (m_iMsgType == MessageDetailActivity.MSG_TYPE_VIDEO){
    				try{
    					if ((m_fMediaCacheFile!=null)&&(m_fMediaCacheFile.exists())){
    						boolean bFileDeleted = AndroidUtils.deleteCachedFile(ctx, sMsgList);
    						if (bFileDeleted){
    							MyLog.d(TAG, "cached file [id:"+sMsgList+"] deleted:"+bFileDeleted);
    						}else{
    							MyLog.e(TAG, "failed to delete cached file [id:"+sMsgList+"]");
    						}
    					}
    				}catch(Exception e){
    					MyLog.e(TAG, "onClick(): Failed to delete cached Video file");
    				}
				}
				// Runs after the local delete, while finish() closes the screen; the task reads
				// the message id from m_mesg.
				new DeleteMessageList().execute();   
	    	}
    	}
	}
	
	
    private void ExpandCollapseFacebookStatus_NOT_USED(){	
		
    	int iFB_STATUS_LAYOUT_VIEW_HEIGHT = m_rlFBContainer.getLayoutParams().height;
	    	
		 if (iFB_STATUS_LAYOUT_VIEW_HEIGHT > 0) {

			 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			 m_rlFBContainer.setLayoutParams(params);
			 m_ivFBStatusArrow.setImageResource(R.drawable.status_arrow_up);
			 
		} else{

			int iFbHeight = 33;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iFbHeight);
			m_rlFBContainer.setLayoutParams(params);
			m_ivFBStatusArrow.setImageResource(R.drawable.status_arrow_down);
			
		 }
	}

    
    /**
     * Checked sets the normal audio mode and turns the speakerphone on; unchecked turns it off and
     * leaves the mode alone. Either way the state is saved and the toggle's background changes. It
     * works with the voice-call stream chosen in prepareMedia.
     */
    private void setSpeaker(){
		if(m_audMgr==null){
			if (MyLog.ERROR)MyLog.e(TAG, "onClick AudioManager !valid");
		}else{
        	try{
    			if (m_tbSpeakerSelection.isChecked()){
		            m_audMgr.setMode(AudioManager.MODE_NORMAL);
    				m_audMgr.setSpeakerphoneOn(true);
					CimVvmPreference.setSpeakerPhoneState(MessageDetailActivity.this, true);
            		m_tbSpeakerSelection.setBackgroundResource(R.drawable.speaker_on);
	            } else { 
					m_audMgr.setSpeakerphoneOn(false);
					CimVvmPreference.setSpeakerPhoneState(MessageDetailActivity.this, false);            	 			
	            	m_tbSpeakerSelection.setBackgroundResource(R.drawable.speaker_off);
				}
        	}catch (Exception e) {
    			MyLog.e(TAG, "setSpeaker:exception:"+e);
            }
		}    	
    	
    }
    
    /**
     * Returns RESULT_OK with "stored" set to true to the activity that opened this screen. It is
     * called after a delete and for every activity result.
     */
    private void setStoredResult(){
			Intent result = new Intent();
			Bundle bundle = new Bundle();

			bundle.putBoolean("stored", true);
			result.putExtras(bundle);        	            	
            setResult(RESULT_OK, result);
	}    



	/**
	 * For video, the player is stopped, reset and prepared again on the same file, so that the
	 * next tap, which sees m_bPrepared still true, can start it at once. Preparing again also
	 * triggers onPrepared, which sizes the surface again. An audio player stays in the completed
	 * state, from which start() plays it again. In both cases the button, thumbnail, seek bar and
	 * time label are reset.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
				// reload the video so it can be played again
				try {
					MyLog.i(TAG,"onCompletion:player:Stop");
					m_mediaPlayer.stop();
					MyLog.i(TAG,"onCompletion:player:reset");
					m_mediaPlayer.reset();			

					FileInputStream fis = new FileInputStream(m_fMediaCacheFile);	
					MyLog.i(TAG,"onCompletion:player:setDataSource");
					m_mediaPlayer.setDataSource(fis.getFD());
					m_mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL); // always play in earspeaker mode

					MyLog.i(TAG,"onCompletion:player:prepare");
					m_mediaPlayer.prepare();
				} catch (Exception ex) {
					MyLog.e(TAG, "onCompletion:failed to call prepare again ex:"+ex);
				}

		}		
		m_bPaused=false;
		if(m_ibPlay != null){
			m_ibPlay.setCompoundDrawablesWithIntrinsicBounds( 0, R.drawable.ico_play_player, 0, 0 );
		}
		m_ibPlay.setVisibility(View.VISIBLE);
		m_ivPlayerPhoto.setVisibility(View.VISIBLE);
		if (m_seekBar!=null){
			m_seekBar.setProgress(0);
			if (m_tvPlayProgressTime!=null){
				m_tvPlayProgressTime.setText(MyUtils.getTimeStringMinSec(0));
			}
		}
	}
	
	/**
	 * Returns the player to idle with reset() and clears the three playback flags, so the next tap
	 * sets the data source and prepares again. The play button is shown again with the play icon.
	 */
	private void initPlayer(){
		try {
			m_bPaused=false;
			m_bPrepared=false;	
			m_bPreparing=false;
			if(m_ibPlay != null){
        		m_ibPlay.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ico_play_player, 0, 0);
        		m_ibPlay.setVisibility(View.VISIBLE);
        	}	
			if (m_mediaPlayer != null){
    			MyLog.i(TAG, "initplayer:player:reset");
				m_mediaPlayer.reset();
			}
			if (m_seekBar != null){
				m_seekBar.setProgress(0);
			}
		}catch(Exception e){
			MyLog.e(TAG, "initPlayer:error e:"+e);
		}
		
	}
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
	 * well.
	 */
	@Override
	public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
		initPlayer();
		return true;
	}

	/**
	 * Sets the seek bar's maximum and the total-time label, takes the video size when the player
	 * reports one, and applies the matching surface size.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		MyLog.i(TAG,"onPrepared FetchingMedia="+m_bFetchingMedia);

		if(mp!=null){
	        try{
		    		if ((m_seekBar!=null)&&(m_seekBar!=null)){
		    			// While prepareMedia runs inside FetchMediaTask, m_bFetchingMedia is still
		    			// set, so the stored duration in seconds is converted to milliseconds; for
		    			// example, 45 becomes 45000. Otherwise the player's own duration is used.
		    			if (m_bFetchingMedia){
		    				int nMsgDurationMS = m_mesg.getDuration() * 1000;
			    			m_seekBar.setMax(nMsgDurationMS);
			    			if (m_tvPlayTotalTime!=null){
			    				m_tvPlayTotalTime.setText(MyUtils.getTimeStringMinSec(nMsgDurationMS));    				
			    			}
		    			}else{
		    				int nDurationMS = mp.getDuration();
			    			m_seekBar.setMax(nDurationMS);
			    			if (m_tvPlayTotalTime!=null){
			    				m_tvPlayTotalTime.setText(MyUtils.getTimeStringMinSec(nDurationMS));    				
			    			}
		    			}
		    			// Only sizes above 50 px replace the stored ones; audio players report 0,
		    			// which leaves the previous or default size unchanged.
		    			int iVideoWidth=mp.getVideoWidth();
		    			if (iVideoWidth>50){
		    				MyLog.i(TAG,"onPrepared:Setting width old="+m_iVideoWidth+" new="+iVideoWidth);
		    				m_iVideoWidth=iVideoWidth;
		    			}else{
		    				MyLog.i(TAG,"onPrepared:!Setting width old="+m_iVideoWidth+" new="+iVideoWidth);
		    			}
		    			int iVideoHeight=mp.getVideoHeight();
		    			if (iVideoHeight>50){
		    				MyLog.i(TAG,"onPrepared:Setting height old="+m_iVideoHeight+" new="+iVideoHeight);
		    				m_iVideoHeight=iVideoHeight;
		    			}else{
		    				MyLog.i(TAG,"onPrepared:!Setting height old="+m_iVideoHeight+" new="+iVideoHeight);
		    			}
		    			if (m_bVideoLandscapeMode){
		    				setVideoDisplayLandscapeMode();
		    			}else{
		    				setVideoDisplayMode();
		    			}
		    		}    		
	        	}catch(Exception e){
	        		MyLog.e(TAG,"error setting max on seekbar and progress time e:"+e);
	        	}

	}
	}
	
	/**
	 * Sizes for portrait mode, and only for video messages. Widths or heights under 100 are first
	 * replaced by 195×170, and the replacement stays in the fields. In normal mode the height is
	 * m_iPlayerHeight and the width follows the aspect ratio, capped at the screen width. For
	 * example, a 640×480 video gives 1.333 × 200 = 266 px wide, 200 px high. Stretch mode only
	 * sets the width to the screen width and keeps the current height.
	 */
	private void setVideoDisplayMode(){
		MyLog.d(TAG,"setVideoDisplayMode MODE="+m_iVideoDisplayMode+" vidSize="+m_iVideoWidth+"/"+m_iVideoHeight);
		
		if (m_iVideoWidth<100){
			m_iVideoWidth=195;
		}
		if (m_iVideoHeight<100){
			m_iVideoHeight=170;
		}
		
		if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
			int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    	ViewGroup.LayoutParams lp = m_svPlayerVideo.getLayoutParams();
	    	
	    	if (m_iVideoDisplayMode==VIDEO_DISPLAY_MODE_NORMAL){
	    		int height = m_iPlayerHeight;
				float aspectRatio = m_iVideoWidth / (float)m_iVideoHeight;
	    		lp.height = height;
				lp.width  = (int) (aspectRatio * lp.height);
				if (lp.width > iScreenWidth){
					lp.width = iScreenWidth;
				}
            }else{
	    		lp.width = iScreenWidth;
			}
			MyLog.d(TAG,"setVideoDisplayMode setting Surface size width="+lp.width+" height="+lp.height);			
			m_svPlayerVideo.setLayoutParams(lp);

			MyLog.e(TAG, "setVideoDisplayMode:PLAY A SINGLE FRAME!!!");
		}		
	}

	/**
	 * The same calculation for landscape, with defaults of 400×375 and a fixed height of 375 px.
	 * For example, a 320×240 video in normal mode gives 1.333 × 375 = 500 px wide, capped at the
	 * screen width. Stretch mode uses the full screen width and 375 px.
	 */
	private void setVideoDisplayLandscapeMode(){
		MyLog.d(TAG,"setVideoDisplayLandscapeMode MODE="+m_iVideoDisplayMode+" vidSize="+m_iVideoWidth+"/"+m_iVideoHeight);
		
		if (m_iVideoWidth<100){
			m_iVideoWidth=400;
		}
		if (m_iVideoHeight<100){
			m_iVideoHeight=375;
		}
		
		if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
			int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    	ViewGroup.LayoutParams lp = m_svPlayerVideo.getLayoutParams();
	    	
	    	if (m_iVideoDisplayMode==VIDEO_DISPLAY_MODE_NORMAL){
	    		int height = 375;
				float aspectRatio = m_iVideoWidth / (float)m_iVideoHeight;
	    		lp.height = height;
				lp.width  = (int) (aspectRatio * lp.height);
				if (lp.width > iScreenWidth){
					lp.width = iScreenWidth;
				}
            }else{
	    		lp.width = iScreenWidth;
	    		lp.height = 375;
			}
			MyLog.d(TAG,"setVideoDisplayLandscapeMode setting Surface size width="+lp.width+" height="+lp.height);			
			m_svPlayerVideo.setLayoutParams(lp);

			
		}		
	}

	/**
	 * Handles results from the contact editor, the group chooser and the app settings screen.
	 * setStoredResult runs for every result. The result code is checked only after the cases have
	 * run, so each case runs even when the user cancelled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		MyLog.d(TAG, "onActivityResult...");
		Bundle bundleExtras = null;
		boolean bDisplayError = true;
		if (intentData!=null)bundleExtras = intentData.getExtras();			
		setStoredResult();
		switch (requestCode) {

		// The new contact may not be readable yet, so UpdateContactTask polls for it and redraws
		// once it appears.
		case ACTIVITY_RESULT_EDIT_CONTACT:{
			displayContact();
			if (m_mesg!=null){
				String sNumber = m_mesg.getCallerID();
				if (sNumber != null){
					new UpdateContactTask().execute(sNumber);
				}
			}
			break;
		}
		// An error toast is shown unless one of the paths clears bDisplayError; missing extras
		// count as a cancel and show nothing.
		case ACTIVITY_RESULT_GROUP_CHOOSER:{
			MyLog.d(TAG, "onActivityResult: ACTIVITY_RESULT_GROUP_CHOOSER requestCode="+requestCode);
			try{
				if (bundleExtras==null){
					bDisplayError=false;			
				}else{				
					long lGroupRowID = bundleExtras.getLong("_id");
					if (lGroupRowID>0){													
						String sNumber = m_mesg.getCallerID();
						if (!MyUtils.isEmpty(sNumber)){
							Member oMem = VmUtils.getMemberFromNumber(this,m_DBHelper,sNumber);
							if (oMem!=null){
								long lContactId = oMem.getContactId();
								m_DBHelper.fetchGroupCountByContactId(lContactId);
								String sGroupName = m_DBHelper.fetchGroupNameByContactId(lContactId);
								// A caller with no group name yet is stored as a local member of
								// the chosen group first; AddMemberTask then repeats the change on
								// the server and deletes this row if the server rejects it.
								if (MyUtils.isEmpty(sGroupName)){
									long lMemberRowId = m_DBHelper.replaceMember
											((int)oMem.getContactId(), null, (int)lGroupRowID,oMem.getMobilePhone(), 
													oMem.getHomePhone(), oMem.getWorkPhone(), oMem.getOtherPhone());		
									if (lMemberRowId>0){
										Long[] alGroupRowID = {lGroupRowID};
										new AddMemberTask().execute(alGroupRowID);
										bDisplayError=false;
									}else{
										MyLog.e(TAG,"onActRes failed to replace member memRowId="+lMemberRowId+" groupRowId="+lGroupRowID+" mobile="+MyUtils.STR(oMem.getMobilePhone()));
									}
								}else{
									Toast.makeText(this, "Caller is already a member of the Group, \""+sGroupName+"\"", Toast.LENGTH_SHORT).show();
									bDisplayError=false;																							
								}
							}
						}
						
						
					}
				}
				if (bDisplayError){
					Toast.makeText(this, "Error adding caller to group.  Please try again later.", Toast.LENGTH_SHORT).show();
				}
				displayContact();
			}catch(Exception e){
				MyLog.e(TAG, "onActivityResult: error:"+e.toString());
			}						
			break;
		}
		// Reached after returning from the app settings screen opened by showPermissionsAlert.
		// Permissions that are still missing are requested again, and granted ones redraw the
		// contact.
		case PermissionUtils.PERMISSONS_REQUEST_CODE: {
			if(!permissionUtils.isContactAndPhonePermissionsAllowed()) {
				permissionUtils.requestPermissions();
			} else {
				displayContact();
			}
			break;
		}
		default:
			break;
		}
		
		// -1 is RESULT_OK; any other code is only logged.
		if(resultCode!=-1){
			MyLog.e(TAG,"actResult:invalidResultCode:"+resultCode);
		}
	}


	/**
	 * Releases the player before finishing, so playback stops at once. The superclass method is
	 * not called; finish() takes its place.
	 */
	@Override
	public void onBackPressed() {

		cleanup();
		finish();

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		 super.onWindowFocusChanged(hasFocus);
	 	if (m_bShowHelperBubble)ShowHelperBubble();
	}

	/**
	 * Shows a one-time hint anchored to the share button and clears m_bShowHelperBubble. The hint
	 * closes when tapped or after 9000 ms.
	 */
	public void ShowHelperBubble(){
		ActionItem first = new ActionItem();
		final QuickAction qa = new QuickAction(m_ibShare);
					String sString;
					
					sString = getString(R.string.hb_message_detail_view); 
					first.setTitle(sString);
						
					first.setOnClickListener(new View.OnClickListener() {						

						public void onClick(View view) {
							qa.dismiss();
						}
					});
					
					qa.addActionItem(first);
					qa.show();
					m_bShowHelperBubble = false;
					Handler mHandler = new Handler();
					mHandler.postDelayed(new Runnable() {
	                    public void run() {
	                    	qa.dismiss();
	                    }
	                }, 9000);
	}

	/**
	 * Inflates the shared main-tab menu; an inflation error is logged and the superclass result is
	 * still returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try{
            getMenuInflater().inflate(R.menu.actionbar_main_tab_activity_menu, menu);
		} catch(Exception e){
			MyLog.e(TAG,"onCreateOptionsMenu Failed exp="+e);
		}
	    return super.onCreateOptionsMenu(menu);
	}
	 
	/**
	 * Opens the information screen and closes this one, so Back does not return here.
	 */
	public void goToInfo(){
		try{
            Intent intent = new Intent();
            intent.setClass(this, InformationActivity.class);
            startActivity(intent);
            finish();
		}catch (Exception e) {
			MyLog.d(TAG,"MENU_ITEM_INFO"+e);
		}
	}

	public void goToSettings(){
		try{
            Intent intent = new Intent();
            intent.setClass(this, SettingsActivity.class);
            startActivity(intent);
            finish();
		}catch (Exception e) {
			MyLog.d(TAG,"MENU_ITEM_SETTINGS"+e);
		}
	}

	/**
	 * cleanup runs before any item is handled, including items passed on to the superclass, so the
	 * player and the database are released whatever is chosen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bReturn = true;		
		cleanup();
		switch (item.getItemId()) {
        case android.R.id.home: {
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.
            Intent upIntent = getSupportParentActivityIntent();
            // Up navigation builds a new back stack when the parent activity is not in the current
            // task, and otherwise returns to the existing parent.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                NavUtils.navigateUpTo(this, upIntent);
            }
            break;
        }
 
		case R.id.menu_info:
			goToInfo();
			break;

		case R.id.menu_settings:
			goToSettings();
			break;

		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}
		return bReturn;

	}
	
	
	
	/**
	 * Only video messages change their layout when the screen rotates; audio messages are locked
	 * to portrait. Landscape hides everything but the player and gives it the full screen.
	 * Portrait brings back the header, status bar, scroll view and buttons with the original pixel
	 * heights. m_bVideoLandscapeMode records the orientation for the double-tap and onPrepared
	 * sizing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    RelativeLayout rlMessageHeader = (RelativeLayout)findViewById(R.id.msg_header_data);
	    RelativeLayout rlFacebook = (RelativeLayout)findViewById(R.id.facebook_status_bar);
	    LinearLayout llFBShadow = (LinearLayout)findViewById(R.id.ll_shadow_line);
	    LinearLayout llFBEmptySpace = (LinearLayout)findViewById(R.id.ll_shadow_line_empty_space);
	    ScrollView svScrollView = (ScrollView)findViewById(R.id.scroll_view);
	    LinearLayout llButtons = (LinearLayout)findViewById(R.id.buttons);
	    
	    if(m_iMsgType==MSG_TYPE_VIDEO){
	    	MyLog.d(TAG, "onConfigurationChanged: video message...| Let's resize to fit screen size...");
			int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    	int iScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
	    	MyLog.d(TAG, "onConfigurationChanged: screen width:"+iScreenWidth+" | screen height:"+iScreenHeight);
	    	
	    	if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
		    {
		    	m_bVideoLandscapeMode = false;
	        	MyLog.d(TAG, "onConfigurationChaged(): portrait");
				rlMessageHeader.setVisibility(View.VISIBLE);
				rlFacebook.setVisibility(View.VISIBLE);
				llFBShadow.setVisibility(View.VISIBLE);
				llFBEmptySpace.setVisibility(View.VISIBLE);
    	    	svScrollView.setVisibility(View.VISIBLE);
    	    	llButtons.setVisibility(View.VISIBLE);
    	    	// Restores the same heights that onCreate set for video: the player at
    	    	// m_iPlayerHeight, the photo at 205 px and the outer container at
    	    	// m_iPlayerLayoutHeight.
    	    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,m_iPlayerHeight);
    			m_rlPlayer.setLayoutParams(rlp);
    			RelativeLayout.LayoutParams rlpPhoto = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,205);
				m_ivPlayerPhoto.setLayoutParams(rlpPhoto);	
		   		
		   		// set the height of the player grandparent layout
	 			ViewGroup.LayoutParams tmpLp = m_rlPlayer.getLayoutParams();
	 			tmpLp = m_rlPlayerGrandParent.getLayoutParams();
		 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,m_iPlayerLayoutHeight);
		 		m_rlPlayerGrandParent.setLayoutParams(lp);
		   		setVideoDisplayMode();
		    } 		    
	    	else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		    {
	    		m_bVideoLandscapeMode = true;
	        	MyLog.d(TAG, "onConfigurationChaged(): landscape");
	        	
	        	setVideoDisplayLandscapeMode();
		        
				rlMessageHeader.setVisibility(View.GONE);
				rlFacebook.setVisibility(View.GONE);
				llFBShadow.setVisibility(View.GONE);
				llFBEmptySpace.setVisibility(View.GONE);
				svScrollView.setVisibility(View.GONE);
				llButtons.setVisibility(View.GONE);
				
		    	// In landscape the player is 375 px high, the same height
		    	// setVideoDisplayLandscapeMode gives the surface, and the photo is 380 px.
		    	RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,375);
		    	m_rlPlayer.setLayoutParams(rlp);
		    	RelativeLayout.LayoutParams rlpPhoto = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,380);
				m_ivPlayerPhoto.setLayoutParams(rlpPhoto);	
		    	
		    	// let the player grandparent layout fill the screen
	 			ViewGroup.LayoutParams tmpLp = m_rlPlayer.getLayoutParams();
	 			tmpLp = m_rlPlayerGrandParent.getLayoutParams();
		 		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		 		m_rlPlayerGrandParent.setLayoutParams(lp);
		    }
	    }
	    else{
	    	// audio messages are locked to portrait mode
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
	}
	
	/**
	 * The alert cannot be cancelled. Exit closes the screen, and the settings button opens this
	 * app's details page with the permissions request code, so onActivityResult checks the
	 * permissions again on return.
	 */
	private void showPermissionsAlert() {
		AlertDialog.Builder permissionAlert = new AlertDialog.Builder(this);
		permissionAlert.setMessage(getString(R.string.contact_phone_permissions_warning_text));
		permissionAlert.setCancelable(false);
		permissionAlert.setPositiveButton(getString(R.string.permission_dialog_exit_button_text),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

		permissionAlert.setNegativeButton(getString(R.string.permission_dialog_settings_button_text),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						final Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + getPackageName()));

						dialog.cancel();

						startActivityForResult(myAppSettings, PermissionUtils.PERMISSONS_REQUEST_CODE);
					}
			});

		AlertDialog alert = permissionAlert.create();
		alert.show();
	}

	/**
	 * Redraws the contact once contact and phone permissions are granted, because the lookup needs
	 * them; otherwise it shows the alert that offers settings or exit.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode==PermissionUtils.PERMISSONS_REQUEST_CODE){
			if(permissionUtils.isContactAndPhonePermissionsAllowed()) {
				displayContact();
			} else {
				showPermissionsAlert();
			}
		}
	}

	 /////////////////////////////////////////////////////////////////////////
	 // Private Classes 
	 /////////////////////////////////////////////////////////////////////////

	class MyBroadcastReceiver extends BroadcastReceiver {
	 	/**
	 	 * Hides the activity's TAG, so log lines from the receiver carry this tag instead.
	 	 */
	 	private static final String TAG = "MDA:NewMsgRecv";

		/**
		 * Handles the two actions registered in the filter. A login error shows the re-login
		 * dialog once, and a new-message broadcast for the message on screen refreshes its
		 * transcript.
		 */
		@Override
	 	public void onReceive(final Context context, Intent intent) {
	 		String sAction=null;
	 		if (intent != null)sAction = intent.getAction();
	 		if (MyUtils.isEmpty(sAction)){
	 			MyLog.w(TAG, "onReceive:missing action");
	 		}else{
	 			MyLog.i(TAG, "onReceive:action="+MyUtils.STR(sAction));
	 			if (sAction.equals("LOGIN_ERROR")) {
	 				// The dialog opens only when account details are still stored and it has not
	 				// been shown before. Its button clears the application data and restarts at
	 				// the startup screen.
	 				if (VmUtils.hasValidAccountInfo(context) && (
	 						!MyUtils.isEmpty(sAction))&&
	 						(sAction.equalsIgnoreCase("LOGIN_ERROR"))
							&&!isLogoutshown){
	 					MyLog.e(TAG, "Login ERROR detected for account: "+CimVvmPreference.getUserHandle(context));
		            	
		            	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		      			builder.setTitle("Re-login");
		      			int iNotifBarLogo = R.drawable.ic_notifbar_logo;
		      			if (!"nteract".equals(
		      					ApplicationConfigurations.Flavours.NONE.toString()))
		      				iNotifBarLogo = R.drawable.vvm_notif;
		      			builder.setIcon(iNotifBarLogo);
		      			builder.setMessage(getString(R.string.credentials_changed));
		      			builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		      			public void onClick(DialogInterface dialog, int id) {
		      				VmUtils.clearApplicationData(context);
		                    MyUtils.restart(context, StartupActivity.class);
		   				}
		   				});
		      			builder.show();
	 					isLogoutshown = true;
	 				}
	 			} else if (sAction.equals("com.norrolor.android.cimvvm.NEW_MESSAGE")) {
					// Broadcasts for other messages are ignored; only an id equal to the message
					// on screen and the type "transc" lead to a refresh.
					final String sMsgID = intent.getStringExtra("_id");
					String sMsgType = intent.getStringExtra("mt");
		 			MyLog.i(TAG, "onReceive:newMessage:MSGID="+MyUtils.STR(sMsgID)+" msgType="+MyUtils.STR(sMsgType));
					if (MyUtils.isEmpty(sMsgID)){
			 			MyLog.e(TAG, "onReceive:newMessage:Invalid MSGID="+MyUtils.STR(sMsgID));
					}else{
						String sMsgID2 = m_mesg.getID();
						if (sMsgID.equals(MyUtils.STR(sMsgID2))){
							if (sMsgType.equals("transc")){
								Toast.makeText(MessageDetailActivity.this,getString(R.string.msg_detail_transcription_loading), Toast.LENGTH_LONG).show();
								m_mesg = VmUtils.getMsgByMsgId(m_DBHelper, sMsgID);
								// 6 = transcription pending
								if (m_mesg.getIntS2T()!=6){
									// Broadcasts registered without a handler arrive on the main
									// thread, so this Runnable runs at once.
									runOnUiThread(new Runnable() {
										public void run() { displayTranscription(); }
									});
								}else{
									if (!MyUtils.isEmpty(sMsgID)){
										// The transcription is still pending locally, so the
										// latest version is fetched on a worker thread and redrawn
										// only if the fetch reports success.
										new Thread(new Runnable() {
											public void run() {
												boolean bResult = VmUtils.fetchMessage_NO_UI(context, m_DBHelper, sMsgID);
												if (bResult){
									 				MyLog.i(TAG, "onReceive:newMessage:fetchMessage Success..DONE");
													runOnUiThread(new Runnable() {
										    			public void run() {
										    				m_mesg = VmUtils.getMsgByMsgId(m_DBHelper, sMsgID);
										    				displayTranscription();
										    			}
										    		});
												}
											}
										}).start();	
									}
								}
							}
						}
					}
				}
	 		}
	 	}
	 }	 

	/**
	 * Downloads a message's media in the background and prepares the player on the worker thread
	 * when the download succeeds. Audio is saved into the database row and then extracted to the
	 * cache file; video streams into a private file named after the message id. Progress drives
	 * the seek bar, which shows bytes while the download runs.
	 */
	private class FetchMediaTask extends AsyncTask<Void, Integer, Boolean>
	{
		VvmMessage m_oMesg;
		Cursor m_cMesg;
		boolean m_bPlayAfterFetch;
		public boolean m_bAbsoluteProgress = true;
		boolean m_bThumbSet = false;
		int m_iLastProgress=0;

		/**
		 * Sets m_bFetchingMedia in the constructor, on the calling thread, so any check made right
		 * after the task is created already sees the fetch.
		 */
		FetchMediaTask(VvmMessage oMesg, Cursor cMesg, boolean bPlayAfterFetch)
		{
			m_bFetchingMedia = true;
			m_oMesg = oMesg;
			m_cMesg = cMesg;
			m_bPlayAfterFetch = bPlayAfterFetch;	
			m_bAbsoluteProgress = true;
            if (MyLog.DEBUG)MyLog.d(TAG, "FetchMediaTask");
		}		
		
		/**
		 * Fetch without autoplay, as used from onCreate.
		 */
		FetchMediaTask(VvmMessage oMesg, Cursor cMesg)
		{
			this(oMesg,cMesg,false);
		}		
	
		/**
		 * Shows a loading label, clears the total time, and puts the progress spinner in the play
		 * button's place. If swapping them fails, the button stays visible.
		 */
		@Override
		protected void onPreExecute() 
		{
			m_bFetchingMedia = true;

			if (m_tvPlayProgressTime != null){
				if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
					m_tvPlayProgressTime.setText("Loading Video ...");
				}else{
					m_tvPlayProgressTime.setText("Loading Audio ...");					
				}
			}
			if (m_tvPlayTotalTime != null){
				m_tvPlayTotalTime.setText("");					
			}
			if (MyLog.DEBUG)MyLog.d(TAG, "FetchMediaTask:onPreEx");
			m_ibPlay = (Button) findViewById(R.id.play_btn);
			if ((m_progressBarMediaFetch != null)&&(m_ibPlay!=null)){
				try{
					m_ibPlay.setVisibility(View.GONE);
					m_progressBarMediaFetch.setVisibility(View.VISIBLE);				
				}catch(Exception ex){
					if (MyLog.DEBUG)MyLog.d(TAG,"Couldn't hide m_progressBarMediaFetch ex:"+ex);
					m_ibPlay.setVisibility(View.VISIBLE);
				}				
			}
		}
		
		
	    /**
	     * Restores the labels and the play button and shows the thumbnail. On success it plays
	     * only when the fetch was started by the play button. On failure it shows an error and,
	     * for a video download that did not reach the end of the stream, deletes the partial cache
	     * file.
	     */
	    @Override
		protected void onPostExecute(Boolean bSuccess) {			
			if (MyLog.DEBUG)MyLog.d(TAG, "FetchMediaTask:onPostEx");
			if (m_tvPlayProgressTime != null){
				m_tvPlayProgressTime.setText(MyUtils.getTimeStringMinSec(0));
			}

			if (m_tvPlayTotalTime != null){
	    		// The label uses the stored duration in seconds, converted to milliseconds.
	    		int nMsgDurationMS = m_mesg.getDuration() * 1000;
				m_tvPlayTotalTime.setText(MyUtils.getTimeStringMinSec(nMsgDurationMS));    				
			}
			m_bFetchingMedia = false;
			if (!m_bThumbSet){
				m_bThumbSet = true;
				Bitmap bmPhoto = VmUtils.getMessageVideoThumb(m_cMesg);
				if (bmPhoto!=null){
					m_ivPlayerPhoto.setImageBitmap(bmPhoto);
	            }
			}
			
			m_ibPlay = (Button) findViewById(R.id.play_btn);
			if ((m_progressBarMediaFetch != null)&&(m_ibPlay!=null)){
				try{
					m_progressBarMediaFetch.setVisibility(View.GONE);
					m_ibPlay.setVisibility(View.VISIBLE);				
					m_ivPlayerPhoto.setVisibility(View.VISIBLE);				
					setVideoFrameBitmap();
				}catch(Exception ex){
					if (MyLog.DEBUG)MyLog.d(TAG,"Couldn't hide m_progressBarMediaFetch ex:"+ex);
					m_ibPlay.setVisibility(View.VISIBLE);
				}				
			}

			if (bSuccess == true) {
				if (m_bPlayAfterFetch){
					playMedia();
				}
			}else{
				MyLog.e(TAG, "postExec:Couldn't fetch/prepare media id="+m_lID);
				VmUtils.showErrorMsg(MessageDetailActivity.this);	
				if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
					if (!m_bVideoFileFetched){
						try{							
							boolean bFileDeleted = AndroidUtils.deleteCachedFile(MessageDetailActivity.this, m_oMesg.getID());
							if (bFileDeleted){
								if (MyLog.DEBUG)MyLog.d(TAG, "cached file [id:"+m_oMesg.getID()+"] deleted:"+bFileDeleted);
							}else{
								if (MyLog.ERROR)MyLog.e(TAG, "failed to delete cached file [id:"+m_oMesg.getID()+"]");
							}
						}catch(Exception e){
							if (MyLog.ERROR)MyLog.e(TAG, "onClick(): Failed to delete cached Video file");
						}		
					}				    					
				}	
				m_ibPlay.setVisibility(View.VISIBLE);
			}					
		}
		
		/**
		 * For video, it first downloads a thumbnail when none is stored, then streams the video to
		 * a private file. For audio, it saves the downloaded bytes in the database. After a
		 * successful download it requeries the cursor, checks the cache file and calls
		 * prepareMedia on this thread. Returns whether media is now available; any exception
		 * returns false.
		 */
		@Override
		protected Boolean doInBackground(Void... params){
			MyLog.d(TAG, "FetchMediaTask:doinback");
			try{				
				// This first update at 0 sets the thumbnail in onProgressUpdate; because absolute
				// mode is still on, it does not move the bar.
				this.publishProgress(0);
				boolean bSuccess=false;
				if (m_oMesg!=null){					
					boolean bVideoThumbSaved = false;
					String sLogin = CimVvmPreference.getUserHandle(MessageDetailActivity.this);
					String sPassword = CimVvmPreference.getPIN(MessageDetailActivity.this);
					String sMediaUrl=null;
					String sVideoThumbUrl=null;
					if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
						sMediaUrl = m_oMesg.getVideoUrl();
						int iScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
						// The thumbnail is requested at 1.5 times the screen width, with a height
						// of half that width; a 720 px screen asks for w=1080 and h=540.
						int iVideoThumbWidth = (int) (iScreenWidth * 1.5);
						int iVideoThumbHeight = iVideoThumbWidth / 2;
						sVideoThumbUrl = m_oMesg.getThumbUrl() + "&w=" + iVideoThumbWidth + "&h=" + iVideoThumbHeight;
						MyLog.d(TAG,"fetchMessageMediaTask: iVideoThumbWidth="+iVideoThumbWidth+" | iVideoThumbHeight="+iVideoThumbHeight);
						MyLog.d(TAG,"fetchMessageMediaTask: sVideoThumbUrl="+MyUtils.STR(sVideoThumbUrl));
					}else{
						sMediaUrl = m_oMesg.getAudioUrl();
					}
					MyLog.i(TAG,"fetchMessageMedia:URL="+MyUtils.STR(sMediaUrl));
					if (MyUtils.isEmpty(sMediaUrl)){
						MyLog.d(TAG,"fetchMessageMedia:No media URL");
						return false;
					}else{
						if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
							MyLog.d(TAG,"fetchMessageMedia:Let's try to load bitmap Thumb");
							Bitmap bmVideoThumb = VmUtils.getMessageVideoThumb(m_cMesg);
							byte[] abVideoThumb=null;
							// The thumbnail is downloaded only when the cursor row has none, and
							// stored in the database so later visits and setVideoFrameBitmap can
							// use it.
							if (bmVideoThumb == null){
								MyLog.d(TAG,"fetchMessageMedia:fetching videoThumb");
								abVideoThumb = AndroidUtils.saveUrlAsBytes(sLogin, sPassword, sVideoThumbUrl);
							}else{
								MyLog.d(TAG,"fetchMessageMedia:already have videoThumb");
							}
							if (abVideoThumb!=null){
								m_DBHelper.updateMessageVideoThumb(m_lID,abVideoThumb);								
							}
							m_bHasVideoThumb = bVideoThumbSaved;
						}

						if (m_iMsgType == MSG_TYPE_VIDEO){
							// download the video into the app's files directory
						    String sFileName = m_mesg.getID();
							HttpClient httpclient = new DefaultHttpClient();
					        HttpGet httpget = new HttpGet(sMediaUrl);
							String sAppKey = ApiConfig.getAppKey();
					        // The app key header and basic credentials with any host, port and
					        // realm authenticate the video request.
					        httpget.addHeader("X-CSF-APPKEY", sAppKey);
					        CredentialsProvider oCredProvider =  new BasicCredentialsProvider();
						    AuthScope oAuthScope = new AuthScope(AuthScope.ANY_HOST,AuthScope.ANY_PORT,AuthScope.ANY_REALM);
						    UsernamePasswordCredentials oCreds  = new UsernamePasswordCredentials(sLogin,sPassword);
						    oCredProvider.setCredentials(oAuthScope,oCreds);
						    ((AbstractHttpClient) httpclient).getCredentialsProvider().setCredentials(oAuthScope,oCreds);
						    FileOutputStream fos=null;
						    InputStream instream=null;

					          try {
					            // MODE_PRIVATE replaces any earlier file with the same name in the
					            // app's private files directory.
					            fos = MessageDetailActivity.this.openFileOutput (sFileName, Context.MODE_PRIVATE);
					          } catch (Exception e) {
					            MyLog.d(TAG, "openFileOutput failed e="+e);
					          }

					        HttpResponse httpResponse = httpclient.execute(httpget);
				            MyLog.d(TAG, "fetchMedia:responseStatusLine:"+String.valueOf(httpResponse.getStatusLine()));

							HttpEntity entity = httpResponse.getEntity();
					        // Only a 200 response with a body is streamed. Any other status leaves
					        // bSuccess false, so the task returns false.
					        if (entity != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					        	m_lTotalLength = entity.getContentLength();
					        	// A known length makes the seek bar a byte counter. An unknown
					        	// length, reported as -1, sets a maximum of 1000 and advances one
					        	// step for each chunk read.
					        	if (m_lTotalLength > 0){
						 			m_seekBar.setMax((int)m_lTotalLength);
						           	m_bAbsoluteProgress = true;
					        	}else{
						 			m_seekBar.setMax(1000);
						           	m_bAbsoluteProgress = false;
					        	}
					          try{
						            instream = entity.getContent();
					          } catch (Exception e) {
					        	  MyLog.e(TAG, "fetchMedia:entity.getContent failed e="+e);
					          }
					            try {
						              byte buf[] = new byte[1024*4];
						              int len = 0;
						              int iProgressNum=0;
						              boolean bFileComplete=false;
						              while(!bFileComplete){
						            	// Cleared before every read and set only when the stream
						            	// ends, so an exception in the middle of the download
						            	// leaves it false.
						            	m_bVideoFileFetched=false;
						                len = instream.read(buf);
								        MyLog.d(TAG, "fetchMedia:read "+len+"/"+iProgressNum+"/"+m_lTotalLength);
						                if (len == -1) {
						                	m_bVideoFileFetched=true;
									          MyLog.d(TAG,"FetchMedia:inBackground: file complete");
						                	bFileComplete=true;
						                } else {
						                	bSuccess=true;
						                    fos.write(buf, 0, len);
						                    iProgressNum+=len;
									 		// Publishes the cumulative byte count, which the
									 		// absolute mode uses directly as the bar's position.
									 		this.publishProgress(iProgressNum);
						                }
									 }
									} catch (IOException ex) {
							          MyLog.e(TAG, "ioexception:"+ex);
									  bSuccess = false;
								}catch (RuntimeException ex) {
							           MyLog.e(TAG, "RunTimeexception:"+ex);
										// In case of an exception the connection is aborted
										httpget.abort();							
										// The runtime exception is thrown again after the request
										// is aborted; the outer catch turns it into a false
										// result.
										throw ex;
					        	} finally {
						            // Releasing resources
						            instream.close();
						            fos.close();
					        	}
					            httpclient.getConnectionManager().shutdown();
					        
					        }
						}else{
							// Audio is downloaded whole into memory and saved as the message's
							// audio column; bSuccess is whatever the database update returns.
							byte[] abMedia = AndroidUtils.saveUrlAsBytes(sLogin, sPassword, sMediaUrl);
							if (abMedia==null){
								MyLog.d(TAG,"fetchMessageMedia:media bytes==null");
								bSuccess = false;
							}else{
								bSuccess = m_DBHelper.updateMessageAudio(m_lID,abMedia);
							}
						}
					}
				}
				// Set from the download result first; it is confirmed below once the cache file
				// has been checked.
				m_bHasMedia = bSuccess;
				if ((bSuccess)) {
					
					// Requeries so the cursor sees the newly stored audio or thumbnail before the
					// cache file is checked.
					m_cMesg.requery();
					boolean bHasMedia;
					if ((m_cMesg != null)&& (m_cMesg.moveToFirst())){
						if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
	    					String sFileInfo="";
	    					if (m_fMediaCacheFile!=null){
	    						try{
	    							sFileInfo = "name:" + m_fMediaCacheFile.getCanonicalPath()+" size:" + m_fMediaCacheFile.length();
	    						}catch(Exception e){}
	    					}
	    					MyLog.d(TAG,"FetchMediaTask:FileInfo="+sFileInfo);
		    				bHasMedia = (m_fMediaCacheFile.length()>0);
						}else{
							bHasMedia = VmUtils.getMessageAudio(m_cMesg,m_fMediaCacheFile);
						}
						// Prepares here on the worker thread, so the player is ready by the time
						// onPostExecute calls playMedia for autoplay.
						if (bHasMedia){
							m_bHasMedia = bHasMedia;
							prepareMedia();
						}
						return bHasMedia;
					}else{
						MyLog.e(TAG, "FetchTask:Background:requery failed");
					}
				}else{
					MyLog.e(TAG, "FetchTask:Background:fetchMessage returned false");
				}
				
				return false;
				
			}catch (Exception e) {
				MyLog.e(TAG, "FetchTask:Background:Error occurred,e="+e);
				return false;
			}
		}
		
		/**
		 * Sets the thumbnail once, on the first update. In absolute mode the bar moves only
		 * forward and only when the length is known. In relative mode it advances one step per
		 * update, up to the maximum of 1000 set for unknown lengths.
		 */
		@Override
		protected void onProgressUpdate(Integer... anPos) {
			int iProgress = anPos[0];
			if (MyLog.DEBUG){
				MyLog.d(TAG,"onProgUpdate:"+iProgress);					
			}
			if (iProgress >= 0){
				if (!m_bThumbSet){
					m_bThumbSet = true;
					Bitmap bmPhoto = VmUtils.getMessageVideoThumb(m_cMesg);
					if (bmPhoto!=null){
						m_ivPlayerPhoto.setImageBitmap(bmPhoto);
		            }
				}
			
				if (m_bAbsoluteProgress){
					if ((iProgress>m_iLastProgress)&&(m_lTotalLength != 0)){
						m_seekBar.setProgress(iProgress);
						m_iLastProgress = iProgress;
					}
				}else{
					m_iLastProgress = m_iLastProgress+ 1;
					m_seekBar.setProgress(m_iLastProgress);
				}
			}
		}
	}


	/**
	 * Follows playback on a worker thread and moves the seek bar. Because AsyncTask.execute() uses
	 * a serial executor, this loop occupies it while playback runs, and other tasks started with
	 * execute() wait until it returns.
	 */
	private class UpdateSeekBarTask extends AsyncTask<Void, Integer, Void>
	{
	
		@Override
		protected void onPostExecute(Void param) {			
			if (MyLog.DEBUG)MyLog.d(TAG, "UpdateSeekBarTask:DONE!");
		}
		
		/**
		 * Polls the position every 100 ms while the player is playing and has not passed its
		 * duration. It returns once playback pauses, completes or is reset.
		 */
		@Override
		protected Void doInBackground(Void... param){
			if (m_mediaPlayer != null){
		    	try { 
			        int nDurationMS = m_mediaPlayer.getDuration();
		    		int nMsgDuration = m_mesg.getDuration();
			        int nCurPosMS = m_mediaPlayer.getCurrentPosition();
					if (MyLog.VERBOSE)MyLog.v(TAG,"Progress curPos:"+nCurPosMS+"/"+nDurationMS+"/"+nMsgDuration);

			        // update UI with current position while playing
			        while (m_mediaPlayer != null && m_mediaPlayer.isPlaying() && nCurPosMS < nDurationMS){
			        	nCurPosMS = m_mediaPlayer.getCurrentPosition();
						if (MyLog.VERBOSE)MyLog.v(TAG,"Progress curPos:"+nCurPosMS+"/"+nDurationMS+"/"+nMsgDuration+" "+MyUtils.getTimeStringMinSec(nCurPosMS));
			        	publishProgress(nCurPosMS);
			            Thread.sleep(100);
			        }			        
		        } catch (InterruptedException e) {
		    		if (MyLog.ERROR)MyLog.e(TAG, "Thread Runnable Player Interrupt:"+e);
		        }catch (Exception ex) {
		    		if (MyLog.ERROR)MyLog.e(TAG, "Thread Runnable Player ex:"+ex);
		        }
			}
	        return null;

		}
        
		/**
		 * Moves the seek bar and the time label to the playing position. For video it also hides
		 * the play button once the time since the last tap exceeds m_iMinBtnDisplayDurationUSecs,
		 * then resets the tap time so the button is hidden only once.
		 */
		@Override
		protected void onProgressUpdate(Integer... anPos) {
	    	long lNow=0;
	    	if (m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO){
	        	lNow = SystemClock.elapsedRealtime();
	    	}
	    	try{
		    	int nCurPosMS = anPos[0];
		 		m_seekBar.setProgress(nCurPosMS);
		 		if (MyLog.VERBOSE)MyLog.v(TAG,"Progress curPos:"+nCurPosMS+" "+MyUtils.getTimeStringMinSec(nCurPosMS)+" tapTime="+m_lLastTapTime+" diff="+(lNow-m_lLastTapTime));
		 		// update text as to location		         
		        if (m_tvPlayProgressTime != null){
		        	m_tvPlayProgressTime.setText(MyUtils.getTimeStringMinSec(nCurPosMS));
		        }
				if ((m_iMsgType==MessageDetailActivity.MSG_TYPE_VIDEO)&&(m_lLastTapTime>  0)&&((lNow-m_lLastTapTime) > m_iMinBtnDisplayDurationUSecs )){
					if (MyLog.DEBUG)MyLog.v(TAG,"Progress hiding button:tapTime="+m_lLastTapTime+" diff="+(lNow-m_lLastTapTime));
                    m_lLastTapTime=0;
					m_ibPlay.setVisibility(View.GONE); // don't save the reserved space
				}		        
	    	}catch(Exception ex) {
				if (MyLog.ERROR)MyLog.e(TAG, "Thread Runnable Player ex:"+ex);
	        }
	    }
	
	}
	
	/**
	 * Runs prepareMedia off the UI thread and shows a toast when it returns false.
	 */
	private class PrepareMediaPlayerTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean BPrepared) {
			if (MyLog.DEBUG)MyLog.d(TAG, "PrepareMediaPlayer:DONE!");
			if (!BPrepared){
    			Toast.makeText(MessageDetailActivity.this,getString(R.string.error_resource_retry), Toast.LENGTH_SHORT).show();	
			}
		}
		
		@Override
		protected Boolean doInBackground(Void... params){
			if (MyLog.DEBUG)MyLog.d(TAG, "PrepareMediaPlayer:background");
			return prepareMedia(); 
		}
	}
	
	/**
	 * Adds the caller to a group on the server while a progress dialog blocks the screen. The
	 * group row id is the single Long argument, and a toast reports a failure.
	 */
	private class AddMemberTask extends AsyncTask<Long, Void, Boolean>
	{
		ProgressDialog m_dialogProgress = null;
		@Override
		protected void onPreExecute() {
			try{                	
				String sMsg = "Adding ..."; 
				m_dialogProgress = ProgressDialog.show(MessageDetailActivity.this, "",sMsg,true);
			}catch (Exception e) {
                if (MyLog.ERROR)MyLog.e(TAG, "Couldn't create dialog e:"+e);
            }
		}

		@Override
		protected void onPostExecute(Boolean bSuccess) {
			if (m_dialogProgress!=null){
				try{                	
					m_dialogProgress.dismiss();
				}catch (Exception ex) {
	                if (MyLog.ERROR)MyLog.e(TAG, "Couldn't dismiss dialog e:"+ex);
	            }
			}
			if (!bSuccess){
	        	Toast.makeText(MessageDetailActivity.this,"Failed to add caller to Group", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * A missing argument returns false. A NullPointerException from addMember_NO_UI, for
		 * example when no member matches the number, is logged and also counts as a failure.
		 */
		@Override
		protected Boolean doInBackground(Long... alGroupRowID){
			if ((alGroupRowID==null)||(alGroupRowID.length<1)){
				return false;
			}else{
				long lGroupRowID = alGroupRowID[0];
				boolean bSuccess=false;
				try{
					bSuccess = addMember_NO_UI(lGroupRowID);					
				}catch(NullPointerException e){
					if (MyLog.ERROR)MyLog.e(TAG, "addMemberTask:failed");
				}
				return bSuccess;
			}
		}
	}

	/**
	 * After the contact editor closes, polls for the caller's number to appear as a member, then
	 * redraws the contact when it is found.
	 */
	private class UpdateContactTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean BResult) {
			if (BResult){
				MyLog.d(TAG, "onPostEx:Done, contact Found");
				displayContact();
			}else{
				MyLog.d(TAG, "onPostEx:Done, contact !Found");				
			}
		}
		
		@Override
		protected Boolean doInBackground(String... sNumbers){
			String  sNumber=null;
			// 5 × 10.0 is 50 tries with a 100 ms sleep between them, so the task waits about five
			// seconds at most.
			int nTryCount = (int) (5 * 10.0); // max number of times to try calling Thread.sleep
			int nCount=0;		

			if (sNumbers!=null){
				sNumber = sNumbers[0];
				while (true){
					Member  member = VmUtils.getMemberFromNumber(MessageDetailActivity.this,null,sNumber);
					if (member!=null){
						MyLog.d(TAG, "UpdateContactTask found count="+nCount+"/"+nTryCount);				
						return true;
					}else{
						if (MyLog.DEBUG)MyLog.d(TAG, "UpdateContactTask not found count="+nCount+"/"+nTryCount);				
				    	try{
				            Thread.sleep(100);
				        }catch (Exception e) {}
						nCount++;
					}
					if ((member!=null)||(nCount>=nTryCount))return false;
				}
			}else{
				return false;
			}
		}
	}

	/**
	 * Saves the star flag in the database first, then sends it to the server. Success reloads
	 * m_mesg, and failure writes the previous flag back. Returns whether the server call
	 * succeeded, and onPostExecute shows a toast if it did not.
	 */
	private class UpdateFlagTask extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean BResult) {
			try{
				if (!BResult){
					Toast.makeText(MessageDetailActivity.this,getString(R.string.msg_detail_error_fav), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				if (MyLog.ERROR)MyLog.e(TAG,"postExec:UpdFlagTask failed to display error.");		
			}
		}
		
		@Override
		protected Boolean doInBackground(Boolean... aBFlags){
			VvmUpdateMessageResponse oUpdMsgResp=null;
			try{
				String sMsgId = m_mesg.getID();
				if (MyUtils.isEmpty(sMsgId)){
					if (MyLog.ERROR)MyLog.e(TAG,"postExec:UpdFlagTask missing msgid");		
				}else{
					Boolean BFlag = aBFlags[0];
					// The local update comes before the network call, so the list screens see the
					// new flag at once.
					m_DBHelper.updateMessageFlag(m_lID,BFlag);			
					oUpdMsgResp = CimVvmRequest.updateMessage(MessageDetailActivity.this, sMsgId, null, BFlag);
					if ((oUpdMsgResp!=null) && (oUpdMsgResp.isSuccess())){
						String sMsgID = m_mesg.getID();
						if (!MyUtils.isEmpty(sMsgID)){
							m_mesg = VmUtils.getMsgByMsgId(m_DBHelper, sMsgID);							
						}
					}else{
						m_DBHelper.updateMessageFlag(m_lID,!BFlag);			
						if (MyLog.ERROR)MyLog.e(TAG, "postExec:Couldn't fetch/prepare media id="+m_lID);
					}
				}
		    }catch(Exception ex) {
				if (MyLog.ERROR)MyLog.e(TAG,"postExec:Exeption:"+ex);		
			}					
			return oUpdMsgResp != null ? oUpdMsgResp.isSuccess() : false;
		}
	}

	/**
	 * Confirms to the server that the message was played. Dsn is set to 0 locally first and
	 * restored to its previous value if the server call fails or returns null.
	 */
	private class PlayConfirmTask extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean BResult) {
			try{
				if (!BResult){
					Toast.makeText(MessageDetailActivity.this,getString(R.string.msg_detail_error_fav), Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				if (MyLog.ERROR)MyLog.e(TAG,"postExec:UpdFlagTask failed to display error.");		
			}
		}
		
		@Override
		protected Boolean doInBackground(Boolean... aBFlags){
			VvmPlayConfirmResponse resp = null;
			try{
				String sMsgId = m_mesg.getID();
				if (MyUtils.isEmpty(sMsgId)){
					if (MyLog.ERROR)MyLog.e(TAG,"postExec:UpdDsnTask missing msgid");		
				}else{
					// The current value is kept so it can be restored if the confirmation fails.
					int cur_dsn = m_mesg.getDsn();
					m_DBHelper.updateMessageDsn(m_lID, 0);			
					resp = CimVvmRequest.playConfirm(MessageDetailActivity.this, sMsgId);
					if ((resp != null) && (resp.isSuccess())){
						String sMsgID = m_mesg.getID();
						if (!MyUtils.isEmpty(sMsgID)){
							m_mesg = VmUtils.getMsgByMsgId(m_DBHelper, sMsgID);							
						}
					}else{
						m_DBHelper.updateMessageDsn(m_lID,cur_dsn);			
						if (MyLog.ERROR)MyLog.e(TAG, "postExec:Couldn't fetch/prepare media id="+m_lID);
					}
				}
		    }catch(Exception ex) {
				if (MyLog.ERROR)MyLog.e(TAG,"postExec:Exeption:"+ex);		
			}					
			return resp != null ? resp.isSuccess() : false;
		}
	}

	/**
	 * Deletes the message on the server after onDelete has removed the local row. Failure is only
	 * logged, and onPostExecute does nothing with the result.
	 */
	private class DeleteMessageList extends AsyncTask<Boolean, Void, Boolean>
	{
		@Override
		protected void onPostExecute(Boolean bSuccess) {
		}
		
		@Override
		protected Boolean doInBackground(Boolean... params){
			// The message id goes to the server as a one-item delete list.
			String sMsgList = m_mesg.getID();
			VvmDeleteMessageListResponse oDelMsgListResp = CimVvmRequest.deleteMessageList(MessageDetailActivity.this, sMsgList);
			if ((oDelMsgListResp!=null)&&(oDelMsgListResp.isSuccess())){
				if (MyLog.DEBUG)MyLog.d(TAG, "doInBackground:Message delete successfully.");
				return true;
	    	}else{
				if (MyLog.ERROR)MyLog.e(TAG, "doInBackground:Message delete failed.");
				return false;
	    	}
		}
		
	}



}
