/*
 * Tests of the overlay's focus marker and the lock button. Dragging moves the marker and clamps it
 * inside the screen, a lifted finger ends the drag, and while locked the marker resamples
 * lockImage. The lock tap freezes a frame scaled to the screen that later scenes leave unchanged,
 * and a second tap goes back to live reading. In Image File mode the same tap leaves locking
 * false.
 */
package com.zaltevik.oncolormeasure;

import static com.zaltevik.oncolormeasure.LiveReadingTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import com.zaltevik.oncolormeasure.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FocusAndLockTest {

	/** A screen-sized picture, red on its left half and blue on its right. */
	static Bitmap twoHalves() {
		// 640x480 matches the screen, so each pixel lines up with one focus point.
		Bitmap image = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		image.eraseColor(0xFF0000FF);
		Canvas canvas = new Canvas(image);
		// Blue fills the whole image first, then the clip limits the red to x < 320.
		canvas.clipRect(0, 0, 320, 480);
		canvas.drawColor(0xFFFF0000);
		return image;
	}

	@Test
	public void markerFollowsTheFingerWithinTheScreenAndResamplesWhenLocked() {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.touch(activity, MotionEvent.ACTION_DOWN, 320, 240);
		Phone.touch(activity, MotionEvent.ACTION_MOVE, 300, 250);
		assertEquals(new Point(300, 250), activity.getFocusPoint());
		// A move far off the screen is clamped to (2, 478), two pixels inside the left and bottom
		// edges.
		Phone.touch(activity, MotionEvent.ACTION_MOVE, -900, 900);
		assertEquals(new Point(2, 478), activity.getFocusPoint());
		Phone.touch(activity, MotionEvent.ACTION_UP, -900, 900);
		// Once the finger is lifted, a move shifts nothing.
		Phone.touch(activity, MotionEvent.ACTION_MOVE, 100, 100);
		assertEquals(new Point(2, 478), activity.getFocusPoint());

		// With a prepared image and locking on, the marker samples the image instead of the
		// camera.
		activity.lockImage = twoHalves();
		activity.locking = true;
		// A touch-down on the marker's current spot starts a new drag; (500, 300) lies in the blue
		// half.
		Phone.touch(activity, MotionEvent.ACTION_DOWN, 2, 478);
		Phone.touch(activity, MotionEvent.ACTION_MOVE, 500, 300);
		assertColor(0x0000FF, activity);
		assertEquals("Blue", activity.colorName);
	}

	@Test
	public void lockFreezesTheFrameAtScreenSizeAndUnlockGoesLive() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.showScene(activity, 0xFF008080, 5);
		// (520, 440) hits the lock button.
		Phone.tap(activity, 520, 440);
		assertTrue(activity.locking);
		assertEquals(640, activity.lockImage.getWidth());
		assertEquals(480, activity.lockImage.getHeight());
		int frozen = activity.lockImage.getPixel(320, 240);
		// The green channel of the frozen centre pixel, within 3 of 0x80.
		assertEquals(0x80, frozen >> 8 & 0xFF, 3);
		// A new red scene must not change a locked reading.
		Phone.showScene(activity, 0xFFFF0000, 20);
		assertColor(0x008080, activity);

		Phone.tap(activity, 520, 440);
		assertFalse(activity.locking);
		Phone.showScene(activity, 0xFFFF0000, 20);
		assertColor(0xFF0000, activity);

		activity.mode = "Image File";
		Phone.tap(activity, 520, 440);
		assertFalse(activity.locking);
	}
}
