/*
 * Follows where the splash screen sends the user. A fresh install goes to the privacy policy
 * confirmation, agreeing leads to login, and later launches skip the policy. nextAfterSplash
 * advances the main looper two seconds past the splash delay, asserts the splash finished and
 * returns the intent it started.
 */
package com.norrolor.android.cimvvm.ui.screen;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norrolor.android.cimvvm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupRoutingTest {

	private static Intent nextAfterSplash() {
		Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		// Two seconds of simulated time runs the splash's delayed start; a longer splash delay
		// would make these tests see no started activity.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(startup.isFinishing());
		return shadowOf(startup).getNextStartedActivity();
	}

	@Test
	public void freshInstallAsksForThePolicyAndAgreeingLeadsToLoginFromThenOn() {
		Intent next = nextAfterSplash();
		assertEquals(PrivacyPolicyConfirmationActivity.class.getName(), next.getComponent().getClassName());

		Activity policy = Robolectric.buildActivity(PrivacyPolicyConfirmationActivity.class, next).setup().get();
		assertTrue(((TextView) policy.findViewById(R.id.tv_privacyPolicyAgreement)).getText().toString().contains("Privacy Policy"));
		policy.findViewById(R.id.agreeButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(policy).getNextStartedActivity().getComponent().getClassName());

		// The splash runs again in the same test and sees the agreement stored by the tap above,
		// so it goes straight to login.
		assertEquals(LoginActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashBeforeItsDelayOpensNothingAfter() {
		ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
		// The splash is destroyed before its delay passes; idling afterwards must start nothing,
		// so the delayed start has to be cancelled on the way down.
		startup.pause().stop().destroy();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertNull(shadowOf(startup.get()).getNextStartedActivity());
	}
}
