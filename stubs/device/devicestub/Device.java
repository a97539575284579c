// Stand-in for the device/host, for running the app by hand: starts the app under Robolectric from the
// manifest's launcher activity, as Android would, and lets a person (or a script on a pipe) drive it by
// lines on standard input. It does the host's part only (back stack, results, jobs, pushes, time, media
// lengths, permission answers, the SIM's number, web pages through WebEngine); it is not a test and not
// part of the app. Run from the project folder:
//   mvn -q -o test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt && java
//   -Drobolectric.usePreinstrumentedJars=false -cp target/test-classes:target/classes:$(cat target/cp.txt)
//   devicestub.Device [--server URL] [--out DIR] [--settle SECONDS] [--number PHONE_NUMBER]
package devicestub;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.service.notification.StatusBarNotification;
import android.support.v7.view.menu.MenuBuilder;
import android.view.*;
import android.telephony.TelephonyManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.api.ApiConfig;
import com.norrolor.persistance.GcmPreferences;

import org.junit.Test;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = { Device.ShadowWork.class, Device.ShadowStarts.class, Device.ShadowUp.class, ToneMediaRecorder.class,
		WebEngine.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Device {
	static final String HELP = "commands:\n"
			+ "  show                      activity, views, dialogs, menu, toast, notifications; writes a PNG\n"
			+ "  tap <id>[#n] | tap <text> click a view (the n-th with that id), or the one showing that text\n"
			+ "  link <text>               tap the link or button showing that text on the web page on screen\n"
			+ "  item <id>[#n] <pos>       click row pos of a list / select item pos of a spinner (from 0)\n"
			+ "  type <id>[#n] <text...>   replace the text of a text field\n"
			+ "  enter <id>[#n]            the keyboard's action key (done, go, next...) on a text field\n"
			+ "  drag <id>[#n] <pos>       drag a seek bar's thumb to pos (in the bar's units) and let go\n"
			+ "  menu [<id> | home]        list the options menu, or choose an item (home: the Up arrow)\n"
			+ "  back                      the Back key\n"
			+ "  allow | deny              answer the permission request that is showing\n"
			+ "  notif <n>                 open notification n (from 1), as from the status bar\n"
			+ "  contacts                  the phone's address book: each data row of each contact\n"
			+ "  wait <seconds>            let time pass on the main looper's clock\n"
			+ "  start <class> [k=v ...]   start an activity (full, .relative or simple name) with string extras\n"
			+ "  server <console line>     a line for the in-process server's console, e.g. server help\n"
			+ "  help | quit";
	static final String PERMS = "android.content.pm.extra.REQUEST_PERMISSIONS_";
	static final int RESUMED = 0, PAUSED = 1, STOPPED = 2;

	/** The main class: hands the options on as system properties and runs the session below through JUnit. */
	public static void main(String[] asArgs) {
		for (int i = 0; i < asArgs.length; i++) {
			if (!asArgs[i].matches("--(server|out|settle|number)") || i + 1 == asArgs.length) {
				System.err.println("usage: devicestub.Device [--server URL] [--out DIR] [--settle SECONDS] [--number PHONE_NUMBER]");
				System.exit(2);
			}
			System.setProperty("devicestub." + asArgs[i].substring(2), asArgs[++i]);
		}
		Result r = new JUnitCore().run(Device.class);
		r.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** JobIntentService hands its work to JobScheduler.enqueue on SDK 26+; the host keeps each item to run it. */
	@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
	public static class ShadowWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {
		static final List<Object[]> s_alWork = Collections.synchronizedList(new ArrayList<>());

		@Override
		@Implementation
		public int enqueue(JobInfo job, JobWorkItem work) {
			s_alWork.add(new Object[] { job.getService(), work.getIntent() });
			return android.app.job.JobScheduler.RESULT_SUCCESS;
		}
	}

	/** Remembers which activity asked for a result (Robolectric keeps the request code, not the caller). */
	@Implements(Instrumentation.class)
	public static class ShadowStarts extends ShadowInstrumentation {
		static final Map<Intent, Activity> s_hmCallers = Collections.synchronizedMap(new IdentityHashMap<>());

		@Override
		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder th, IBinder tok, Activity target, Intent i, int iReq, Bundle b) {
			if (target != null && iReq >= 0) s_hmCallers.put(i, target);
			return super.execStartActivity(who, th, tok, target, i, iReq, b);
		}

		@Override
		@Implementation
		protected Instrumentation.ActivityResult execStartActivity(Context who, IBinder th, IBinder tok, String target, Intent i, int iReq, Bundle b) {
			if (who instanceof Activity && iReq >= 0) s_hmCallers.put(i, (Activity) who);
			return super.execStartActivity(who, th, tok, target, i, iReq, b);
		}
	}

	/** Up navigation is the task's business: the host finishes up to the parent; there is one task, never a new one. */
	@Implements(Activity.class)
	public static class ShadowUp extends ShadowActivity {
		static final List<Object[]> s_alUp = Collections.synchronizedList(new ArrayList<>());

		@Implementation
		protected boolean navigateUpTo(Intent iUp) {
			s_alUp.add(new Object[] { realActivity, iUp });
			return s_device != null && s_device.parent(realActivity, iUp) >= 0;
		}

		@Implementation
		protected boolean shouldUpRecreateTask(Intent iTarget) {
			return false;
		}
	}

	/** A command the host cannot carry out (as against a crash of the app). */
	static class Oops extends RuntimeException {
		Oops(String s) {
			super(s);
		}
	}

	static class Entry {
		ActivityController<? extends Activity> ctl;
		Activity act, caller; // caller and iRequest: set when started for a result
		Intent iRequest;
		int iState;
	}

	static class Job {
		ServiceController<? extends Service> ctl;
		final ArrayDeque<Intent> q = new ArrayDeque<>();
		boolean bDone;
		Thread t;
	}

	static Device s_device;
	Application m_app;
	String m_sPkg, m_sBase, m_sLastTop = "";
	stubserver.StubServer m_server;
	final List<Entry> m_alStack = new ArrayList<>();
	final Map<String, Job> m_hmJobs = new LinkedHashMap<>();
	final Set<Thread> m_setBaseline = new HashSet<>();
	final Map<String, Integer> m_hmMediaMs = new ConcurrentHashMap<>();
	Set<String> m_setNotifs = new HashSet<>();
	File m_dirOut;
	int m_iSettleTicks, m_iPng, m_iToasts;
	Activity m_actPerm; // the activity whose permission request is showing, and the request
	Intent m_iPerm;

	@Test
	public void run() throws Exception {
		s_device = this;
		m_app = RuntimeEnvironment.getApplication();
		m_sPkg = m_app.getPackageName();
		m_dirOut = new File(System.getProperty("devicestub.out", System.getProperty("java.io.tmpdir") + "/devicestub"));
		m_dirOut.mkdirs();
		m_iSettleTicks = Integer.parseInt(System.getProperty("devicestub.settle", "20")) * 50;
		m_sBase = System.getProperty("devicestub.server");
		if (m_sBase == null) {
			m_server = stubserver.StubServer.start(0);
			m_sBase = m_server.getBaseUrl();
			System.out.println("device: in-process server at " + m_sBase + " (send it lines with: server <line>)");
		}
		m_sBase = m_sBase.replaceAll("/+$", "");
		// settings pointing the app at the server, as a tester sets them before the first launch
		if (ApiConfig.m_Application == null) ApiConfig.init(m_app);
		ApiConfig.overrideRestUrl(m_sBase);
		ApiConfig.overrideWebUrl(m_sBase);
		ApplicationConfigurations.overrideAppConfigsUri(m_app, m_sBase + "/appconfigs/cimvvm.json");
		// the push service holds its permission; alarms fire when the clock reaches them; shared storage is there
		shadowOf(m_app).grantPermissions("com.google.android.c2dm.permission.SEND");
		ShadowAlarmManager.setAutoSchedule(true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContactsStandIn.install();
		// the device's id (one per install, as ANDROID_ID is), the SIM's line 1 number; web pages of the app's placeholder hosts come from the server, as a hosts entry would send them
		android.provider.Settings.Secure.putString(m_app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID,
				String.format("%016x", new Random().nextLong()));
		shadowOf(m_app.getSystemService(TelephonyManager.class)).setLine1Number(System.getProperty("devicestub.number", "2125550111"));
		WebEngine.s_sExampleHosts = m_sBase;
		// the media framework: a player learns the length of what it is given (Robolectric must be told)
		DataSource.setFileDescriptorTransform((fd, lOffset) -> {
			String sKey = "fd" + System.identityHashCode(fd) + "@" + lOffset;
			try {
				FileChannel ch = new FileInputStream(fd).getChannel(); // left open: closing it would close the app's descriptor
				ByteBuffer bb = ByteBuffer.allocate((int) Math.max(0, Math.min(ch.size() - lOffset, 64 << 20)));
				while (bb.hasRemaining() && ch.read(bb, lOffset + bb.position()) > 0) continue;
				m_hmMediaMs.put(sKey, stubserver.State.audioSeconds(bb.array()) * 1000);
			} catch (IOException e) {
				System.out.println("(media: cannot read " + sKey + ": " + e + ")");
			}
			return sKey;
		});
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaMs(ds), 0));
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash("thread " + t.getName(), e));
		m_setBaseline.addAll(Thread.getAllStackTraces().keySet());
		m_iToasts = ShadowToast.shownToastCount();

		Intent iLaunch = m_app.getPackageManager().getLaunchIntentForPackage(m_sPkg);
		System.out.println(iLaunch == null ? "device: the manifest has no launcher activity; use start <class>"
				: "device: launching " + iLaunch.getComponent().getClassName());
		boolean bEcho = System.console() == null;
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String sLine = iLaunch == null ? "" : "(launch)"; sLine != null && !sLine.trim().equals("quit"); sLine = in.readLine()) {
			sLine = sLine.trim();
			if (sLine.isEmpty() || sLine.startsWith("#")) continue;
			if (bEcho && !sLine.equals("(launch)")) System.out.println("> " + sLine);
			try {
				if (sLine.equals("(launch)"))
					launch(iLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED), -1, null);
				else command(sLine);
			} catch (Oops e) {
				System.out.println("error: " + e.getMessage());
			} catch (Throwable e) {
				crash("main thread", e);
			}
			try {
				settle();
			} catch (Throwable e) {
				crash("main thread", e);
			}
			System.out.print(bEcho ? "" : "> ");
			System.out.flush();
		}
		System.out.println("device: bye");
		if (m_server != null) m_server.stop();
	}

	void command(String sLine) throws Exception {
		String[] as = sLine.split("\\s+", 2), aArg = (as.length > 1 ? as[1] : "").split("\\s+", 2);
		String sCmd = as[0], sArg = as.length > 1 ? as[1] : "";
		Entry e = top();
		switch (sCmd) {
		case "show":
			show();
			break;
		case "tap":
			click(find(sArg, true, View.class));
			break;
		case "link": {
			if (e == null) throw new Oops("no activity");
			List<View> al = new ArrayList<>();
			collect(inputWindow(), al);
			View wv = al.stream().filter(v -> v instanceof WebView).findFirst().orElseThrow(() -> new Oops("no web page on the screen"));
			try {
				((WebEngine) Shadow.extract(wv)).tap(sArg);
			} catch (IllegalArgumentException ex) {
				throw new Oops(ex.getMessage());
			}
			break;
		}
		case "drag": {
			// as a finger: touch the thumb, move it (progress from the user), let go
			SeekBar sb = find(aArg[0], false, SeekBar.class);
			if (!sb.isEnabled()) throw new Oops(aArg[0] + " is disabled");
			method(AbsSeekBar.class, "onStartTrackingTouch").invoke(sb);
			method(ProgressBar.class, "setProgressInternal", int.class, boolean.class, boolean.class).invoke(sb, num(aArg.length > 1 ? aArg[1] : ""), true, false);
			method(AbsSeekBar.class, "onStopTrackingTouch").invoke(sb);
			break;
		}
		case "item": {
			AdapterView<?> av = find(aArg[0], false, AdapterView.class);
			int iPos = num(aArg.length > 1 ? aArg[1] : "");
			if (av instanceof AbsSpinner) av.setSelection(iPos);
			else {
				View row = av.getChildAt(iPos - av.getFirstVisiblePosition());
				av.performItemClick(row != null ? row : av.getAdapter().getView(iPos, null, av), iPos, av.getAdapter().getItemId(iPos));
			}
			break;
		}
		case "type": {
			TextView tv = find(aArg[0], false, TextView.class);
			tv.requestFocus();
			tv.setText(aArg.length > 1 ? aArg[1] : "");
			if (tv instanceof EditText) ((EditText) tv).setSelection(tv.length());
			break;
		}
		case "enter": {
			TextView tv = find(sArg, false, TextView.class);
			int iAction = tv.getImeOptions() & EditorInfo.IME_MASK_ACTION;
			tv.onEditorAction(iAction == EditorInfo.IME_ACTION_UNSPECIFIED || iAction == EditorInfo.IME_ACTION_NONE ? EditorInfo.IME_ACTION_DONE : iAction);
			break;
		}
		case "menu":
			if (e == null) throw new Oops("no activity");
			if (sArg.isEmpty()) System.out.println("menu:" + menuItems(e.act, null, null));
			else if (sArg.equals("home")) {
				if (!e.act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(e.act).add(0, android.R.id.home, 0, "Up")))
					System.out.println("(the screen did not take Up)");
			} else if (!menuItems(e.act, sArg, null).equals("chosen"))
				throw new Oops("no menu item " + sArg);
			break;
		case "back":
			if (m_iPerm != null) answer(false);
			else if (topDialog() != null) topDialog().onBackPressed();
			else if (e != null) e.act.onBackPressed();
			break;
		case "allow":
		case "deny":
			if (m_iPerm == null) throw new Oops("no permission request is showing");
			answer(sCmd.equals("allow"));
			break;
		case "notif": {
			List<StatusBarNotification> al = notifications();
			int n = num(sArg);
			if (n < 1 || n > al.size()) throw new Oops("no notification " + sArg);
			Notification no = al.get(n - 1).getNotification();
			if (no.contentIntent != null) no.contentIntent.send();
			if ((no.flags & Notification.FLAG_AUTO_CANCEL) != 0)
				m_app.getSystemService(NotificationManager.class).cancel(al.get(n - 1).getTag(), al.get(n - 1).getId());
			break;
		}
		case "contacts":
			try (android.database.Cursor c = m_app.getContentResolver().query(android.provider.ContactsContract.Data.CONTENT_URI,
					new String[] { "raw_contact_id", "mimetype", "data1" }, null, null, "raw_contact_id")) {
				StringBuilder sb = new StringBuilder();
				while (c.moveToNext())
					sb.append("\n  contact ").append(c.getLong(0)).append(' ').append(c.getString(1).replaceFirst(".*/", "")).append(" \"")
							.append(c.getString(2)).append('"');
				System.out.println("contacts:" + (sb.length() == 0 ? " none" : sb));
			}
			break;
		case "wait":
			if (!sArg.matches("[0-9]+(\\.[0-9]+)?")) throw new Oops("seconds are needed, not \"" + sArg + "\"");
			for (long lMs = (long) (Double.parseDouble(sArg) * 1000); lMs > 0; lMs -= 1000) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(lMs, 1000)));
				settle();
			}
			break;
		case "start": {
			String[] asKv = sArg.split("\\s+");
			Intent i = new Intent().setClassName(m_sPkg, activityClass(asKv[0])).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			for (int k = 1; k < asKv.length; k++) {
				int iEq = asKv[k].indexOf('=');
				i.putExtra(iEq < 0 ? asKv[k] : asKv[k].substring(0, iEq), iEq < 0 ? "" : asKv[k].substring(iEq + 1));
			}
			launch(i, -1, null);
			break;
		}
		case "server":
			System.out.println(m_server == null ? "error: the server runs outside (--server); use its own console" : m_server.command(sArg));
			break;
		case "help":
			System.out.println(HELP);
			break;
		default:
			System.out.println("error: unknown command (help lists them)");
		}
	}

	// ---------------------------------------------------------------- host duties

	/** After each command: run the main looper, wait (bounded) for background work, run jobs, follow activities, push. */
	void settle() throws Exception {
		for (int iRound = 0; iRound < 100; iRound++) {
			idleUntilQuiet();
			if (!(runJobs() | followActivities()) && !deliverPushes()) break;
		}
		if (ShadowToast.shownToastCount() != m_iToasts) System.out.println("toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
		m_iToasts = ShadowToast.shownToastCount();
		Set<String> set = new HashSet<>();
		for (StatusBarNotification sbn : notifications())
			if (set.add(notifText(sbn)) && !m_setNotifs.contains(notifText(sbn))) System.out.println("notification: " + notifText(sbn));
		m_setNotifs = set;
		Dialog d = topDialog();
		String sTop = (top() == null ? "(no activity: the app is in the background)" : name(top().act))
				+ (m_iPerm != null ? " + permission request" : "") + (d == null ? "" : " + dialog \"" + dialogText(d, "alertTitle", "title") + "\"");
		if (!sTop.equals(m_sLastTop)) System.out.println("now: " + sTop);
		m_sLastTop = sTop;
	}

	/** Idles the main looper until it and the background work are done, at most --settle seconds. */
	void idleUntilQuiet() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// quiet twice in a row: a pool thread just handed a task may still look parked at the first look
		for (int iTick = 0, iQuiet = 0;; iTick++) {
			looper.idle();
			List<String> alBusy = busy();
			iQuiet = alBusy.isEmpty() && looper.isIdle() ? iQuiet + 1 : 0;
			if (iQuiet == 2) return;
			if (iTick >= m_iSettleTicks) {
				System.out.println("(still busy after " + m_iSettleTicks / 50 + " s: " + alBusy + ")");
				return;
			}
			Thread.sleep(20);
			// only sleeping loops left (they wait for time, e.g. a player's position): the clock runs as on a device
			if (!alBusy.isEmpty() && alBusy.stream().allMatch(s -> s.endsWith("(sleeping)"))) looper.idleFor(Duration.ofMillis(20));
		}
	}

	/** Background work still going: queued AsyncTasks, and the app's threads (jobs too) that run or sleep. */
	List<String> busy() {
		List<String> al = new ArrayList<>();
		if (!((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getQueue().isEmpty()) al.add("queued AsyncTasks");
		for (Map.Entry<Thread, StackTraceElement[]> me : Thread.getAllStackTraces().entrySet()) {
			Thread t = me.getKey();
			StackTraceElement[] ast = me.getValue();
			boolean bSleep = ast.length > 0 && ast[0].getClassName().equals("java.lang.Thread") && ast[0].getMethodName().startsWith("sleep");
			// daemon threads are the JDK's and the server's helpers; native graphics draws on its own RenderThread
			if (t != Thread.currentThread() && !m_setBaseline.contains(t) && !t.isDaemon() && !t.getName().equals("RenderThread")
					&& (t.getState() == Thread.State.RUNNABLE || t.getState() == Thread.State.BLOCKED || bSleep))
				al.add(t.getName() + (bSleep ? " (sleeping)" : ast.length > 0 ? " at " + ast[0] : ""));
		}
		return al;
	}

	/** Runs enqueued JobIntentService work: one service instance per class, its items in order on a worker thread. */
	boolean runJobs() throws Exception {
		boolean bChanged = false;
		while (!ShadowWork.s_alWork.isEmpty()) {
			Object[] ao = ShadowWork.s_alWork.remove(0);
			String sClass = ((ComponentName) ao[0]).getClassName();
			Intent iWork = (Intent) ao[1];
			System.out.println("(job " + sClass.substring(sClass.lastIndexOf('.') + 1) + " " + iWork.getAction() + ")");
			bChanged = true;
			Job j = m_hmJobs.get(sClass);
			if (j != null)
				synchronized (j) {
					if (!j.bDone) {
						j.q.add(iWork);
						continue;
					}
				}
			Class<? extends Service> c = Class.forName(sClass).asSubclass(Service.class);
			Job jNew = new Job();
			jNew.ctl = Robolectric.buildService(c, iWork).create();
			jNew.q.add(iWork);
			Method m = method(c, "onHandleWork", Intent.class);
			jNew.t = new Thread(() -> {
				for (Intent i;;) {
					synchronized (jNew) {
						jNew.bDone = (i = jNew.q.poll()) == null;
					}
					if (i == null) return;
					try {
						m.invoke(jNew.ctl.get(), i);
					} catch (InvocationTargetException e) {
						crash("job " + sClass, e.getCause());
					} catch (IllegalAccessException e) {
						crash("job " + sClass, e);
					}
				}
			}, "job " + sClass);
			m_hmJobs.put(sClass, jNew);
			jNew.t.start();
		}
		for (Iterator<Job> it = m_hmJobs.values().iterator(); it.hasNext();) {
			Job j = it.next();
			if (j.bDone && !j.t.isAlive()) {
				j.ctl.destroy();
				it.remove();
				bChanged = true;
			}
		}
		return bChanged;
	}

	/** Starts the activities the app asked for, in order, follows Up, and destroys finished ones (handing results back). */
	boolean followActivities() throws Exception {
		List<Intent> al = new ArrayList<>();
		for (Intent i; (i = shadowOf(m_app).getNextStartedActivity()) != null;)
			al.add(0, i); // Robolectric hands out the latest first
		Map<Intent, Integer> hmReq = new IdentityHashMap<>();
		for (ShadowActivity.IntentForResult r; (r = shadowOf(m_app).getNextStartedActivityForResult()) != null;) hmReq.put(r.intent, r.requestCode);
		boolean bChanged = !al.isEmpty() || !ShadowUp.s_alUp.isEmpty();
		for (Intent i : al) {
			Activity caller = ShadowStarts.s_hmCallers.remove(i);
			launch(i, caller == null ? -1 : hmReq.get(i), caller);
		}
		while (!ShadowUp.s_alUp.isEmpty()) {
			// Up: this one finishes; the parent below, if there, gets the intent as with CLEAR_TOP
			Object[] ao = ShadowUp.s_alUp.remove(0);
			((Activity) ao[0]).finish();
			if (parent((Activity) ao[0], (Intent) ao[1]) >= 0) launch(new Intent((Intent) ao[1]).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), -1, null);
		}
		for (int k = m_alStack.size() - 1; k >= 0; k--) {
			if (k < m_alStack.size() && m_alStack.get(k).act.isFinishing()) {
				finish(m_alStack.get(k));
				bChanged = true;
			}
		}
		return bChanged;
	}

	/** Where in the stack, below the given activity, the activity an Up intent leads to is; -1 if not there. */
	int parent(Activity a, Intent iUp) {
		ActivityInfo ai = resolve(iUp);
		int k = index(a) - 1;
		while (ai != null && k >= 0 && !m_alStack.get(k).act.getClass().getName().equals(ai.name)) k--;
		return ai == null ? -1 : k;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	void launch(Intent i, int iReq, Activity caller) throws Exception {
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction()) && caller != null) {
			m_actPerm = caller;
			m_iPerm = i;
			System.out.println("(permission request: " + String.join(" ", i.getStringArrayExtra(PERMS + "NAMES")) + "; allow or deny)");
			return;
		}
		ActivityInfo ai = resolve(i);
		int iFlags = i.getFlags();
		if (iReq >= 0 && caller != null && (ai == null || (iFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)) {
			// as Android does: no result crosses into a new task, and no one answers an intent no app takes
			shadowOf(caller).receiveResult(i, Activity.RESULT_CANCELED, null);
			iReq = -1;
		}
		if (ai == null) {
			System.out.println("(no app on this device handles " + i + ")");
			return;
		}
		List<Entry> alGone = new ArrayList<>();
		int k = m_alStack.size() - 1;
		while (k >= 0 && !(m_alStack.get(k).act.getClass().getName().equals(ai.name) && !m_alStack.get(k).act.isFinishing())) k--;
		// singleTask: one instance in the task; starting it again clears what is above it and hands it the intent
		boolean bSingleTask = ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		boolean bSingleTop = (iFlags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || ai.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || bSingleTask;
		boolean bClearTop = k >= 0 && ((iFlags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || bSingleTask);
		if ((iFlags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (iFlags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) alGone.addAll(m_alStack);
		else if (bClearTop && !bSingleTop)
			alGone.addAll(m_alStack.subList(k, m_alStack.size())); // a "standard" one is made anew
		else if (bClearTop || (bSingleTop && k >= 0 && k == m_alStack.size() - 1)) {
			// the ones above it finish; it gets the intent
			Entry e = m_alStack.get(k);
			pause(top());
			List<Entry> alAbove = new ArrayList<>(m_alStack.subList(k + 1, m_alStack.size()));
			m_alStack.removeAll(alAbove);
			for (int g = alAbove.size() - 1; g >= 0; g--) result(alAbove.get(g));
			if (e.iState == STOPPED) e.ctl.restart();
			pause(e);
			System.out.println("(new intent to " + name(e.act) + ")");
			e.ctl.newIntent(i).resume();
			e.iState = RESUMED;
			for (int g = alAbove.size() - 1; g >= 0; g--) destroy(alAbove.get(g));
			return;
		}
		System.out.println("(start " + ai.name.substring(ai.name.lastIndexOf('.') + 1) + (iReq >= 0 ? " for result " + iReq : "") + ")");
		Entry eOld = top(), e = new Entry();
		if (eOld != null) pause(eOld);
		e.ctl = Robolectric.buildActivity((Class) Class.forName(ai.name), i);
		e.act = e.ctl.get();
		e.caller = iReq >= 0 ? caller : null;
		e.iRequest = i;
		m_alStack.add(e);
		try {
			e.ctl.setup();
		} catch (RuntimeException ex) {
			m_alStack.remove(e); // it never came up: the one below shows again
			if (eOld != null) {
				eOld.ctl.resume();
				eOld.iState = RESUMED;
			}
			throw ex;
		}
		m_alStack.removeAll(alGone);
		for (int g = alGone.size() - 1; g >= 0; g--) {
			result(alGone.get(g));
			destroy(alGone.get(g));
		}
		if (eOld != null && index(eOld.act) >= 0) stop(eOld);
	}

	/** finish(): the activity pauses, the one below gets its result and resumes, then it is destroyed. */
	void finish(Entry e) {
		boolean bTop = top() == e;
		pause(e);
		m_alStack.remove(e);
		System.out.println("(finish " + name(e.act) + ")");
		result(e);
		Entry eBelow = top();
		if (bTop && eBelow != null && eBelow.iState != RESUMED) {
			if (eBelow.iState == STOPPED) eBelow.ctl.restart();
			eBelow.ctl.resume();
			eBelow.iState = RESUMED;
		}
		destroy(e);
	}

	/** A finished activity that was started for a result hands it to its caller, if that is still there. */
	void result(Entry e) {
		int k = e.caller == null ? -1 : index(e.caller);
		if (k < 0) return;
		Entry eCaller = m_alStack.get(k);
		if (eCaller.iState == STOPPED) {
			eCaller.ctl.restart();
			eCaller.iState = PAUSED;
		}
		shadowOf(eCaller.act).receiveResult(e.iRequest, shadowOf(e.act).getResultCode(), shadowOf(e.act).getResultIntent());
	}

	void pause(Entry e) {
		if (e.iState == RESUMED) e.ctl.pause();
		e.iState = Math.max(e.iState, PAUSED);
	}

	void stop(Entry e) {
		pause(e);
		if (e.iState != STOPPED) e.ctl.stop().saveInstanceState(new Bundle());
		e.iState = STOPPED;
	}

	void destroy(Entry e) {
		stop(e);
		e.ctl.destroy();
	}

	int index(Activity a) {
		for (int k = 0; k < m_alStack.size(); k++)
			if (m_alStack.get(k).act == a) return k;
		return -1;
	}

	Entry top() {
		return m_alStack.isEmpty() ? null : m_alStack.get(m_alStack.size() - 1);
	}

	/** The app's own activity an intent leads to; null when it is for another app (none is installed here). */
	ActivityInfo resolve(Intent i) {
		ResolveInfo ri = m_app.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY);
		if (ri == null && i.getComponent() != null) ri = m_app.getPackageManager().resolveActivity(new Intent().setComponent(i.getComponent()), 0);
		return ri == null || !m_sPkg.equals(ri.activityInfo.packageName) ? null : ri.activityInfo;
	}

	String activityClass(String sName) throws Exception {
		for (ActivityInfo ai : m_app.getPackageManager().getPackageInfo(m_sPkg, PackageManager.GET_ACTIVITIES).activities)
			if (ai.name.equals(sName) || ai.name.endsWith(sName.startsWith(".") ? sName : "." + sName)) return ai.name;
		return sName.startsWith(".") ? m_sPkg + sName : sName;
	}

	/** The answer to a permission request, delivered as the system's permission screen returns it. */
	void answer(boolean bAllow) {
		String[] asPerm = m_iPerm.getStringArrayExtra(PERMS + "NAMES");
		int[] aiRes = new int[asPerm.length];
		Arrays.fill(aiRes, bAllow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (bAllow) shadowOf(m_app).grantPermissions(asPerm);
		Intent iReq = m_iPerm;
		m_iPerm = null;
		if (index(m_actPerm) >= 0)
			shadowOf(m_actPerm).receiveResult(iReq, Activity.RESULT_OK, new Intent().putExtra(PERMS + "NAMES", asPerm).putExtra(PERMS + "RESULTS", aiRes));
	}

	/** Polls the server's push channel for the app's registration id; delivers each push as the push service would. */
	boolean deliverPushes() {
		String sRegId = GcmPreferences.getGcmRegId(m_app);
		if (sRegId == null || sRegId.isEmpty()) return false;
		boolean bAny = false;
		try (InputStream in = new URL(m_sBase + "/_push/poll?regid=" + URLEncoder.encode(sRegId, "UTF-8")).openStream()) {
			for (JsonElement el : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("success")) {
				Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(m_sPkg);
				for (Map.Entry<String, JsonElement> me : el.getAsJsonObject().entrySet())
					i.putExtra(me.getKey(), me.getValue().isJsonNull() ? null : me.getValue().getAsString());
				System.out.println("(push " + el + ")");
				m_app.sendOrderedBroadcast(i, null);
				bAny = true;
			}
		} catch (Exception e) {
			System.out.println("(push poll failed: " + e + ")");
		}
		return bAny;
	}

	/** Length in ms of a player's data source: an open file (read above), a path, or a URL (the server's media). */
	int mediaMs(DataSource ds) {
		try {
			Field f = DataSource.class.getDeclaredField("dataSource");
			f.setAccessible(true);
			String s = (String) f.get(ds);
			if (m_hmMediaMs.containsKey(s)) return m_hmMediaMs.get(s);
			if (s.startsWith("http:") || s.startsWith("https:"))
				try (InputStream in = new URL(s).openStream()) {
					return stubserver.State.audioSeconds(in.readAllBytes()) * 1000;
				}
			File file = new File(s.startsWith("file:") ? Uri.parse(s).getPath() : s);
			return file.isFile() ? stubserver.State.audioSeconds(Files.readAllBytes(file.toPath())) * 1000 : 0;
		} catch (Exception e) {
			System.out.println("(media: cannot read " + ds + ": " + e + ")");
			return 0;
		}
	}

	// ---------------------------------------------------------------- the screen

	/** Showing dialogs of the top activity, the last shown on top. */
	List<Dialog> dialogs() {
		List<Dialog> al = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && !al.contains(d) && (!(c instanceof Activity) || top() != null && c == top().act)) al.add(d);
		}
		return al;
	}

	Dialog topDialog() {
		List<Dialog> al = dialogs();
		return al.isEmpty() ? null : al.get(al.size() - 1);
	}

	/** The n-th (#n, from 1) shown view with that id name in the window taking input; else (bText) the one showing that text. */
	<T> T find(String sSel, boolean bText, Class<T> c) {
		if (m_iPerm != null) throw new Oops("a permission request is showing: allow or deny");
		if (top() == null) throw new Oops("no activity");
		int iHash = sSel.lastIndexOf('#'), iNth = iHash > 0 ? num(sSel.substring(iHash + 1)) : 1;
		String sId = iHash > 0 ? sSel.substring(0, iHash) : sSel;
		List<View> al = new ArrayList<>();
		collect(inputWindow(), al);
		View found = null;
		for (View v : al)
			if (found == null && sId.equals(idName(v)) && --iNth == 0) found = v;
		for (View v : al)
			if (found == null && bText && v instanceof TextView && sSel.equalsIgnoreCase(((TextView) v).getText().toString().trim())) found = v;
		if (found == null) throw new Oops("no view " + sSel + " on the screen" + (topDialog() != null ? " (a dialog is showing)" : ""));
		if (!c.isInstance(found)) throw new Oops(sSel + " is a " + found.getClass().getSimpleName() + ", no " + c.getSimpleName());
		return c.cast(found);
	}

	/** The window taking input: the top dialog's, else the top activity's. */
	View inputWindow() {
		return topDialog() != null ? topDialog().getWindow().getDecorView() : top().act.getWindow().getDecorView();
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			throw new Oops("a number is needed, not \"" + s + "\"");
		}
	}

	/** A tap: the nearest clickable view takes it (a disabled one does nothing); a row of a list is clicked as its item. */
	static void click(View v) {
		for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
			if (x.isClickable() || x.hasOnClickListeners()) {
				if (x.isEnabled()) x.performClick();
				else System.out.println("(" + (idName(x) == null ? x.getClass().getSimpleName() : idName(x)) + " is disabled: nothing happens)");
				return;
			}
			if (x.getParent() instanceof AdapterView && !(x.getParent() instanceof AbsSpinner)) {
				AdapterView<?> av = (AdapterView<?>) x.getParent();
				int iPos = av.getPositionForView(x);
				av.performItemClick(x, iPos, av.getAdapter().getItemId(iPos));
				return;
			}
		}
		v.performClick();
	}

	static void collect(View v, List<View> al) {
		if (!v.isShown()) return;
		al.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), al);
	}

	static String idName(View v) {
		int iId = v.getId();
		try {
			return iId == View.NO_ID || (iId >>> 24) == 0 ? null : v.getResources().getResourceEntryName(iId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	void show() throws Exception {
		Entry e = top();
		StringBuilder sb = new StringBuilder("activity: " + (e == null ? "(none)" : name(e.act)) + "   stack:");
		m_alStack.forEach(x -> sb.append(' ').append(name(x.act)));
		sb.append('\n');
		int iW = m_app.getResources().getDisplayMetrics().widthPixels, iH = m_app.getResources().getDisplayMetrics().heightPixels;
		Bitmap bmp = Bitmap.createBitmap(iW, iH, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(Color.WHITE);
		if (e != null) {
			View decor = e.act.getWindow().getDecorView();
			decor.measure(View.MeasureSpec.makeMeasureSpec(iW, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iH, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, iW, iH);
			decor.draw(c);
			views(decor, "  ", sb, new HashMap<>());
			try {
				String sMenu = menuItems(e.act, null, null);
				sb.append(sMenu.isEmpty() ? "" : "menu:" + sMenu + "\n");
			} catch (RuntimeException ex) {
				crash("building the options menu", ex);
			}
		}
		for (Dialog d : dialogs()) {
			View dv = d.getWindow().getDecorView();
			dv.measure(View.MeasureSpec.makeMeasureSpec(iW, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(iH, View.MeasureSpec.AT_MOST));
			dv.layout(0, 0, dv.getMeasuredWidth(), dv.getMeasuredHeight());
			c.drawColor(0x80000000);
			c.save();
			c.translate((iW - dv.getMeasuredWidth()) / 2f, (iH - dv.getMeasuredHeight()) / 2f);
			dv.draw(c);
			c.restore();
			sb.append("dialog: ").append(d.getClass().getSimpleName()).append(" title \"").append(dialogText(d, "alertTitle", "title"))
					.append("\" message \"").append(dialogText(d, "message")).append("\" buttons:");
			for (String s : new String[] { "button1", "button2", "button3" })
				sb.append(dialogText(d, s).isEmpty() ? "" : " " + s + " \"" + dialogText(d, s) + "\"");
			views(dv, "  ", sb.append('\n'), new HashMap<>());
		}
		if (m_iPerm != null)
			sb.append("permission request: ").append(String.join(" ", m_iPerm.getStringArrayExtra(PERMS + "NAMES"))).append(" (allow | deny)\n");
		if (ShadowToast.shownToastCount() > 0) sb.append("toast (latest): \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
		List<StatusBarNotification> alN = notifications();
		for (int i = 0; i < alN.size(); i++) sb.append("notification ").append(i + 1).append(": ").append(notifText(alN.get(i))).append('\n');
		File f = new File(m_dirOut, String.format("screen-%03d.png", ++m_iPng));
		try (OutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println(sb.append("png: ").append(f.getAbsolutePath()));
	}

	/** One line per shown view worth reading: named ones (id#n when repeated), texts, checkables, fields, lists, bars. */
	static void views(View v, String sIndent, StringBuilder sb, Map<String, Integer> hmCount) {
		if (!v.isShown()) return;
		String sId = idName(v);
		if (sId != null && hmCount.merge(sId, 1, Integer::sum) > 1) sId += "#" + hmCount.get(sId);
		if (v instanceof WebView && Shadow.extract(v) instanceof WebEngine) {
			WebEngine we = Shadow.extract(v);
			sb.append(sIndent).append(sId == null ? "-" : sId).append(" WebView url=").append(((WebView) v).getUrl()).append('\n');
			for (String s : we.text().split("\n")) sb.append(sIndent).append("  | ").append(s).append('\n');
			for (String[] as : we.controls()) sb.append(sIndent).append("  ").append(as[0]).append(" \"").append(as[1]).append("\" -> ").append(as[2]).append('\n');
			return;
		}
		CharSequence cs = v instanceof TextView ? ((TextView) v).getText() : null;
		String sChild = sIndent;
		if ((sId != null && (!(v instanceof ViewGroup) || v.isClickable() || v instanceof AdapterView) && v.getClass() != View.class
				&& !(v instanceof Space)) || (cs != null && cs.length() > 0) || v instanceof EditText || v instanceof Checkable
				|| v instanceof ProgressBar) {
			sb.append(sIndent).append(sId == null ? "-" : sId).append(' ').append(v.getClass().getSimpleName());
			if (cs != null) sb.append(" \"").append(cs.toString().replace("\n", "\\n")).append('"');
			if (v instanceof Checkable) sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
			if (v instanceof EditText && ((EditText) v).getHint() != null) sb.append(" hint=\"").append(((EditText) v).getHint()).append('"');
			if (v instanceof TextView && ((TextView) v).getError() != null) sb.append(" error=\"").append(((TextView) v).getError()).append('"');
			if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate())
				sb.append(' ').append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
			if (v.getContentDescription() != null) sb.append(" desc=\"").append(v.getContentDescription()).append('"');
			if (!v.isEnabled()) sb.append(" (disabled)");
			if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null)
				sb.append(" (").append(((AdapterView<?>) v).getAdapter().getCount()).append(" items")
						.append(v instanceof AbsSpinner ? ", selected " + ((AdapterView<?>) v).getSelectedItemPosition() : "").append(')');
			sb.append('\n');
			sChild = sIndent + "  ";
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (v instanceof AdapterView && !(v instanceof AbsSpinner))
				sb.append(sChild).append("row ").append(((AdapterView<?>) v).getFirstVisiblePosition() + i).append(":\n");
			views(((ViewGroup) v).getChildAt(i), sChild + (v instanceof AdapterView ? "  " : ""), sb, hmCount);
		}
	}

	/** The text of the first shown view of the dialog with one of these id names. */
	static String dialogText(Dialog d, String... asIds) {
		List<View> al = new ArrayList<>();
		collect(d.getWindow().getDecorView(), al);
		for (View v : al)
			if (v instanceof TextView && Arrays.asList(asIds).contains(idName(v))) return ((TextView) v).getText().toString();
		return "";
	}

	/** Builds the options menu as the action bar does; lists it (sChoose null) or chooses the item sChoose. */
	static String menuItems(Activity a, String sChoose, Menu m) {
		if (m == null) {
			m = new MenuBuilder(a);
			if (!a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m) || !a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m)) return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < m.size(); i++) {
			MenuItem it = m.getItem(i);
			String sId = it.getItemId() == 0 ? "-" : a.getResources().getResourceEntryName(it.getItemId());
			if (sId.equals(sChoose)) {
				if (!it.isVisible() || !it.isEnabled()) throw new Oops("menu item " + sId + " is not available");
				a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
				return "chosen";
			}
			if (it.isVisible())
				sb.append(' ').append(sId).append(" \"").append(it.getTitle()).append('"').append(it.isEnabled() ? "" : " (disabled)")
						.append(it.isCheckable() ? (it.isChecked() ? " [x]" : " [ ]") : "");
			String s = it.hasSubMenu() ? menuItems(a, sChoose, it.getSubMenu()) : null;
			if ("chosen".equals(s)) return s;
			sb.append(s == null ? "" : " {" + s + " }");
		}
		return sb.toString();
	}

	List<StatusBarNotification> notifications() {
		return Arrays.asList(m_app.getSystemService(NotificationManager.class).getActiveNotifications());
	}

	static String notifText(StatusBarNotification sbn) {
		Bundle b = sbn.getNotification().extras;
		return "[" + sbn.getId() + "] \"" + b.getCharSequence(Notification.EXTRA_TITLE) + "\" \"" + b.getCharSequence(Notification.EXTRA_TEXT) + "\"";
	}

	String name(Activity a) {
		String s = a.getClass().getName();
		return s.startsWith(m_sPkg) ? s.substring(m_sPkg.length()) : s;
	}

	static Method method(Class<?> c, String sName, Class<?>... ac) throws NoSuchMethodException {
		for (Class<?> x = c; x != null; x = x.getSuperclass())
			for (Method m : x.getDeclaredMethods())
				if (m.getName().equals(sName) && Arrays.equals(m.getParameterTypes(), ac)) {
					m.setAccessible(true);
					return m;
				}
		throw new NoSuchMethodException(c.getName() + "." + sName);
	}

	static void crash(String sWhere, Throwable e) {
		System.out.println("CRASH in " + sWhere + ": " + e);
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (t != e) System.out.println("  caused by " + t);
			StackTraceElement[] ast = t.getStackTrace();
			for (int i = 0; i < Math.min(ast.length, 8); i++) System.out.println("    at " + ast[i]);
		}
	}
}
