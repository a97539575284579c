// Stand-in replacement for the app's REST server: a test/dev double, not the real server.
// Lifecycle, route table, dispatch, the media/app-config/help/push routes and the line console.
// Endpoint files register their routes with route(path, auth, handler); a path ending in "/"
// is a prefix route. Run: java stubserver.StubServer [port]
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class StubServer {

	/**
	 * Returns the success payload (wrapped as {"success":...}), or a Req.Raw sent as it is.
	 * Throws Req.Fail for a business error. Runs while holding the state lock.
	 */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	static class Route {
		boolean bAuth;
		Handler oHandler;
	}

	public final State state = new State();
	final Map<String, Route> m_hmRoutes = new ConcurrentHashMap<>();
	final Gson m_gson = new GsonBuilder().disableHtmlEscaping().create();
	HttpServer m_server;
	ExecutorService m_exec;

	// ---------------------------------------------------------------- lifecycle

	/** Starts on 127.0.0.1:iPort (0 = a free port) with every endpoint registered. */
	public static StubServer start(int iPort) throws IOException {
		StubServer s = new StubServer();
		VvmApi.register(s);
		CsfApi.register(s);
		ContactsApi.register(s);
		VrApi.register(s);
		ScApi.register(s);
		s.registerOwnRoutes();
		s.m_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), iPort), 50);
		s.m_exec = Executors.newCachedThreadPool(rn -> {
			Thread t = new Thread(rn, "stubserver");
			t.setDaemon(true);
			return t;
		});
		s.m_server.setExecutor(s.m_exec);
		s.m_server.createContext("/", s::dispatch);
		s.m_server.start();
		return s;
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public int getPort() {
		return m_server.getAddress().getPort();
	}

	public void stop() {
		m_server.stop(0);
		m_exec.shutdownNow();
	}

	/**
	 * Registers a route (also after start); sPath ending in "/" matches every path below it (longest
	 * prefix wins). bAuth: Basic number/PIN required, else HTTP 401.
	 */
	public void route(String sPath, boolean bAuth, Handler h) {
		Route rt = new Route();
		rt.bAuth = bAuth;
		rt.oHandler = h;
		m_hmRoutes.put(sPath, rt);
	}

	Route find(String sPath) {
		Route rt = m_hmRoutes.get(sPath);
		for (String s = sPath; rt == null && s.lastIndexOf('/') >= 0; s = s.substring(0, s.lastIndexOf('/')))
			rt = m_hmRoutes.get(s.substring(0, s.lastIndexOf('/') + 1));
		return rt;
	}

	public String toJson(Object o) {
		return m_gson.toJson(o);
	}

	String errorJson(int iCode, String sHuman) {
		return toJson(Req.obj("error", Req.obj("code", iCode, "human", sHuman)));
	}

	void dispatch(HttpExchange ex) {
		try {
			Req r;
			try {
				r = new Req(this, ex);
			} catch (Exception e) {
				ex.sendResponseHeaders(400, -1);
				ex.close();
				return;
			}
			try {
				Route rt = find(r.sPath);
				if (rt == null) {
					r.sendJson(404, errorJson(404, "no such endpoint"));
					return;
				}
				Object o = null;
				boolean bAuthOk = true;
				synchronized (state) {
					if (rt.bAuth) {
						State.Account a = r.sUser == null ? null : state.account(r.sUser);
						bAuthOk = a != null && a.sPin.equals(r.sPassword);
						r.oAccount = bAuthOk ? a : null;
					}
					if (bAuthOk)
						o = rt.oHandler.handle(r);
				}
				if (!bAuthOk)
					r.sendJson(401, errorJson(401, "bad or missing credentials"));
				else if (o instanceof Req.Raw)
					r.send(((Req.Raw) o).iStatus, ((Req.Raw) o).sType, ((Req.Raw) o).abBody);
				else
					r.sendJson(200, toJson(Req.obj("success", o)));
			} catch (Req.Fail f) {
				r.sendJson(200, errorJson(f.iCode, f.getMessage()));
			} catch (Exception e) {
				r.sendJson(500, errorJson(500, "server error: " + e));
			}
		} catch (IOException e) {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- own routes

	void registerOwnRoutes() {
		// app-config document, no envelope; the client drops the query
		route("/appconfigs/", false, r -> new Req.Raw(200, "application/json; charset=utf-8",
				toJson(Req.obj("version", Req.obj("minVer", state.sMinVer, "supVer", state.sSupVer, "newVer", state.sNewVer),
						"helpUrl", Req.obj("defVer", Req.obj("defLang", r.baseUrl() + "/help")),
						"sites", new ArrayList<>())).getBytes(StandardCharsets.UTF_8)));
		route("/help", false, r -> page("Help", "<h1>Visual voicemail help</h1>"
				+ "<p>Your messages appear in the inbox; tap one to play it. Greetings and e-mail delivery are under Settings.</p>"));
		// the provider's web site: the privacy policy (the app names it under a placeholder host) and the portal
		route("/privacy", false, r -> page("Privacy policy", "<h1>Privacy policy</h1><p>We keep your voicemail, greetings and "
				+ "settings only to give you the service. We share nothing with others, except where the law requires it.</p>"
				+ "<p>Cancel the service and your data is deleted.</p>"));
		route("/cgi-bin/login", false, this::portal);
		route("/media/", false, this::media);
		route("/s/", false, r -> {
			State.Share sh = state.hmShares.get(r.tail("/s/"));
			State.Account a = sh == null ? null : state.account(sh.sOwner);
			State.Message m = a == null ? null : a.message(sh.sMsgId);
			State.Blob b = m == null ? null : state.hmMedia.get(m.sMediaToken);
			if (b == null)
				return new Req.Raw(404, "application/json; charset=utf-8", errorJson(404, "no such share").getBytes(StandardCharsets.UTF_8));
			return new Req.Raw(200, b.sType, b.abData);
		});
		// the push channel: a device stand-in polls it and hands each push to the app
		route("/_push/poll", false, r -> {
			List<Map<String, String>> al = state.hmPushQueues.remove(r.need("regid"));
			return al == null ? new ArrayList<>() : al;
		});
	}

	static Req.Raw page(String sTitle, String sBody) {
		return new Req.Raw(200, "text/html; charset=utf-8", ("<html><head><title>" + sTitle + "</title></head><body>" + sBody + "</body></html>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/** The web portal's login (a form post): the account's page with its offer, or an error page. */
	Object portal(Req r) {
		State.Account a = state.account(r.param("login", ""));
		if (a == null || !a.sPin.equals(r.param("passwd")))
			return page("Login", "<h1>Login failed</h1><p>" + r.param("badpasswd", "Incorrect password").replace("<", "&lt;")
					+ "</p><a href=\"javascript:AndroidApp.closeWebViewActivity(0)\">Close</a>");
		long lNow = State.now();
		String sWs = r.param("ws", ""), sOffer = sWs.equals("buy") ? "Buy" : sWs.equals("update") ? "Update" : null;
		return page("Your account", "<h1>Your voicemail account</h1><p>Number: " + a.sNumber + "</p><p>Account: " + a.accountState(lNow)
				+ (a.alHas.contains("paid") ? ", paid" : ", unpaid") + (a.trialInForce(lNow) ? ", " + a.daysLeft(lNow) + " days of trial left" : "")
				+ "</p>" + (sOffer == null ? "" : "<p>Offer: " + (sOffer.equals("Buy") ? "the paid service" : "update your paid service")
						+ "</p><button onclick=\"AndroidApp.acceptOffer(0)\">" + sOffer + "</button>")
				+ "<button onclick=\"AndroidApp.closeWebViewActivity(0)\">Close</button>");
	}

	/** /media/<token> serves a blob; /media/t/<token>?w=&h= draws a thumbnail of a video message. */
	Object media(Req r) throws IOException {
		String sTail = r.tail("/media/");
		boolean bThumb = sTail.startsWith("t/");
		State.Blob b = state.hmMedia.get(bThumb ? sTail.substring(2) : sTail);
		if (b == null)
			return new Req.Raw(404, "application/json; charset=utf-8", errorJson(404, "no such media").getBytes(StandardCharsets.UTF_8));
		if (!bThumb)
			return new Req.Raw(200, b.sType, b.abData);
		int iW = size(r.param("w"), 160), iH = size(r.param("h"), 96);
		BufferedImage img = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x33, 0x55, 0x77));
		g.fillRect(0, 0, iW, iH);
		g.setColor(Color.WHITE);
		g.fillPolygon(new int[] { iW * 2 / 5, iW * 2 / 5, iW * 3 / 5 }, new int[] { iH / 3, iH * 2 / 3, iH / 2 }, 3);
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return new Req.Raw(200, "image/png", bos.toByteArray());
	}

	static int size(String s, int iDef) {
		try {
			return Math.max(1, Math.min(2000, Integer.parseInt(s)));
		} catch (Exception e) {
			return iDef;
		}
	}

	// ---------------------------------------------------------------- console

	static final String HELP = "commands:\n"
			+ "  account <number> <pin>                                  add an account (on trial)\n"
			+ "  voicemail <to> <callerNumber> <audioFile> [text...]     a caller leaves a message\n"
			+ "  transcribe <to> <msgId> <text...>                       add or replace a transcription\n"
			+ "  accounts                                                list accounts\n"
			+ "  outbox [number]                                         SMS the server sent (PINs, codes)\n"
			+ "  caps <number> <code,code,...>                           set the account's capability codes (- for none)\n"
			+ "  logs [number]                                           the app log lines the server holds\n"
			+ "  help";

	/** One console line in, the answer out (also used in-process, e.g. by a device stand-in). */
	public synchronized String command(String sLine) {
		String[] as = sLine.trim().split("\\s+");
		String sCmd = as[0].toLowerCase();
		try {
			if (sCmd.equals("account") && as.length == 3) {
				String sNumber = State.digits(as[1]);
				if (sNumber.isEmpty() || !as[2].matches("[0-9]{4,10}"))
					return "error: number and a PIN of 4-10 digits needed";
				synchronized (state) {
					if (state.account(sNumber) != null)
						return "error: account " + sNumber + " exists";
					state.createAccount(sNumber, as[2]);
				}
				return "ok account " + sNumber;
			}
			if (sCmd.equals("voicemail") && as.length >= 4) {
				byte[] ab = Files.readAllBytes(Paths.get(as[3]));
				String sText = as.length > 4 ? sLine.trim().split("\\s+", 5)[4] : null;
				synchronized (state) {
					State.Account a = state.account(as[1]);
					if (a == null)
						return "error: no account " + as[1];
					int iPushes = pending(a);
					State.Message m = state.leaveMessage(a, as[2], "", ab, State.mediaType(as[3], ab), -1, sText);
					return "ok message " + m.sId + " duration " + m.iDuration + "s" + (pending(a) > iPushes ? ", push queued" : "");
				}
			}
			if (sCmd.equals("transcribe") && as.length >= 4) {
				synchronized (state) {
					State.Account a = state.account(as[1]);
					if (a == null)
						return "error: no account " + as[1];
					State.Message m = state.transcribe(a, as[2], sLine.trim().split("\\s+", 4)[3]);
					return m == null ? "error: no message " + as[2] : "ok transcription of " + m.sId;
				}
			}
			if (sCmd.equals("accounts")) {
				StringBuilder sb = new StringBuilder();
				synchronized (state) {
					long lNow = State.now();
					for (State.Account a : state.hmAccounts.values()) {
						int[] ai = state.counts(a);
						sb.append(a.sNumber).append(" pin=").append(a.sPin).append(" account=").append(a.accountState(lNow))
								.append(" has=").append(a.alHas).append(" daysleft=").append(a.daysLeft(lNow))
								.append(" inbox(new,unread,read)=").append(ai[0]).append(',').append(ai[1]).append(',').append(ai[2])
								.append(" regid=").append(a.sRegId).append('\n');
					}
				}
				return sb.length() == 0 ? "no accounts" : sb.toString().trim();
			}
			if (sCmd.equals("outbox")) {
				StringBuilder sb = new StringBuilder();
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
				synchronized (state) {
					for (State.Sms s : state.alOutbox)
						if (as.length < 2 || s.sTo.equals(State.digits(as[1])))
							sb.append(fmt.format(new Date(s.lTimeMs))).append(" to ").append(s.sTo).append(" from ").append(s.sFrom)
									.append(" [").append(s.sKind).append("] ").append(s.sBody).append('\n');
				}
				return sb.length() == 0 ? "outbox empty" : sb.toString().trim();
			}
			if (sCmd.equals("caps") && as.length == 3) {
				synchronized (state) {
					State.Account a = state.account(as[1]);
					if (a == null)
						return "error: no account " + as[1];
					a.alCapabilities.clear();
					if (!as[2].equals("-"))
						a.alCapabilities.addAll(List.of(as[2].split(",")));
					return "ok capabilities of " + a.sNumber + ": " + a.alCapabilities;
				}
			}
			if (sCmd.equals("logs")) {
				StringBuilder sb = new StringBuilder();
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm:ss");
				synchronized (state) {
					for (State.LogLine l : state.alLogs)
						if (as.length < 2 || State.number(as[1]).equals(State.number(l.sLogin)))
							sb.append(fmt.format(new Date(l.lTimeMs))).append(' ').append(l.sLogin).append(": ").append(l.sTxt).append('\n');
				}
				return sb.length() == 0 ? "no log lines" : sb.toString().trim();
			}
			if (sCmd.equals("help"))
				return HELP;
			return "error: unknown command or wrong arguments (try help)";
		} catch (IOException e) {
			return "error: " + e;
		}
	}

	int pending(State.Account a) {
		List<Map<String, String>> al = state.hmPushQueues.get(a.sRegId);
		return al == null ? 0 : al.size();
	}

	public static void main(String[] asArgs) throws Exception {
		StubServer s = start(asArgs.length > 0 ? Integer.parseInt(asArgs[0]) : 0);
		System.out.println(s.getBaseUrl());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String sLine;
		while ((sLine = in.readLine()) != null)
			if (!sLine.isBlank())
				System.out.println(s.command(sLine));
		// stdin closed: keep serving until the process is ended
		Thread.currentThread().join();
	}
}
