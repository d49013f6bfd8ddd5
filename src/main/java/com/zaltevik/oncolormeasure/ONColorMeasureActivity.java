/*
 * Hosts the measuring screen: a FrameLayout stacks CameraSurfaceView under CustomView, and both
 * views read and write the public fields here. Those fields hold the RGB/HSV reading, its colour
 * name, the mode, the lock flag and image, and the button states. onCreate restores the last
 * preview size, counts starts for the rating prompt and names the initial black reading; onResume
 * reloads the update-rate and image-quality settings each time the screen returns. Locking freezes
 * a frame into lockImage at screen size, and serializeColor writes that frame and the reading into
 * a new numbered record folder. The mode dialog and onActivityResult switch between live camera
 * and Image File mode; in Image File mode openImage stops the camera and samples a picked picture
 * or a saved record at a given point.
 */
package com.zaltevik.oncolormeasure;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * The launcher: the camera preview with the CustomView over it. CameraSurfaceView and CustomView
 * read and write the reading, the mode and the button states straight from these fields.
 */
public class ONColorMeasureActivity extends Activity {
	/**
	 * Shared preference key; once it is true, onCreate no longer launches RatingActivity on any
	 * start.
	 */
	public static final String NEVER_RATING_PREF = "NeverRatingPref";
	public static final int DELETE_CONFIRMATION_DIALOG = 1;
	/**
	 * Dialog id of the mode chooser, the only id onCreateDialog builds a dialog for.
	 */
	public static final int CHANGE_MODE_CODE = 2;
	/**
	 * Request code for the records list; onActivityResult clears openListOn for it whatever the
	 * result code.
	 */
	public static final int RECORDS_ACTIVITY_CODE = 3;
	/**
	 * Request code for the system image picker opened from the mode dialog.
	 */
	private static final int IMAGE_FILE_CODE = 4;

	/**
	 * True while the reading comes from lockImage instead of live frames; openImage sets it and
	 * choosing Live Camera clears it.
	 */
	public boolean locking = false;
	/**
	 * Frozen frame scaled to the screen so it is sampled at screen coordinates; while it is null,
	 * serializeColor saves nothing.
	 */
	public Bitmap lockImage;
	/**
	 * The channels run 0-255 and start at 0, so the first colour name is the one nearest to black.
	 */
	public int red = 0;
	public int green = 0;
	public int blue = 0;
	/**
	 * Hue is in degrees, while saturation and value are fractions of 1, as RecordsTest formats
	 * them as percentages.
	 */
	public float hue = 0;
	public float saturation = 0;
	public float value = 0;
	public String colorName;
	/**
	 * Set only to "Live Camera" or "Image File" in this class.
	 */
	public String mode = "Live Camera";
	/**
	 * True while the mode dialog is up; its dismiss listener clears it and redraws the overlay.
	 */
	public boolean modeSelectionOn = false;
	/**
	 * True while the records list is open; onActivityResult clears it for RECORDS_ACTIVITY_CODE.
	 */
	public boolean openListOn = false;
	public boolean cameraFlashOn = false;
	public boolean cameraOn = false;
	public boolean autoFocus = false;
	// No ad is shown, so the focus point may move over the whole screen.
	public int adOffset = 0;
	public boolean adAppear = false;
	public List<Camera.Size> previewSizeList;
	/**
	 * Zero means no size has been stored yet; onCreate restores these and recordUsedPreviewSize
	 * saves them.
	 */
	public int previewSizeWidth = 0;
	public int previewSizeHeight = 0;
	/**
	 * Both settings are read in onResume, so a change made in settings applies when this screen
	 * returns. The defaults are "Best" and "Normal".
	 */
	public String imageQuality;
	public String updateRate;

	private SharedPreferences pref;
	private CameraSurfaceView cameraSurfaceView;
	private CustomView customView;
	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Display display = getWindowManager().getDefaultDisplay();
		// Lock images and picked pictures are scaled to exactly this size, so overlay coordinates
		// index their pixels directly.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		previewSizeWidth = pref.getInt("PreviewSizeWidth", 0);
		previewSizeHeight = pref.getInt("PreviewSizeHeight", 0);
		// Without autofocus hardware, a tap away from the marker requests no focus, as
		// FlashFocusMenuTest checks.
		autoFocus = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
		// With red, green and blue all 0 this names the colour nearest black before any frame
		// arrives.
		colorName = getBestMatchingColorName(Color.rgb(red, green, blue));

