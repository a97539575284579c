/*
 * Checks the information screen. Its version line and its help row depend on the app configs. The
 * first test fetches those configs from the replacement server before opening the screen, and the
 * second test never fetches them. Tapping help opens a dialog whose web view is backed by the
 * WebEngine shadow, so the test can read the URL loaded and the page text the server returned.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;
import com.norrolor.android.cimvvm.model.CimVvmRequest;
import com.norrolor.utils.AndroidUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import devicestub.WebEngine;
import stubserver.StubServer;

import static com.norrolor.android.cimvvm.TestSupport.app;
import static com.norrolor.android.cimvvm.ui.screen.ScreenTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebEngine.class)
public class InformationActivityTest {

	private StubServer m_server;

	@Before
	public void setUp() {
		m_server = ScreenTestSupport.startServer();
	}

	@After
	public void tearDown() {
		m_server.stop();
	}

	@Test
	public void showsTheVersionAndTheHelpPageTheAppConfigsName() {
		// Fetching first stores the app configs that name a help page; without this step the help
		// row stays hidden, as the second test shows.
		assertNotNull(CimVvmRequest.getAppConfigs(app()));
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();

		String sVersion = ((TextView) info.findViewById(R.id.version_txt)).getText().toString();
		// The version text may carry more after the version name, so only its start is compared.
		assertTrue(sVersion, sVersion.startsWith(AndroidUtils.getAppVersionName(app())));
		View vHelp = info.findViewById(R.id.help_layout);
		assertEquals(View.VISIBLE, vHelp.getVisibility());

		vHelp.performClick();
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(info.getString(R.string.info_view_help), shadowOf(dialog).getTitle().toString());
		WebEngine page = Shadow.extract(dialog.findViewById(R.id.webview));
		// The help page is the server's /help, loaded into the dialog's web view.
		assertEquals(m_server.getBaseUrl() + "/help", page.getLastLoadedUrl());
		assertTrue(page.text(), page.text().startsWith("Visual voicemail help"));
		// The spinner is hidden once the page has loaded.
		assertEquals(View.GONE, dialog.findViewById(R.id.progress_spinner).getVisibility());
	}

	@Test
	public void withoutAHelpPageInTheAppConfigsTheHelpRowIsHidden() {
		// This test fetches no app configs, so the screen has no help page to offer.
		InformationActivity info = Robolectric.buildActivity(InformationActivity.class).setup().get();

		assertEquals(View.GONE, info.findViewById(R.id.help_layout).getVisibility());
	}
}
