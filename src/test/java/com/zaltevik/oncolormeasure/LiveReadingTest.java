/*
 * Tests of live reading. A frame of a known colour gives the matching RGB, HSV and name at the
 * focus point and is drawn in the overlay's colour block, and the nearest named colour is chosen.
 * The preview size is picked from the camera's supported list, stored and reused on the next
 * start. A camera that can't be opened shows a toast and turns off the rating prompt. assertColor
 * and supportPreviewSizes are shared with the other test classes.
 */
package com.zaltevik.oncolormeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.View;

import com.zaltevik.oncolormeasure.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiveReadingTest {

	/**
	 * Compares each 8-bit channel of an 0xRRGGBB value with a tolerance of 3; 0x4169E1, for
	 * example, gives 65, 105 and 225.
	 */
	static void assertColor(int expected, ONColorMeasureActivity activity) {
		assertEquals(expected >> 16 & 0xFF, activity.red, 3);
		assertEquals(expected >> 8 & 0xFF, activity.green, 3);
		assertEquals(expected & 0xFF, activity.blue, 3);
	}

	/**
	 * Takes width/height pairs; initSupportedPreviewSizes starts a fresh list, so each call
	 * replaces the sizes rather than adding to them.
	 */
	static void supportPreviewSizes(int... sizes) {
		ShadowCamera.ShadowParameters parameters = shadowOf(Camera.open().getParameters());
		parameters.initSupportedPreviewSizes();
		for (int i = 0; i < sizes.length; i += 2) {
			parameters.addSupportedPreviewSize(sizes[i], sizes[i + 1]);
		}
	}

	@Test
	public void liveFrameIsReadAtTheFocusPointAndDrawn() throws Exception {
		supportPreviewSizes(320, 240, 640, 480);
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.showScene(activity, 0xFF4169E1, 10);

		assertColor(0x4169E1, activity);
		// For 0x4169E1 the max is 225 (blue) and the min is 65, so saturation is (225 − 65) / 225
		// ≈ 0.71. Hue is 60 × (4 + (65 − 105) / 160) = 225°.
		assertEquals(225, activity.hue, 2);
		assertEquals(0.71f, activity.saturation, 0.02f);
		assertEquals("RoyalBlue", activity.colorName);
		// The colour block at the pane's left shows the reading.
		View content = activity.findViewById(android.R.id.content);
		Bitmap screen = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(screen));
		// (40, 440) lies in the colour block.
		assertColor(screen.getPixel(40, 440), activity);
	}

	@Test
	public void nearestNamedColourWins() {
		ONColorMeasureActivity activity = Phone.startApp();
		assertEquals("Black", activity.colorName);
		assertEquals("Red", activity.getBestMatchingColorName(0xFFF00A0A));
		assertEquals("Gold", activity.getBestMatchingColorName(0xFFFFD805));
	}

	@Test
	public void previewSizeIsTheSmallestOfTheScreensRatioThatCoversIt() {
		// The 640x480 screen is 4:3; 1280x960 and 800x600 are the 4:3 sizes that cover it, and
		// 800x600 is the smaller. 1920x1080 has another ratio and 320x240 is too small.
		supportPreviewSizes(1920, 1080, 1280, 960, 320, 240, 800, 600);
		ONColorMeasureActivity activity = Phone.startApp();
		assertEquals(800, activity.previewSizeWidth);
		assertEquals(600, activity.previewSizeHeight);
		assertEquals(800, Phone.camera(activity).getParameters().getPreviewSize().width);

		// None covers the screen at its ratio: the nearest ratio among sizes near its pixel count.
		supportPreviewSizes(1280, 720, 600, 600, 400, 300, 800, 640);
		CameraSurfaceView view = (CameraSurfaceView) Phone.cameraView(activity);
		// getBestPreviewSize reads previewSizeList, so the new sizes are put there first.
		activity.previewSizeList = Phone.camera(activity).getParameters().getSupportedPreviewSizes();
		// 800x640 wins, although 400x300 has the exact 4:3 ratio.
		assertEquals(640, view.getBestPreviewSize().height);
	}

	@Test
	public void previewSizeIsStoredAndReused() {
		supportPreviewSizes(320, 240, 640, 480);
		Phone.startApp();
		assertEquals(640, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("PreviewSizeWidth", 0));

		// Although 1280x960 would now fit, the stored 640x480 is kept.
		supportPreviewSizes(320, 240, 1280, 960);
		ONColorMeasureActivity second = Phone.startApp();
		assertEquals(640, second.previewSizeWidth);
		assertEquals(480, Phone.camera(second).getParameters().getPreviewSize().height);
	}

	@Implements(Camera.class)
	public static class BrokenCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			// Every open throws, so the activity never gets a camera.
			throw new RuntimeException("camera in use");
		}
	}

	@Test
	@Config(shadows = BrokenCamera.class)
	public void cameraFailureToastsAndStopsTheRatingPopup() {
		ONColorMeasureActivity activity = Phone.startApp();
		assertEquals(activity.getString(R.string.fail_to_connect_to_camera),
				ShadowToast.getTextOfLatestToast());
		assertFalse(activity.cameraOn);
		// A failed camera also sets NEVER_RATING_PREF.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean(ONColorMeasureActivity.NEVER_RATING_PREF, false));
	}
}
