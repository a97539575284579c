package com.norrolor.android.cimvvm;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.norrolor.android.cimvvm.util.ApplicationConfigurations;
import com.norrolor.api.ApiConfig;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server in-process and points the app at it by its settings, as a person
 * would; gives the device a phone number. Robolectric keeps static state from test to test, so
 * ApiConfig is read again for this test's Application.
 */
public final class TestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static StubServer startServer() {
		ApiConfig.init(app(), true);
		StubServer server;
		try {
			server = StubServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		ApiConfig.overrideRestUrl(server.getBaseUrl());
		ApplicationConfigurations.overrideAppConfigsUri(app(), server.getBaseUrl() + "/appconfigs/cimvvm.json");
		return server;
	}

	public static void setDeviceNumber(String sNumber) {
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(sNumber);
	}
}
