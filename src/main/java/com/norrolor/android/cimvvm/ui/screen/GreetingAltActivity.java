/*
 * Shows the user's greeting options as rows of radio buttons (one active greeting) and check boxes
 * (independent busy, extended-absence and internal toggles), filled from a cached greeting list
 * and the stored greeting setting. Every listener is detached before the rows are redrawn, and
 * only reattached once a greeting list exists. A tap on a row control either saves on the server
 * through SaveGreetingTaskLocal or opens NewGreetingActivity to record, downloading the audio file
 * first when it is missing locally. Each successful save or fetch calls getData again, so the
 * screen is always redrawn from freshly fetched data rather than patched in place.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norrolor.android.cimvvm.CimVvm;
import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.AppCapabilities;
import com.norrolor.android.cimvvm.model.CSFGreetings;
import com.norrolor.android.cimvvm.service.CvSyncUtils;
import com.norrolor.android.cimvvm.ui.component.MediaGetter;
import com.norrolor.android.cimvvm.ui.component.OptionsMenu;
import com.norrolor.android.cimvvm.util.MyGreetingSetting;
import com.norrolor.android.cimvvm.util.MyGreetings;
import com.norrolor.android.cimvvm.util.VmUtils;
import com.norrolor.utils.AndroidUtils;
import com.norrolor.utils.GoogleAnalyticsUtils;
import com.norrolor.utils.MyLog;
import com.norrolor.utils.MyUtils;

public class GreetingAltActivity extends AppCompatActivity
        implements CompoundButton.OnCheckedChangeListener {

  private OptionsMenu m_optionsMenu;
  
  @Override
  public void onBackPressed() {
	
	super.onBackPressed();
	
  }

  private static final String tag = "greet_alt_act";
  
  private View dflt;
  private ImageButton def_btn;
  private RadioButton def_rad;
  
  private View name;
  private ImageButton nam_btn;
  private RadioButton nam_rad;

  private View voice;
  private ImageButton voice_btn;
  private RadioButton voice_rad;

  /**
   * Nine extension rows. Index i matches greeting id "extpersonal" + (i + 1) and layout ids ending
   * in i + 1. findViews fills all three arrays, and unselectViews and unListener walk all nine
   * slots, so the size must stay 9.
   */
  private View[] extvoice = new View[9];
  private ImageButton[] extvoice_btn = new ImageButton[9];
  private RadioButton[] extvoice_rad = new RadioButton[9];
  /**
   * Count of extension rows to show: rows with index below it are made visible, the rest GONE.
   * populateView resets it to 0 before use.
   */
  int n_extvoice;

  private View ext;
  private ImageButton ext_btn;
  private CheckBox ext_rad;
  private TextView ext_desc2;

  private View enterpriseint;
  private ImageButton enterpriseint_btn;
  private CheckBox enterpriseint_rad;
  
  private View busy;
  private ImageButton busy_btn;
  private CheckBox busy_rad;

  /**
   * Stays null until a cached list is found. processSave and openGreetingOptions dereference it,
   * which is why setListeners is only reached when it is non-null.
   */
  private MyGreetings greetings = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    m_optionsMenu = new OptionsMenu(this);
    
    setContentView(R.layout.greeting_view);
    
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getString(R.string.actionbar_title_greetings));
      
    }

    // Must run before getData, because unListener, populateView and setListeners all work on the
    // views found here.
    findViews();

    getData();
  }
 

  @Override
  protected void onStart() {
    super.onStart();
    
    CimVvm app = (CimVvm) getApplication();
    // Reports the screen under the class's simple name, "GreetingAltActivity".
    GoogleAnalyticsUtils.sendScreenView(app.getTracker(), getClass().getSimpleName());
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  /**
   * Redraw entry point, used by onCreate, onResume, both background tasks on success and
   * onActivityResult. If the cache is empty, getGreetings starts a fetch and returns null, so
   * nothing is drawn until that task calls back into this method.
   */
  private void getData() {
	  
	  // Listeners go first because populateView calls setChecked, and an attached listener would
	  // treat that as a user choice and send a save to the server.
	  unListener();
	  
    // fetch greetings
    this.greetings = getGreetings();
    if (this.greetings != null) {
      populateData();
    }
  }

  /**
   * Clears every click and check listener. Any exception from a missing view is swallowed, so a
   * partial clear is silent.
   */
  private void unListener() {
	  try {
		  def_btn.setOnClickListener(null);
	      def_rad.setOnCheckedChangeListener(null);
		  
		  nam_btn.setOnClickListener(null);
		  nam_rad.setOnCheckedChangeListener(null);
	
		  voice_btn.setOnClickListener(null);
		  voice_rad.setOnCheckedChangeListener(null);
	
		  ext_btn.setOnClickListener(null);
		  ext_rad.setOnCheckedChangeListener(null);
			
		  busy_btn.setOnClickListener(null);
		  busy_rad.setOnCheckedChangeListener(null);
	
		  enterpriseint_btn.setOnClickListener(null);
		  enterpriseint_rad.setOnCheckedChangeListener(null);
	
		  for (ImageButton i : extvoice_btn)
			  i.setOnClickListener(null);
			
		  for (RadioButton r : extvoice_rad)
			  r.setOnCheckedChangeListener(null);
	  }
	  catch (Exception e) {}
  }
  
  /**
   * Drawing comes before attaching listeners, so the setChecked calls made while drawing fire
   * nothing.
   */
  private void populateData() {
    if (greetings != null) {
      populateView();
      setListeners();
    } else {
      AndroidUtils.showGenericDialog(GreetingAltActivity.this, getString(R.string.ok), getString(R.string.settings_view_greetings), getString(R.string.greeting_error_loading), true);
    }
  }

  private void populateView() {
	  
    // Lookups return null when the list has no greeting with that id. The "busy" result also
    // decides the busy check box below.
    MyGreetings.Greeting nameg = greetings.getGreetingForID("name");  
    MyGreetings.Greeting voiceg = greetings.getGreetingForID("personal1");

    MyGreetings.Greeting busyg = greetings.getGreetingForID("busy");
    
    greetings.getGreetingForID("enterpriseint");
    
    MyGreetingSetting.GreetingSetting mygs = MyGreetingSetting.getSetting(GreetingAltActivity.this);

    // With n_extvoice at 0, every extension row gets GONE. If any were shown, the single
    // personal-voice row would be hidden in their place.
    n_extvoice = 0;
    int i = 0;
    for (View view : extvoice) {
    	view.setVisibility((i< n_extvoice ? View.VISIBLE : View.GONE));
    	i++;
    }
    if (n_extvoice > 0) {
        voice.setVisibility(View.GONE); 	
    }

    // Only one radio row ends up selected, by priority: stored default "system" first, then an
    // enabled "name" greeting, then "personal1", then the first enabled extension greeting. For
    // example, a setting of "system" wins even when the name greeting's state is true.
    if (mygs != null && mygs.defgreeting != null && mygs.defgreeting.equals("system")) {
      unselectViews();
      dflt.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
      def_rad.setChecked(true);
    }
    else if (nameg != null && nameg.state) {
      unselectViews();
      name.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
      nam_rad.setChecked(true);
    }
    else if (n_extvoice == 0 && voiceg != null && voiceg.state) {
      unselectViews();
      voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
      voice_rad.setChecked(true);
    }
    else {
      boolean extp_set = false;
      
      //  for ext.personal
      for (i=0; i<n_extvoice; i++) {
		  // Ids are 1-based, so index 0 looks up "extpersonal1".
		  MyGreetings.Greeting extv = greetings.getGreetingForID("extpersonal"+(i+1));
		  if (extv != null && extv.state) {
			  unselectViews(); 
			  extvoice[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
			  extvoice_rad[i].setChecked(true);
			  extp_set = true;
			  break;
		  }
      }
      
      // Reached when no radio row could be selected. The user is told and, on OK, the default
      // greeting is restored both on screen and on the server.
      if (!extp_set) {
		  //alert: greeting selection has changed to personal but recording not available.
		  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		  alertDialog.setTitle(getString(R.string.greeting_not_recorded));
		  alertDialog.setMessage(getString(R.string.greeting_not_available));
		  // -1 is DialogInterface.BUTTON_POSITIVE, so this is the dialog's positive button.
		  alertDialog.setButton(-1, getString(R.string.ok),
				  new DialogInterface.OnClickListener() {
				  @Override
				  public void onClick(DialogInterface dialog, int which) {
					  // Listeners are cleared before def_rad.setChecked, so its listener cannot
					  // send a second save. saveChoice below makes the single request.
					  unListener();
					  unselectViews();
					  dflt.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
					  def_rad.setChecked(true);
					  // set default greeting
					  saveChoice("system");
				  }
			  });
		  alertDialog.show();      
      }
    }
    
    // These check boxes are set outside the radio priority chain, so they can be on together with
    // any selected greeting.
    if (mygs != null && mygs.extabs) {
    	ext.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
    	ext_rad.setChecked(true);
    }

    if (mygs != null && mygs.enterpriseint) {
    	enterpriseint.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
    	enterpriseint_rad.setChecked(true);
    }
    else {
    	enterpriseint.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
    	enterpriseint_rad.setChecked(false);    	
    }

    // The description line gets the yes or no message depending on extabsmsg. INVISIBLE rather
    // than GONE keeps its space in the layout when there is no setting.
    if (mygs != null) {
	    ext_desc2.setVisibility(View.VISIBLE);
		if (mygs.extabsmsg) {
			ext_desc2.setText(getString(R.string.greeting_extabs_yes_message));  			
		}
		else {
			ext_desc2.setText(getString(R.string.greeting_extabs_no_message));  			
		}
    }
    else {
    	ext_desc2.setVisibility(View.INVISIBLE);
    }

    if (busyg != null && busyg.state) {
    	busy.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
    	busy_rad.setChecked(true);
    }
    else {
    	busy.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
    	busy_rad.setChecked(false);    	
    }

	boolean bAutoFetch = true;
    // Capabilities decide which optional rows exist at all. Visibility is set after the checked
    // state, so a hidden row keeps whatever state was drawn for it.
    AppCapabilities caps = new AppCapabilities(GreetingAltActivity.this, bAutoFetch);
    if (caps.bHasBusyGreeting) {
      busy.setVisibility(View.VISIBLE);
    }
    else {
      busy.setVisibility(View.GONE);
    }

    if (caps.bHasExtAbsGreeting) {
      ext.setVisibility(View.VISIBLE);
    }
    else {
      ext.setVisibility(View.GONE);
    }

    if (caps.bHasInternalGreeting) {
      enterpriseint.setVisibility(View.VISIBLE);
    }
    else {
      enterpriseint.setVisibility(View.GONE);
      
      // Hiding the internal row also hides its spacer and dividers. Each is null-checked, so a
      // layout without one of them is tolerated.
      int[] splist = new int[] {R.id.spacer_int,R.id.divider_int,R.id.divider2_int};
      for(int id : splist) {
    	  View sp = findViewById(id);
    	  if (sp != null) {
    		  sp.setVisibility(View.GONE);
    	  }
      }
      
    }
  }

  /**
   * Resets every radio row and the extended and internal check boxes to unselected. The busy check
   * box is left untouched.
   */
  private void unselectViews() {
	    dflt.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected)); // any
	    def_rad.setChecked(false);
	    name.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
	    nam_rad.setChecked(false);
	    voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
	    voice_rad.setChecked(false);
	    ext.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
	    ext_rad.setChecked(false);
	    enterpriseint.setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
	    enterpriseint_rad.setChecked(false);
	    for (int i=0; i<9; i++) {
		    extvoice[i].setBackgroundDrawable(getResources().getDrawable(R.drawable.unselected));
		    extvoice_rad[i].setChecked(false);
	    }
	  }

  /**
   * A cached list is returned at once. On null, a blocking fetch is started and null is returned,
   * so the caller skips drawing and the task's success path redraws later.
   */
  private MyGreetings getGreetings() {
    MyGreetings myg = CSFGreetings.getGreetings(this, true);
    
    if (myg == null) {
      // fetch greetings in background.
      FetchGreetingTaskLocal fgt = new FetchGreetingTaskLocal(GreetingAltActivity.this, true);
      fgt.execute();
    }
    
    return myg;
  }

  /**
   * Request code for NewGreetingActivity. onActivityResult does not check it and dispatches on
   * resultCode alone.
   */
  private static final int REQ_CODE = 9849;

  private void findViews() {
    
    MyGreetingSetting.getSetting(GreetingAltActivity.this);

    dflt = findViewById(R.id.defaultgreeting);
    def_btn = (ImageButton) dflt.findViewById(R.id.system_edit);
    def_rad = (RadioButton) dflt.findViewById(R.id.system_radio);

    name = findViewById(R.id.namegreeting);
    nam_btn = (ImageButton) name.findViewById(R.id.pname_edit);
    nam_rad = (RadioButton) name.findViewById(R.id.pname_radio);

    
    voice = findViewById(R.id.voicegreeting);
    voice_btn = (ImageButton) voice.findViewById(R.id.pvoice_edit);
    voice_rad = (RadioButton) voice.findViewById(R.id.pvoice_radio);
    
    ext = findViewById(R.id.extendedgreeting);
    ext_btn = (ImageButton) ext.findViewById(R.id.extabs_edit);
    ext_rad = (CheckBox) ext.findViewById(R.id.extabs_radio);
    ext_desc2 = (TextView) ext.findViewById(R.id.extabs_desc2);

    enterpriseint = findViewById(R.id.internalgreeting);
    enterpriseint_btn = (ImageButton) enterpriseint.findViewById(R.id.internal_edit);
    enterpriseint_rad = (CheckBox) enterpriseint.findViewById(R.id.internal_radio);
    
    busy = findViewById(R.id.busygreeting);
    busy_btn = (ImageButton) busy.findViewById(R.id.busy_edit);
    busy_rad = (CheckBox) busy.findViewById(R.id.busy_radio);
      
    // for ext.personal
    {
	    Resources r = getResources();
	    String pname = getPackageName();
	    
	    for (int i=0; i<9; i++) {
	    	// Ids are resolved by name at runtime. For i = 2 the names are "extvoicegreeting3",
	    	// "extpvoice_edit3" and "extpvoice_radio3". The layout must define all nine: a missing
	    	// name resolves to 0, findViewById returns null, and the next call throws.
	    	int ev_id = r.getIdentifier("extvoicegreeting"+(i+1), "id", pname);
	    	int ev_btn_id = r.getIdentifier("extpvoice_edit"+(i+1), "id", pname);
	    	int ev_rad_id = r.getIdentifier("extpvoice_radio"+(i+1), "id", pname);
	    	
	    	extvoice[i] = findViewById(ev_id);
	    	extvoice_btn[i] = (ImageButton) extvoice[i].findViewById(ev_btn_id);
	    	extvoice_rad[i] = (RadioButton) extvoice[i].findViewById(ev_rad_id);
	    }
    }
  }


  /**
   * Each row's edit button opens the options for its greeting id. The default radio saves straight
   * through saveChoice, while the other radios go through processSave so that missing recordings
   * are caught first.
   */
  private void setListeners() {

    def_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
    	  openGreetingOptions("system");
      }
    });
    def_btn.setClickable(true);
    // Radio listeners act only on becoming checked. Unchecking happens as a side effect of
    // redrawing and must not send anything.
    def_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				saveChoice("system");
			}
		}
	});

    nam_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGreetingOptions("name");
      }
    });
    nam_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				processSave("name");
			}
		}
	});


    voice_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGreetingOptions("personal1");
      }
    });
    voice_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				processSave("personal1");
			}
		}
	});

    
    ext_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGreetingOptions("extended");
      }
    });
    // Check boxes pass isChecked both ways, so turning one off sends the off state to the server.
    ext_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			processSave("extended", isChecked);
		}
	});


    busy_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGreetingOptions("busy");
      }
    });
    busy_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			processSave("busy", isChecked);
		}
	});
    

    enterpriseint_btn.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        openGreetingOptions("enterpriseint");
      }
    });
    enterpriseint_rad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			processSave("enterpriseint", isChecked);
		}
	});
    
    // for extpersonal
    int i = 1;
    // gn is copied into a final local so each anonymous listener keeps its own 1-based number. The
    // first button opens "extpersonal1".
    for (ImageButton ib : extvoice_btn) {
    	final int gn = i;
    	ib.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View view) {
        		openGreetingOptions("extpersonal"+gn);
        	}
        });
    	i++;
    }
    i = 1;
    for (RadioButton rb : extvoice_rad) {
    	final int gn = i;
    	rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
    		public void onCheckedChanged(CompoundButton buttonView,
    				boolean isChecked) {
    			if (isChecked) {
    				processSave("extpersonal"+gn);
    			}
    		}
    	});
    	i++;
    }
    
  }
  
  
  /**
   * The server takes the toggle as a query fragment appended to the request, e.g. "&busy=false".
   * The default-greeting id is left empty, so the selected greeting is not changed.
   */
  private void processSaveBusy(String id, boolean state) {
	    // send the busy setting to the server, then refresh the greetings.
	    SaveGreetingTaskLocal sgl = new SaveGreetingTaskLocal(GreetingAltActivity.this, true, "", "&busy="+state);
	    sgl.execute();      
  	
  }

  private void processSaveExt(String id, boolean state) {
	    // send the extended absence setting to the server, then refresh the greetings.
	    SaveGreetingTaskLocal sgl = new SaveGreetingTaskLocal(GreetingAltActivity.this, true, "", "&extabs="+state);
	    sgl.execute();      
  	
  }

  private void processSaveEnterpriseInt(String id, boolean state) {
	    // send the internal greeting setting to the server, then refresh the greetings.
	    SaveGreetingTaskLocal sql = new SaveGreetingTaskLocal(GreetingAltActivity.this, true, "", "&enterpriseint="+state);
	    sql.execute();      
  	
  }

  /**
   * Radio rows always arrive here with state true.
   */
  private void processSave(String id){
	  processSave(id, true);
  }

  /**
   * With a known greeting, the audio is fetched in the background if it is missing, and the choice
   * is then saved by kind: selectable greetings through saveChoice, toggles through their own
   * request. Without a known greeting, an off state is still sent. An on state instead opens the
   * editor in forced mode and asks the user to record. For example, checking busy with no "busy"
   * greeting opens NewGreetingActivity and saves nothing.
   */
  private void processSave(String id, boolean state){
	
    MyGreetings.Greeting g = greetings.getGreetingForID(id);
    
	if (g != null) {
	    if (MyLog.DEBUG) MyLog.d(tag, "processSave: found Greeting for id:" + id); 
      
      String name = g.greetingFileName;
      MediaGetter mgett = new MediaGetter(GreetingAltActivity.this, g.url, name, "greetingfolder");
      
      if (mgett != null) {
  		  // This download has no progress listener. The save below goes ahead whether or not the
  		  // download succeeds.
  		  if (!mgett.isFileAvailable()) {
		      try {
		  		mgett.startDownload();
		  	  } catch (Exception e) {
		  		  MyLog.e(tag, "Issue downloading greeting: " + e.toString());
		  	  }
  	      }
      }
      
      // Ids starting with "extpersonal" cover all nine extension rows, e.g. "extpersonal7".
      if (id.equals("system") ||
          id.equals("name") ||
          id.equals("personal1") || id.startsWith("extpersonal")) {
			// save;
		    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling saveChoice for:" + id);
			saveChoice(id);
      } else if (id.equals("extended")) {
		    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveExt for:" + id);
		    processSaveExt(id, state);
      } else if (id.equals("busy")) {
		    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveBusy for:" + id);
		    processSaveBusy(id, state);
      } else if (id.equals("enterpriseint")) {
		    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveEnterpriseInt for:" + id);
		    processSaveEnterpriseInt(id, state);
      }
  	} else {
	    if (MyLog.DEBUG) MyLog.d(tag, "processSave: Greeting NOT found for:" + id);

	    // proceed with settings without audio.
        if (!state) {
		    // Only the three toggle ids can be switched off here, because radio rows never pass
		    // false.
		    if (id.equals("extended")) {
			    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveExt for:" + id);
			    processSaveExt(id, state);
			} else if (id.equals("busy")) {
			    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveBusy for:" + id);
			    processSaveBusy(id, state);
			} else if (id.equals("enterpriseint")) {
			    if (MyLog.DEBUG) MyLog.d(tag, "processSave: calling processSaveEnterpriseInt for:" + id);
	    		processSaveEnterpriseInt(id, state); 
			}
        } else {
        	// forced is handed to NewGreetingActivity as the "greetingforced" extra.
        	openGreetingOptions(id, true);
    	    AndroidUtils.showToastMsg(GreetingAltActivity.this, getString(R.string.greeting_please_record));
        }
  	}
	
  }

  
  private void openGreetingOptions(String id) {
	  openGreetingOptions(id,false);
  }
  
  /**
   * An empty id does nothing. With a greeting whose file is missing locally and whose url is set,
   * the file is downloaded under a progress dialog and this method re-runs on completion. By then
   * the file is available, so the second pass opens the editor. A missing greeting opens the
   * editor to record a new one, except for "system", which shows the loading error instead.
   */
  private void openGreetingOptions(final String id, final boolean forced) {

	  if (!MyUtils.isEmpty(id)) {
		  
		  MyGreetings.Greeting g = greetings.getGreetingForID(id);
		  
		  if (g != null) {
			  
			  String name = g.greetingFileName;
			  final MediaGetter mgett = new MediaGetter(GreetingAltActivity.this, g.url, name, "greetingfolder");
  
			  if (mgett != null) {
		  		  if (!mgett.isFileAvailable() && !MyUtils.isEmpty(g.url)) {
		  			  // greeting file not available locally: download it, then reopen the options.
				      MediaGetter.MediaDownloadProgress downloadProgress = null;
				      try {
				    	  // update a progress dialog.
				    	  downloadProgress = new MediaGetter.MediaDownloadProgress() {
				  			  // The dialog is shown as soon as this anonymous object is built,
				  			  // before startDownload runs.
				  			  ProgressDialog m_dialogProgress = ProgressDialog.show(GreetingAltActivity.this, null, getString(R.string.please_wait), true);
				  			  
				  			  @Override
				  			  public void setProgress(int progress){
				  				  if (m_dialogProgress != null && m_dialogProgress.isShowing()){
				  					  m_dialogProgress.setProgress(progress);
				  				  }
				  			  };
				  			  
				  			  @Override
				  			  public void setDownloadStarted(){
			  				  }
				  			  
				  			  @Override
				  			  public void setDownloadComplete() {
				  				  if (m_dialogProgress != null && m_dialogProgress.isShowing()){
				  					  m_dialogProgress.dismiss();
				  				  }
				  				  
				  				  // Re-entering with the same id and forced flag turns a completed
				  				  // download into opening the editor.
				  				  openGreetingOptions(id, forced);
				  			  }
				  			  
				  			  @Override
				  			  public void setDownloadFailed() {
				  				  if (m_dialogProgress != null && m_dialogProgress.isShowing()){
				  					  m_dialogProgress.dismiss();
				  				  }
			  			          AndroidUtils.showGenericDialog(GreetingAltActivity.this, getString(R.string.ok), getString(R.string.settings_view_greetings), getString(R.string.greeting_error_loading), true);
				  			  }
				  		  };
				    	  mgett.setDownloadProgress(downloadProgress);
				    	  
				    	  // start download
				  		  mgett.startDownload();
				  	  } catch (Exception e) {
				  		  MyLog.e(tag, "Issue downloadign greeting: " + e.toString());
				  		  // A failure to start the download goes through the same path as a failed
				  		  // download, dismissing the dialog and showing the loading error.
				  		  if (downloadProgress != null) downloadProgress.setDownloadFailed();
				  	  }
		  		  }
		  		  else {
		  			  // open the greeting editor.
		  			  if (MyLog.DEBUG) MyLog.d(tag, "onClick: personal vm option...");
		  			
		  			  Intent intent = new Intent().setClass(this, NewGreetingActivity.class);
		  			  intent.putExtra("greetingid", id);
		  			  intent.putExtra("greetingforced", forced);
		  			  startActivityForResult(intent, REQ_CODE);
		  		  }
			  }
		  }
		  else if (!id.equals("system")) {
			  // open the greeting editor.
			  if (MyLog.DEBUG) MyLog.d(tag, "onClick: personal vm option...");
			
			  Intent intent = new Intent().setClass(this, NewGreetingActivity.class);
			  intent.putExtra("greetingid", id);
			  intent.putExtra("greetingforced", forced);
			  startActivityForResult(intent, REQ_CODE);
		  } 
		  else {
			 // Reached only for "system" when the list has no such greeting.
			 AndroidUtils.showGenericDialog(GreetingAltActivity.this, getString(R.string.ok), getString(R.string.settings_view_greetings), getString(R.string.greeting_error_loading), true);
		  }
	  }
  }

  /**
   * The id becomes the server's default greeting, and the extra fragment is left empty.
   */
  private void saveChoice(String id) {
    // If Saved Choice, request server to set as default, and then request to update greeting state.
    SaveGreetingTaskLocal sgl = new SaveGreetingTaskLocal(GreetingAltActivity.this, true, id, "");
    sgl.execute();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every return to the screen, including after NewGreetingActivity, so changes made
    // there are reloaded.
    getData();
  }

  /**
   * Runs one server change off the UI thread. Callers pass either an id, to set the default
   * greeting, or a toggle fragment in other, with the other argument empty.
   */
  public class SaveGreetingTaskLocal extends AsyncTask<Void, Void, Boolean> {
    ProgressDialog m_dialogProgress = null;
    Context mCtx = null;
    boolean isBlocking = false;
    String id = "";
    String other = "";
    
    public SaveGreetingTaskLocal(Context ctx, boolean isBlocking, String id, String other) {
      this.mCtx = ctx;
      this.isBlocking = isBlocking;
      this.id = id;
      this.other = other;
    }
    
    @Override
    protected void onPreExecute() {
      try {
    	if (MyLog.DEBUG) MyLog.d(tag, "showing progress");
        if (isBlocking) {
          // The progress dialog is created on the UI thread here and dismissed in onPostExecute.
          // When it cannot be shown, the failure is only logged.
          m_dialogProgress = ProgressDialog.show(mCtx, null, getString(R.string.please_wait), true);
        }
      } catch (Exception e) {
        if (MyLog.ERROR) MyLog.e(tag, "Couldn't create dialog e:" + e);
      }
    }

    @Override
    protected void onPostExecute(Boolean bResult) {
      if (MyLog.DEBUG) MyLog.e(tag, "ending progress" + bResult);
      if (m_dialogProgress != null) {
        try {
          m_dialogProgress.dismiss();
        } catch (Exception e) {
        }
      }

      // On success the whole screen is reloaded from the fresh data instead of trusting the
      // control the user just changed.
      if (bResult) {
    	  // if success, then refresh screen
    	  getData();
      } else {
        AndroidUtils.showGenericDialog(GreetingAltActivity.this, getString(R.string.ok), getString(R.string.settings_view_greetings), getString(R.string.greeting_error_saving), true);
      }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
      if (MyLog.DEBUG) MyLog.e(tag, "start progress");

  	  // save greeting on server
      boolean rv = VmUtils.setGreetingDefault(mCtx, id, other);
      // The greeting list is fetched again only after the save succeeds. The result reports
      // whether both steps worked.
      if (rv) {
    	  // fetch greetings for UI to use.
    	  rv = CvSyncUtils.fetchGreetings_NO_UI(mCtx, true);
      }

      return rv;
    }
  }
  
  /**
   * Loads the greeting list in the background. If the app capabilities were never initialized, it
   * first requests the offers and refreshes the capabilities.
   */
  public class FetchGreetingTaskLocal extends AsyncTask<Void, Void, Boolean> {
    ProgressDialog m_dialogProgress = null;
    Context mCtx = null;
    boolean isBlocking = false;
    
    public FetchGreetingTaskLocal(Context ctx, boolean isBlocking) {
      this.mCtx = ctx;
      this.isBlocking = isBlocking;
    }
    
    @Override
    protected void onPreExecute() {
      try {
    	if (MyLog.DEBUG) MyLog.d(tag, "showing progress");
        if (isBlocking) {
          m_dialogProgress = ProgressDialog.show(mCtx, null, getString(R.string.please_wait), true);
        }
      } catch (Exception e) {
        if (MyLog.ERROR) MyLog.e(tag, "Couldn't create dialog e:" + e);
      }
    }

    @Override
    protected void onPostExecute(Boolean bResult) {
      if (MyLog.DEBUG) MyLog.e(tag, "ending progress" + bResult);
      if (m_dialogProgress != null) {
        try {
          m_dialogProgress.dismiss();
        } catch (Exception e) {
        }
      }

      if (bResult) {
    	  // if success, then refresh screen
    	  getData();
      } else {
        AndroidUtils.showGenericDialog(GreetingAltActivity.this, getString(R.string.ok), getString(R.string.settings_view_greetings), getString(R.string.greeting_error_loading), true);
      }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
      Boolean success = true;
  	  // fetch greetings for UI to use.
      if (MyLog.DEBUG) MyLog.e(tag, "start progress");

      // if Offer not found, then get-offer first
      boolean bAutoFetch=false;
      AppCapabilities caps = new AppCapabilities(mCtx, bAutoFetch);
      // Offers are requested only when the capabilities are not yet initialized, and the
      // capabilities are refreshed with auto-fetch only if that request succeeds.
      if (!caps.bInitialized) {
	      boolean bOffersResult = VmUtils.getOffers(mCtx);
	      if (bOffersResult) {
	    	bAutoFetch=true;
	    	caps.refresh(mCtx, bAutoFetch);
	      }
      }
      
	  boolean bGreetingResult = CvSyncUtils.fetchGreetings_NO_UI(mCtx, true);
      // Both must hold. For example, if the offers request fails, the capabilities stay
      // uninitialized and the result is false, even when the greetings were fetched.
      if (!caps.bInitialized || !bGreetingResult) {
    	  success = false;
      }
      
      return success;
    }
  }
  
  /**
   * Does nothing. Each control gets its own anonymous listener in setListeners, and this activity
   * is not passed as a listener anywhere in this code.
   */
  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
  }
  
  /**
   * Only "extended" and "busy" are handled, and any other code, including null, is ignored. The
   * dialog's OK sends the off state for that toggle.
   */
  private void deleteEvent(String save_code) {
	  
	  if (save_code != null && save_code.equals("extended")) {

			  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			  alertDialog.setTitle(getString(R.string.greeting_extabs_not_recorded));
			  alertDialog.setMessage(getString(R.string.greeting_extabs_not_available));
			  alertDialog.setButton(-1, getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
				  		  // Listeners are cleared before setChecked(false), so the check box
				  		  // listener does not send a second request alongside the explicit one
				  		  // below.
				  		  unListener();
				  		  unselectViews();
				  		  ext.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
				  		  ext_rad.setChecked(false);
						  processSaveExt(save_code, false);						  
					  }
				  });
			  alertDialog.show();      

	  }
	  else if (save_code != null && save_code.equals("busy")) {

			  AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			  alertDialog.setTitle(getString(R.string.greeting_busy_not_recorded));
			  alertDialog.setMessage(getString(R.string.greeting_busy_not_available));
			  alertDialog.setButton(-1, getString(R.string.ok),
					  new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
				  		  unListener();
				  		  unselectViews();
				  		  busy.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected));
				  		  busy_rad.setChecked(false);
						  processSaveBusy(save_code, false);						  
					  }
				  });
			  alertDialog.show();      
		  
	  }
		  
  }
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Result 3 carries a save_code naming the greeting to apply.
	if (resultCode == 3) {
	  String save_code = data.getStringExtra("save_code");
	  
	  if (!MyUtils.isEmpty(save_code)) {
		  // Reloading first refreshes greetings from the cache, so a greeting that now exists can
		  // be found by processSave.
		  getData();
	 	  processSave(save_code, true);
	  }
	}
	else if (resultCode == 33) { // developed for extabs/busy when missing greeting recording
	  // The same save_code extra is read here and passed to deleteEvent, which acts only on
	  // "extended" and "busy".
	  String save_code = data.getStringExtra("save_code");
	  
	  deleteEvent(save_code);
	}
  }
  
}
