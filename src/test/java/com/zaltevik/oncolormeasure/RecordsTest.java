/*
 * Tests of how grabbed readings become record folders under ON-ColorMeasure on external storage
 * and how RecordsActivity lists them. A grab before the first frame saves nothing, and each later
 * grab writes six files into the next N_record folder. The list shows the newest record first with
 * RGB, HSV and name text. A record with a missing file or an empty file is left out, and storage
 * that can't be listed gives an empty list. Deleting asks first and only Yes removes the folder
 * and its row, and picking a row reopens its image at its saved point in Image File mode.
 */
package com.zaltevik.oncolormeasure;

import static com.zaltevik.oncolormeasure.LiveReadingTest.assertColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltevik.oncolormeasure.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	static File record(String name) {
		// An empty name gives the records folder itself.
		return new File(Environment.getExternalStorageDirectory(), "ON-ColorMeasure/" + name);
	}

	static ListView list(RecordsActivity records) {
		return records.findViewById(R.id.app_list);
	}

	@Test
	public void grabSavesRecordsThatTheListShowsNewestFirst() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		// (600, 440) hits the grab button; with no frozen frame yet, no folder appears.
		Phone.tap(activity, 600, 440);
		assertFalse("nothing to save before the first frame", record("1_record").exists());
		Phone.showScene(activity, 0xFFFFA500, 5);
		Phone.tap(activity, 600, 440);
		for (String file : new String[] {"color_value.txt", "color_name.txt", "point_x.txt",
				"point_y.txt", "ScreenImage.jpg", "ThumbImage.jpg"}) {
			assertTrue(file, new File(record("1_record"), file).exists());
		}
		Phone.showScene(activity, 0xFF0000FF, 20);
		Phone.tap(activity, 600, 440);

		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		// Two grabs, two folders.
		assertEquals(2, list(records).getAdapter().getCount());
		// Row 0 is the newest, the blue grab, so it matches the activity's current reading.
		View row = list(records).getAdapter().getView(0, null, list(records));
		assertEquals("RGB:(" + activity.red + "," + activity.green + "," + activity.blue + ")",
				((TextView) row.findViewById(R.id.tv_rgb)).getText().toString());
		// Hue in whole degrees, and saturation and value as truncated percentages.
		assertEquals("HSV:(" + (int) activity.hue + "\u00b0," + (int) (activity.saturation * 100) + "%,"
				+ (int) (activity.value * 100) + "%)", ((TextView) row.findViewById(R.id.tv_hsv)).getText().toString());
		// The name text ends with four spaces and then the name.
		assertTrue(((TextView) row.findViewById(R.id.tv_color_name)).getText().toString().endsWith("    Blue"));
	}

	@Test
	public void brokenRecordsAndUnmountedStorageListWithoutCrashing() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.showScene(activity, 0xFFFFA500, 5);
		for (int grab = 1; grab <= 3; grab++) {
			Phone.tap(activity, 600, 440);
		}
		// 1_record loses a file and 2_record gets an empty colour file, which leaves only 3_record
		// listable.
		assertTrue(new File(record("1_record"), "point_x.txt").delete());
		new FileOutputStream(new File(record("2_record"), "color_value.txt")).close();
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		assertEquals("only the whole record is listed", 1, list(records).getAdapter().getCount());

		for (File folder : record("").listFiles()) {
			for (File f : folder.listFiles()) {
				f.delete();
			}
			folder.delete();
		}
		assertTrue(record("").delete());
		assertTrue("a file in the folder's place fails its listing, as unmounted storage does", record("").createNewFile());
		// The grab now finds listFiles returning null and writes nothing.
		Phone.tap(activity, 600, 440);
		records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
		assertEquals(0, list(records).getAdapter().getCount());
	}

	@Test
	public void deleteAsksAndYesRemovesFolderAndRow() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		Phone.showScene(activity, 0xFFFFA500, 5);
		Phone.tap(activity, 600, 440);
		Phone.tap(activity, 600, 440);
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();

		// Row 0 is 2_record; No must keep both records.
		list(records).getAdapter().getView(0, null, list(records)).findViewById(R.id.iv_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list(records).getAdapter().getCount());
		assertTrue(record("2_record").exists());

		list(records).getAdapter().getView(0, null, list(records)).findViewById(R.id.iv_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(records.getString(R.string.delete_record_confirmation),
				shadowOf(dialog).getMessage().toString());
		// Yes removes only the newest folder.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(records).getAdapter().getCount());
		assertFalse(record("2_record").exists());
		assertTrue(record("1_record").exists());
	}

	@Test
	public void pickedRecordOpensItsImageAtItsPoint() throws Exception {
		ONColorMeasureActivity activity = Phone.startApp();
		activity.lockImage = FocusAndLockTest.twoHalves();
		activity.locking = true;
		Phone.touch(activity, MotionEvent.ACTION_DOWN, 320, 240);
		// Moves the marker to (100, 300), in the red half of the locked picture, then grabs a
		// record there and unlocks.
		Phone.touch(activity, MotionEvent.ACTION_MOVE, 100, 300);
		Phone.touch(activity, MotionEvent.ACTION_UP, 100, 300);
		Phone.tap(activity, 600, 440);
		Phone.tap(activity, 520, 440);
		// The marker returns to the centre over a green live scene, so a red reading later can
		// only come from the record.
		Phone.touch(activity, MotionEvent.ACTION_DOWN, 100, 300);
		Phone.touch(activity, MotionEvent.ACTION_MOVE, 320, 240);
		Phone.showScene(activity, 0xFF00FF00, 5);
		assertColor(0x00FF00, activity);

		// (596, 130) is the records button, which starts RecordsActivity for a result.
		Phone.tap(activity, 596, 130);
		assertTrue(activity.openListOn);
		ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
		RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class, open.intent).setup().get();
		shadowOf(list(records)).performItemClick(0);
		// Picking a row finishes the list with its path and point, and these are handed back as
		// the RECORDS_ACTIVITY_CODE result.
		assertTrue(records.isFinishing());
		shadowOf(activity).receiveResult(open.intent, shadowOf(records).getResultCode(),
				shadowOf(records).getResultIntent());

		assertFalse(activity.openListOn);
		assertEquals("Image File", activity.mode);
		assertTrue(activity.locking);
		assertFalse(activity.cameraOn);
		// The saved point is restored, and it samples the red half of the saved image.
		assertEquals(new Point(100, 300), activity.getFocusPoint());
		assertColor(0xFF0000, activity);
	}
}
