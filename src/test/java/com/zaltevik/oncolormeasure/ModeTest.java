/*
 * Tests of the mode chooser. Picking Image File starts the system picker, and a returned picture
 * is measured at the screen centre with the camera stopped and the reading locked. Choosing Live
 * Camera unlocks and reads new frames again, and cancelling the dialog only resets its button
 * flag.
 */
package com.zaltevik.oncolormeasure;

import static com.zaltevik.oncolormeasure.LiveReadingTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Looper;

import com.zaltevik.oncolormeasure.stubs.Phone;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ModeTest {

	static void chooseMode(ONColorMeasureActivity activity, int item) {
		// (596, 40) is the mode button; idling the main looper runs the dismiss listener that
		// clears modeSelectionOn.
		Phone.tap(activity, 596, 40);
		assertTrue(activity.modeSelectionOn);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.modeSelectionOn);
	}

	@Test
	public void imageFileIsMeasuredAndLiveCameraReadsAgain() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.showScene(activity, 0xFFFF0000, 5);

		chooseMode(activity, 1);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xFF808000);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encoded as PNG, which is lossless, so decoding gives back the exact olive.
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The shadow content resolver hands these bytes to openInputStream for this URI.
		shadowOf(activity.getContentResolver()).registerInputStream(uri,
				new ByteArrayInputStream(png.toByteArray()));
		// Delivers the picker's answer as the result of the IMAGE_FILE_CODE request with
		// RESULT_OK.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

		assertEquals("Image File", activity.mode);
		assertTrue(activity.locking);
		assertFalse(activity.cameraOn);
		// The centre of the 640x480 screen.
		assertEquals(new Point(320, 240), activity.getFocusPoint());
		assertColor(0x808000, activity);
		assertEquals("Olive", activity.colorName);

		chooseMode(activity, 0);
		assertEquals("Live Camera", activity.mode);
		assertFalse(activity.locking);
		assertTrue(activity.cameraOn);
		Phone.showScene(activity, 0xFF0000FF, 20);
		assertColor(0x0000FF, activity);

		// Closing the dialog without a choice changes nothing but the button.
		Phone.tap(activity, 596, 40);
		// Cancelling still dismisses the dialog, so the listener runs once the looper idles.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.modeSelectionOn);
		assertEquals("Live Camera", activity.mode);
	}
}
