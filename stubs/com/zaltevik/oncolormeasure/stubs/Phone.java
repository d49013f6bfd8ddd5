/*
 * Stand-in for the phone around the app, and the README's start: starts the launcher activity in
 * Robolectric, says the phone has auto focus, creates the preview surface, points the camera at a
 * scene of one colour (-Dcolor=RRGGBB) for a while, then prints what the screen shows and writes
 * the window to target/screen.png. Its touch screen serves the tests. Robolectric's ShadowCamera
 * plays the camera itself.
 */
package com.zaltevik.oncolormeasure.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.zaltevik.oncolormeasure.ONColorMeasureActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Phone {

	@Test
	public void start() throws Exception {
		int scene = 0xFF000000 | Integer.parseInt(System.getProperty("color", "FF0000"), 16);
		ONColorMeasureActivity activity = startApp();
		showScene(activity, scene, 60);

		System.out.println("R " + activity.red + "  G " + activity.green + "  B " + activity.blue
				+ "  H " + (int) activity.hue + "\u00B0  S " + (int) (activity.saturation * 100)
				+ "%  V " + (int) (activity.value * 100) + "%  " + String.format("Hex: #%02X%02X%02X",
						activity.red, activity.green, activity.blue) + "  " + activity.colorName);

		// The camera's preview shows through the window, as on the phone's screen.
		ViewGroup root = activity.findViewById(android.R.id.content);
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		canvas.drawColor(activity.locking ? 0xFF000000 : scene);
		root.draw(canvas);
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("The screen: target/screen.png");
	}

	/** Starts the app as the launcher does, on a phone with auto focus, its surface created. */
	public static ONColorMeasureActivity startApp() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
		ONColorMeasureActivity activity = Robolectric.buildActivity(ONColorMeasureActivity.class)
				.setup().get();
		SurfaceView surface = cameraView(activity);
		SurfaceHolder holder = surface.getHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	public static SurfaceView cameraView(ONColorMeasureActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (SurfaceView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** The open camera, or null. */
	public static Camera camera(ONColorMeasureActivity activity) {
		return ReflectionHelpers.getField(cameraView(activity), "mCamera");
	}

	/** Points the camera at a scene of one colour for the given number of frames, 30 a second. */
	public static void showScene(ONColorMeasureActivity activity, int color, int frames)
			throws InterruptedException {
		// Unlike a real camera, frames arrive only from this loop, each one flat colour, and none
		// arrive while no camera is open.
		for (int i = 0; i < frames; i++) {
			Thread.sleep(33);
			shadowOf(Looper.getMainLooper()).idle();
			Camera camera = camera(activity);
			if (camera != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				ShadowCamera shadowCamera = shadowOf(camera);
				shadowCamera.invokePreviewCallback(frame(color, size.width, size.height));
			}
		}
	}

	/** The phone's touch screen: one touch event on the app's CustomView, at screen pixels. */
	public static void touch(ONColorMeasureActivity activity, int action, int x, int y) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Down and event times are both 0, where a real touch screen stamps each event with the
		// time it happened.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A tap: a finger down and up at one place. */
	public static void tap(ONColorMeasureActivity activity, int x, int y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	/** An NV21 frame of one colour, full-range BT.601 as cameras give. */
	private static byte[] frame(int color, int width, int height) {
		int r = (color >> 16) & 0xFF;
		int g = (color >> 8) & 0xFF;
		int b = color & 0xFF;
		byte y = (byte) ShadowYuvImage.clamp(0.299 * r + 0.587 * g + 0.114 * b);
		byte u = (byte) ShadowYuvImage.clamp(-0.168736 * r - 0.331264 * g + 0.5 * b + 128);
		byte v = (byte) ShadowYuvImage.clamp(0.5 * r - 0.418688 * g - 0.081312 * b + 128);
		byte[] data = new byte[width * height * 3 / 2];
		for (int i = 0; i < width * height; i++) {
			data[i] = y;
		}
		for (int i = width * height; i < data.length; i += 2) {
			data[i] = v;
			data[i + 1] = u;
		}
		return data;
	}
}