		cameraSurfaceView = new CameraSurfaceView(this);
		customView = new CustomView(this);
		FrameLayout frame = new FrameLayout(this);
		// The camera view is added first, so the overlay is drawn on top of it and gets touches
		// before it.
		frame.addView(cameraSurfaceView);
		frame.addView(customView);
		setContentView(frame);

		// Every fifth start asks for a rating, until the user has rated or said never.
		int startCount = pref.getInt("StartCount", 0) + 1;
		// The new count is stored with commit() before the check. For example, a stored 4 becomes
		// 5, and 5 % 5 == 0 launches RatingActivity unless NEVER_RATING_PREF is true.
		pref.edit().putInt("StartCount", startCount).commit();
		if (startCount % 5 == 0 && !pref.getBoolean(NEVER_RATING_PREF, false)) {
			startActivity(new Intent(this, RatingActivity.class));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateRate = pref.getString("UpdateRatePref", "Normal");
		imageQuality = pref.getString("ImageQualityPref", "Best");
	}

	public Point getFocusPoint() {
		// Returns CustomView's own Point, not a copy, so openImage's set(x, y) moves the marker
		// itself.
		return customView.focusPoint;
	}

	public void updateCustomView() {
		// Only schedules a redraw; callers change the shared fields before calling it.
		customView.invalidate();
	}

	/**
	 * The CSS colour whose RGB values lie nearest to the given colour.
	 */
	public String getBestMatchingColorName(int color) {
		// names and values are parallel resource arrays matched by index.
		String[] names = getResources().getStringArray(R.array.color_names);
		int[] values = getResources().getIntArray(R.array.color_values);
		int best = 0;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < values.length; i++) {
			int dr = Color.red(values[i]) - Color.red(color);
			int dg = Color.green(values[i]) - Color.green(color);
			int db = Color.blue(values[i]) - Color.blue(color);
			// Squared distance in RGB; even the largest case, 3 × 255² = 195075, fits in an int.
			// Channel differences of 15, 10 and 10 give 225 + 100 + 100 = 425.
			int distance = dr * dr + dg * dg + db * db;
			// Strict less-than keeps the earliest entry when two distances tie.
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return names[best];
	}

	public void recordUsedPreviewSize() {
		// Stores the chosen size so the next onCreate starts with it, as LiveReadingTest checks.
		pref.edit().putInt("PreviewSizeWidth", previewSizeWidth)
				.putInt("PreviewSizeHeight", previewSizeHeight).commit();
	}

	public void disableRatingPopupInFuture() {
		pref.edit().putBoolean(NEVER_RATING_PREF, true).commit();
	}

	/**
	 * Freezes the last camera frame, stretched to the screen so that CustomView samples it at
	 * screen coordinates.
	 */
	public void updateLockImage() {
		cameraSurfaceView.createLockImage();
		// lockImage can still be null here, for example before the first preview frame, so scaling
		// is skipped then.
		if (lockImage != null) {
			// On a 640x480 screen the frozen image is 640x480 whatever the preview size was.
			lockImage = Bitmap.createScaledBitmap(lockImage, screenWidth, screenHeight, true);
		}
	}

