/*
 * Robolectric tests of the main screen's side buttons and its start counter. The flash button
 * switches the camera's torch mode only in live camera mode, and a shadow camera that rejects
 * torch mode checks the failure toast. A tap off the marker requests autofocus only when the
 * feature exists and the camera is on, and the menu button opens three items that each start their
 * screen. The rating activity starts on the fifth start until the never flag is set. Taps go
 * through the Phone helper at screen coordinates.
 */
package com.zaltevik.oncolormeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.zaltevik.oncolormeasure.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashFocusMenuTest {

	/**
	 * Pops the next activity the application was asked to start and returns its class name; with
	 * none started, getComponent is called on null.
	 */
	static String nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent()
				.getClassName();
	}

	@Test
	public void flashButtonSwitchesTheTorchInLiveCameraOnly() {
		ONColorMeasureActivity activity = Phone.startApp();
		// (596, 217) is where the flash button is hit.
		Phone.tap(activity, 596, 217);
		assertTrue(activity.cameraFlashOn);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH,
				Phone.camera(activity).getParameters().getFlashMode());
		Phone.tap(activity, 596, 217);
		assertFalse(activity.cameraFlashOn);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF,
				Phone.camera(activity).getParameters().getFlashMode());

		// In Image File mode the same tap leaves the flash off.
		activity.mode = "Image File";
		Phone.tap(activity, 596, 217);
		assertFalse(activity.cameraFlashOn);
	}

	/** A camera whose parameters reject torch mode, as a phone without a torch does. */
	@Implements(Camera.class)
	public static class TorchlessCamera extends ShadowCamera {
		@Implementation
		protected void setParameters(Camera.Parameters parameters) {
			// Only torch mode is refused; every other parameter change goes through, so the
			// preview keeps running.
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				throw new RuntimeException("setParameters failed");
			}
			super.setParameters(parameters);
		}
	}

	@Test
	@Config(shadows = TorchlessCamera.class)
	public void rejectedTorchSaysSoAndKeepsThePreviewRunning() {
		ONColorMeasureActivity activity = Phone.startApp();
		// setParameters throws for torch mode, and the activity shows the toast instead of
		// crashing, with the flag left false.
		Phone.tap(activity, 596, 217);
		assertFalse(activity.cameraFlashOn);
		assertEquals(activity.getString(R.string.fail_to_switch_on_flash_light), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(Phone.camera(activity)).isPreviewing());
	}

	@Test
	public void tapAwayFocusesOnlyWithAutoFocusAndTheCameraOn() {
		ONColorMeasureActivity activity = Phone.startApp();
		// (320, 260) lies on the marker near the screen centre, so the tap is taken as a drag.
		Phone.tap(activity, 320, 260);
		assertFalse("a tap on the marker starts a drag", shadowOf(Phone.camera(activity)).hasRequestedAutoFocus());
		Phone.tap(activity, 100, 100);
		assertTrue(shadowOf(Phone.camera(activity)).hasRequestedAutoFocus());

		// Cancelling clears the shadow's record of the request, so the later asserts see only new
		// requests.
		Phone.camera(activity).cancelAutoFocus();
		activity.autoFocus = false;
		Phone.tap(activity, 100, 100);
		assertFalse(shadowOf(Phone.camera(activity)).hasRequestedAutoFocus());
		activity.autoFocus = true;
		activity.cameraOn = false;
		Phone.tap(activity, 100, 100);
		assertFalse(shadowOf(Phone.camera(activity)).hasRequestedAutoFocus());
	}

	@Test
	public void menuButtonOpensTheMenuWhoseItemsStartTheirScreens() {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.tap(activity, 597, 304);
		// The settings, user guide and recommended items.
		assertEquals(3, shadowOf(activity).getOptionsMenu().size());

		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(ONColorPreferenceActivity.class.getName(), nextStarted());
		shadowOf(activity).clickMenuItem(R.id.menu_user_guide);
		assertEquals(UserGuideActivity.class.getName(), nextStarted());
		shadowOf(activity).clickMenuItem(R.id.menu_recommended);
		assertEquals(RecommendedActivity.class.getName(), nextStarted());
	}

	@Test
	public void ratingPopupComesOnEveryFifthStartUntilNever() {
		// Each setup() runs onCreate once, raising StartCount from 1 to 4 with no activity
		// started.
		for (int start = 1; start <= 4; start++) {
			Robolectric.buildActivity(ONColorMeasureActivity.class).setup();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Robolectric.buildActivity(ONColorMeasureActivity.class).setup();
		assertEquals(RatingActivity.class.getName(), nextStarted());

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// With the flag set, the counter keeps rising, but starts 6 to 10, including the tenth,
		// launch nothing.
		pref.edit().putBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, true).commit();
		for (int start = 6; start <= 10; start++) {
			Robolectric.buildActivity(ONColorMeasureActivity.class).setup();
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
