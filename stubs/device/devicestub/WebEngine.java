// Stand-in for the phone's web engine (Robolectric's WebView loads nothing): a Robolectric shadow of
// WebView, not a browser. loadUrl fetches the page (GET) and postUrl posts its body (POST); the page's
// WebViewClient then hears of it as on a phone: onPageStarted, onLoadResource, onPageFinished, or
// onReceivedError and then onPageFinished. There is no JavaScript engine: a javascript:AndroidApp.name(args)
// link or onclick calls the method the app bound with addJavascriptInterface, as the page's script would.
// Host names under .example (the app's placeholders) go to the replacement server, as a hosts entry would.
// Used by the device stand-in and by tests: @Config(shadows = WebEngine.class).
package devicestub;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(WebView.class)
public class WebEngine extends ShadowWebView {
	static final Pattern CONTROL = Pattern.compile("(?is)<(a|button)\\b([^>]*)>(.*?)</\\1\\s*>|<input\\b([^>]*)>");
	static final Pattern ATTR = Pattern.compile("(?s)([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
	static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\s*\\(([^)]*)\\)");

	/** The replacement server's base URL, where host names under .example resolve; null: they resolve nowhere. */
	public static String s_sExampleHosts;

	@RealObject
	WebView m_wv;
	String m_sHtml = "";
	String m_sPageUrl;

	@Implementation
	@Override
	protected void loadUrl(String sUrl) {
		if (sUrl.startsWith("javascript:")) {
			script(sUrl.substring("javascript:".length()));
			return;
		}
		super.loadUrl(sUrl);
		load(sUrl, null);
	}

	@Implementation
	protected void postUrl(String sUrl, byte[] abBody) {
		super.loadUrl(sUrl);
		load(sUrl, abBody);
	}

	/** Fetches the page after the caller's turn on the main thread, then tells the page's client. */
	void load(String sUrl, byte[] abPost) {
		new Handler(Looper.getMainLooper()).post(() -> {
			WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
			client.onPageStarted(m_wv, sUrl, null);
			m_sPageUrl = sUrl;
			try {
				m_sHtml = fetch(sUrl, abPost);
				client.onLoadResource(m_wv, sUrl);
			} catch (IOException | IllegalArgumentException e) {
				m_sHtml = "";
				client.onReceivedError(m_wv, WebViewClient.ERROR_CONNECT, String.valueOf(e), sUrl);
			}
			client.onPageFinished(m_wv, sUrl);
		});
	}

	static String fetch(String sUrl, byte[] abPost) throws IOException {
		URI u = URI.create(sUrl);
		if (u.getHost() != null && u.getHost().endsWith(".example")) {
			if (s_sExampleHosts == null) throw new IOException("unknown host " + u.getHost());
			u = URI.create(s_sExampleHosts + u.getRawPath() + (u.getRawQuery() == null ? "" : "?" + u.getRawQuery()));
		}
		HttpURLConnection con = (HttpURLConnection) u.toURL().openConnection();
		if (abPost != null) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream os = con.getOutputStream()) {
				os.write(abPost);
			}
		}
		try (InputStream in = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's text without its tags, a line per block. */
	public String text() {
		String s = m_sHtml.replaceAll("(?is)<(script|style|title)\\b.*?</\\1\\s*>", "")
				.replaceAll("(?i)<(br|/p|/h\\d|/div|/li|/tr|/button)\\b[^>]*>", "\n").replaceAll("(?s)<[^>]*>", "");
		return unescape(s).replaceAll("[ \\t\\x0B\\f\\r]+", " ").replaceAll(" *\\n[\\s]*", "\n").trim();
	}

	/** The page's links and buttons: {"link" or "button", its text, what it does (a URL, or javascript:script)}. */
	public List<String[]> controls() {
		List<String[]> al = new ArrayList<>();
		Matcher m = CONTROL.matcher(m_sHtml);
		while (m.find()) {
			String sAttrs = m.group(2) != null ? m.group(2) : m.group(4);
			String sText = m.group(3) != null ? unescape(m.group(3).replaceAll("(?s)<[^>]*>", "")).trim() : attr(sAttrs, "value");
			String sDo = attr(sAttrs, "onclick") != null ? "javascript:" + attr(sAttrs, "onclick") : attr(sAttrs, "href");
			if (sText != null && sDo != null)
				al.add(new String[] { "a".equalsIgnoreCase(m.group(1)) ? "link" : "button", sText.replaceAll("\\s+", " "), sDo });
		}
		return al;
	}

	/** A tap on the page's link or button showing sText: its script runs, or its URL loads as a navigation. */
	public void tap(String sText) {
		for (String[] as : controls()) {
			if (!as[1].equalsIgnoreCase(sText.trim())) continue;
			if (as[2].startsWith("javascript:")) {
				script(as[2].substring("javascript:".length()));
				return;
			}
			String sUrl = m_sPageUrl == null ? as[2] : URI.create(m_sPageUrl).resolve(as[2]).toString();
			WebViewClient client = getWebViewClient();
			if (client == null || !client.shouldOverrideUrlLoading(m_wv, sUrl)) m_wv.loadUrl(sUrl);
			return;
		}
		throw new IllegalArgumentException("no link or button \"" + sText + "\" on the page");
	}

	/** Each name.method(args) of the script whose name the app bound: the method runs on the bridge's thread. */
	void script(String sScript) {
		Matcher m = CALL.matcher(sScript);
		while (m.find()) {
			Object o = getJavascriptInterface(m.group(1));
			if (o == null) continue;
			String[] asArgs = m.group(3).trim().isEmpty() ? new String[0] : m.group(3).split("\\s*,\\s*");
			for (Method meth : o.getClass().getMethods()) {
				if (!meth.getName().equals(m.group(2)) || meth.getParameterCount() != asArgs.length
						|| !meth.isAnnotationPresent(JavascriptInterface.class)) continue;
				Object[] aoArgs = new Object[asArgs.length];
				for (int i = 0; i < asArgs.length; i++) {
					String s = asArgs[i].trim().replaceAll("^['\"]|['\"]$", "");
					Class<?> c = meth.getParameterTypes()[i];
					aoArgs[i] = c == int.class ? Integer.valueOf(s) : c == long.class ? Long.valueOf(s) : c == boolean.class ? Boolean.valueOf(s)
							: c == double.class ? Double.valueOf(s) : s;
				}
				AtomicReference<Throwable> err = new AtomicReference<>();
				Thread t = new Thread(() -> {
					try {
						meth.setAccessible(true);
						meth.invoke(o, aoArgs);
					} catch (ReflectiveOperationException e) {
						err.set(e.getCause() != null ? e.getCause() : e);
					}
				}, "JavaBridge");
				t.start();
				try {
					t.join();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				if (err.get() != null) throw new IllegalStateException("the page's call " + m.group() + " failed", err.get());
				break;
			}
		}
	}

	static String attr(String sAttrs, String sName) {
		Matcher m = ATTR.matcher(sAttrs);
		while (m.find())
			if (m.group(1).equalsIgnoreCase(sName))
				return unescape(m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
		return null;
	}

	static String unescape(String s) {
		return s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&amp;", "&");
	}
}