	/**
	 * Saves the reading and the frozen image as the newest record folder, which RecordsActivity
	 * lists. Nothing is saved while the storage can't be listed.
	 */
	public void serializeColor() {
		// A grab before any frame was frozen writes no folder at all.
		if (lockImage == null) {
			return;
		}
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"/ON-ColorMeasure");
		// mkdirs does nothing when the folder exists, and listFiles returns null when the path is
		// not a listable directory.
		directory.mkdirs();
		File[] records = directory.listFiles();
		if (records == null) {
			return;
		}
		// The next number is one above the highest N among the N_record folders, so numbers freed
		// by deleted records are not reused. For example, with 1_record and 3_record present, the
		// new folder is 4_record.
		int last = 0;
		for (File f : records) {
			last = Math.max(last, Integer.parseInt(f.getName().replace("_record", "")));
		}
		File folder = new File(directory, (last + 1) + "_record");
		folder.mkdirs();
		try {
			// Each value is written as one Java-serialized object in its own file: the colour as
			// an Integer ARGB value, the name as a String and the coordinates as Integers.
			serializationProcess(Color.rgb(red, green, blue), new File(folder, "color_value.txt"));
			serializationProcess(colorName, new File(folder, "color_name.txt"));
			serializationProcess(getFocusPoint().x, new File(folder, "point_x.txt"));
			serializationProcess(getFocusPoint().y, new File(folder, "point_y.txt"));
			saveImage(lockImage, new File(folder, "ScreenImage.jpg"));
			// The thumbnail is one eighth per side, so a 640x480 frame gives 80x60.
			saveImage(Bitmap.createScaledBitmap(lockImage, lockImage.getWidth() / 8,
					lockImage.getHeight() / 8, true), new File(folder, "ThumbImage.jpg"));
		} catch (Exception e) {
			// A failed write is only logged, and files already written stay in the folder.
			e.printStackTrace();
		}
	}

	private void serializationProcess(Object o, File dst) throws Exception {
		// The file holds a single object, so reading it back takes one readObject and a cast to
		// the same type.
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(new FileOutputStream(dst));
		objectOutputStream.writeObject(o);
		objectOutputStream.close();
	}

	private void saveImage(Bitmap bitmap, File dst) throws Exception {
		FileOutputStream fileOutputStream = new FileOutputStream(dst);
		// JPEG at quality 90; the alpha channel is not kept.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
		fileOutputStream.close();
	}

	public void startCameraFlash() {
		// Chooses on/off from the current flag; cameraFlashOn itself is not changed in this
		// method.
		if (!cameraFlashOn) {
			cameraSurfaceView.onFlashLight();
		} else {
			cameraSurfaceView.offFlashLight();
		}
	}

	public void startCameraFocus() {
		cameraSurfaceView.autoFocus();
	}

	public void startMenu() {
		openOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_settings) {
			startActivity(new Intent(this, ONColorPreferenceActivity.class));
		} else if (item.getItemId() == R.id.menu_user_guide) {
			startActivity(new Intent(this, UserGuideActivity.class));
		} else if (item.getItemId() == R.id.menu_recommended) {
			startActivity(new Intent(this, RecommendedActivity.class));
		}
		// Returns true for every item, including one that matches none of the three ids.
		return true;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Any other id, DELETE_CONFIRMATION_DIALOG included, gets null here.
		if (id == CHANGE_MODE_CODE) {
			AlertDialog.Builder dialog_builder = new AlertDialog.Builder(this);
			dialog_builder.setItems(R.array.mode_array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int which) {
					// Item 0 is Live Camera; any other item opens the system picker, whose answer
					// comes back to onActivityResult under IMAGE_FILE_CODE.
					if (which == 0) {
						mode = "Live Camera";
						// Clearing locking before startCamera lets new frames update the reading
						// again.
						locking = false;
						cameraSurfaceView.startCamera();
					} else {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						startActivityForResult(intent, IMAGE_FILE_CODE);
					}
				}
			});
			dialog = dialog_builder.create();
			// An AlertDialog item click dismisses the dialog, so this listener resets the mode
			// button after a choice and after a cancel alike.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					modeSelectionOn = false;
					updateCustomView();
				}
			});
		}
		return dialog;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RECORDS_ACTIVITY_CODE) {
			// Cleared whatever the result, so backing out of the list also resets its button.
			openListOn = false;
			if (resultCode == RESULT_OK) {
				// RecordsActivity returns the saved image path and point; a missing coordinate
				// falls back to 0.
				openImage(BitmapFactory.decodeFile(data.getStringExtra("Image Path")),
						data.getIntExtra("Point X", 0), data.getIntExtra("Point Y", 0));
			}
		} else if (requestCode == IMAGE_FILE_CODE && resultCode == RESULT_OK) {
			try {
				// A picked picture is measured at the screen centre, which is (320, 240) on a
				// 640x480 screen.
				openImage(BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData())),
						screenWidth / 2, screenHeight / 2);
			} catch (Exception e) {
				// An exception while opening or decoding the picked stream is only logged.
				e.printStackTrace();
			}
		}
		// Redrawn after every request so the cleared button flags show.
		updateCustomView();
	}

	/**
	 * Image mode: the camera stops and the picture, stretched to the screen, is measured at the
	 * given point.
	 */
	private void openImage(Bitmap image, int x, int y) {
		mode = "Image File";
		locking = true;
		cameraSurfaceView.stopCamera();
		// Resets the flash state, since the camera is stopped here.
		cameraFlashOn = false;
		// Stretched without keeping the aspect ratio, so a 64x48 picture fills a 640x480 screen
		// and the point maps to screen pixels.
		lockImage = Bitmap.createScaledBitmap(image, screenWidth, screenHeight, true);
		getFocusPoint().set(x, y);
		// Must come after lockImage and the focus point are set, because it samples both.
		customView.updateColorFromLockImage();
	}
}
