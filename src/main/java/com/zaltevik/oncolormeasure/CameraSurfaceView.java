/*
 * Shows the camera preview on this surface and, on each throttled preview frame, averages the
 * centre 3x3 pixels of a small patch around the activity's focus point into RGB, HSV and a colour
 * name, which it writes back to the activity. The camera is opened in surfaceCreated or
 * startCamera and released in surfaceDestroyed or stopCamera, and the activity's cameraOn flag is
 * set to match. Nearly every method casts the context to ONColorMeasureActivity and reads or
 * writes its public fields: preview size, update rate, image quality, lock flag, lock image and
 * flash state. onPreviewFrame keeps the last sampled frame so createLockImage can later compress
 * the whole frame.
 */
package com.zaltevik.oncolormeasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraSurfaceView extends SurfaceView implements Camera.PreviewCallback,
		SurfaceHolder.Callback {
	private Context context;
	private SurfaceHolder mHolder;
	private Camera mCamera;

	/**
	 * Screen size in pixels, used to scale the focus point into preview coordinates and to rank
	 * preview sizes in getBestPreviewSize.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	private int counter = 0;

	/**
	 * Cleared while a frame is being sampled and set back afterwards, even on an exception, so
	 * frames that arrive meanwhile are skipped.
	 */
	private boolean update = true;
	/**
	 * Last sampled frame; it stays null until onPreviewFrame has completed a sample, and
	 * createLockImage compresses it.
	 */
	private YuvImage image;

	/**
	 * Time in milliseconds when the last sample finished; onPreviewFrame measures the throttle
	 * interval from it.
	 */
	private long updateTime = 0;

	/**
	 * Only this constructor records the context and screen size and registers the surface
	 * callback; the context must be an ONColorMeasureActivity or the cast throws
	 * ClassCastException.
	 */
	public CameraSurfaceView(Context c) {
		super(c);
		context = c;

		Display display = ((ONColorMeasureActivity) context)
				.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		mHolder = getHolder();
		// Push buffers are the surface type the camera preview needs on older Android versions;
		// newer versions ignore the setting.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);

	}

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(this);

			Camera.Parameters parameters = mCamera.getParameters();
			if (Build.VERSION.SDK_INT < 11) {
				List<int[]> supportedFps = parameters
						.getSupportedPreviewFpsRange();
				int[] range = supportedFps.get(0);
				int minFps = range[0];
				parameters.setPreviewFpsRange(minFps, minFps);
			}

			((ONColorMeasureActivity) context).previewSizeList = parameters
					.getSupportedPreviewSizes();
			// A stored width or height of 0 means no size has been chosen yet, so the best size is
			// computed and saved through recordUsedPreviewSize; otherwise the saved size is
			// reused.
			if (((ONColorMeasureActivity) context).previewSizeWidth == 0
					|| ((ONColorMeasureActivity) context).previewSizeHeight == 0) {
				Camera.Size tempPreviewSize = getBestPreviewSize();
				((ONColorMeasureActivity) context).previewSizeWidth = tempPreviewSize.width;
				((ONColorMeasureActivity) context).previewSizeHeight = tempPreviewSize.height;
				((ONColorMeasureActivity) context).recordUsedPreviewSize();
			}
			parameters
					.setPreviewSize(
							((ONColorMeasureActivity) context).previewSizeWidth,
							((ONColorMeasureActivity) context).previewSizeHeight);

			mCamera.setParameters(parameters);
			mCamera.startPreview();
			((ONColorMeasureActivity) context).cameraOn = true;

		} catch (Exception e) {
			// Releasing the half-opened camera lets a later Camera.open succeed; the failure
			// toasts are shown even when open itself failed.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
				e.printStackTrace();
			}

			Toast.makeText(context, context
					.getString(R.string.fail_to_connect_to_camera), Toast.LENGTH_LONG).show();

			Toast.makeText(context, context
					.getString(R.string.fail_to_connect_to_camera), Toast.LENGTH_LONG).show();

			((ONColorMeasureActivity) context).disableRatingPopupInFuture();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is cleared before stopping and releasing so that onPreviewFrame is not
		// called with a released camera.
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			((ONColorMeasureActivity) context).cameraOn = false;
		}
	}

	/**
	 * Reopens the camera with the activity's stored preview size and registers the preview
	 * callback again, so colour sampling resumes.
	 */
	public void startCamera() {
		// Does nothing if a camera is already held; unlike surfaceCreated it never recomputes the
		// preview size and uses the one stored on the activity.
		if (mCamera == null) {
			try {
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(mHolder);
				mCamera.setPreviewCallback(this);

				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setPreviewSize(
						((ONColorMeasureActivity) context).previewSizeWidth,
						((ONColorMeasureActivity) context).previewSizeHeight);
				mCamera.setParameters(parameters);
				mCamera.startPreview();

				((ONColorMeasureActivity) context).cameraOn = true;
			} catch (Exception e) {
				if (mCamera != null) {
					mCamera.release();
					mCamera = null;
					e.printStackTrace();
				}
				((ONColorMeasureActivity) context)
						.disableRatingPopupInFuture();
			}
		}
	}

	public void stopCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			((ONColorMeasureActivity) context).cameraOn = false;
		}
	}

	/**
	 * The quality setting maps Best to 100, Good to 75 and Normal to 50, and any other value keeps
	 * 100. The whole last frame is compressed to JPEG and decoded into the activity's lockImage.
	 * Any exception, including a null image before the first sample, leaves lockImage unchanged.
	 */
	public void createLockImage() {
		try {
			if (mCamera != null) {
				int quality = 100;
				if (((ONColorMeasureActivity) context).imageQuality
						.equals("Best")) {
					quality = 100;
				} else if (((ONColorMeasureActivity) context).imageQuality
						.equals("Good")) {
					quality = 75;
				} else if (((ONColorMeasureActivity) context).imageQuality
						.equals("Normal")) {
					quality = 50;
				}
				Camera.Parameters parameters = mCamera.getParameters();
				ByteArrayOutputStream tempBaos = new ByteArrayOutputStream();
				Camera.Size previewSize = parameters.getPreviewSize();
				image.compressToJpeg(new Rect(0, 0, previewSize.width,
						previewSize.height), quality, tempBaos);
				byte[] rawImage = tempBaos.toByteArray();
				((ONColorMeasureActivity) context).lockImage = BitmapFactory
						.decodeByteArray(rawImage, 0, rawImage.length);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A frame is sampled only once the time since the last sample exceeds 100 ms for Fast, 500 ms
	 * for Normal or 1000 ms for Slow; any other updateRate value means no frame is ever sampled.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		boolean run = false;
		long tempInterval = System.currentTimeMillis() - updateTime;
		if (((ONColorMeasureActivity) context).updateRate.equals("Fast")) {
			if (tempInterval > 100) {
				run = true;
			}
		} else if (((ONColorMeasureActivity) context).updateRate
				.equals("Normal")) {
			if (tempInterval > 500) {
				run = true;
			}
		} else if (((ONColorMeasureActivity) context).updateRate.equals("Slow")) {
			if (tempInterval > 1000) {
				run = true;
			}
		}

		if (update && !((ONColorMeasureActivity) context).locking && run) {
			try {
				update = false;
				Point focusPoint = ((ONColorMeasureActivity) context).getFocusPoint();
				int focus_point_x = focusPoint.x;
				int focus_point_y = focusPoint.y;

				Camera.Parameters parameters = camera.getParameters();
				ByteArrayOutputStream tempBaos = new ByteArrayOutputStream();
				Camera.Size previewSize = parameters.getPreviewSize();
				// Scales screen pixels to preview pixels, for example x = 540 on a 1080-wide
				// screen with a 1920-wide preview gives 540 / 1080 * 1920 = 960.
				int imageX = (int) ((float) focus_point_x / screenWidth * previewSize.width);
				int imageY = (int) ((float) focus_point_y / screenHeight * previewSize.height);
				image = new YuvImage(data, parameters.getPreviewFormat(),
						previewSize.width, previewSize.height, null);
				// Compresses only a 30x30 square centred on the scaled focus point, at quality
				// 100, so the decoded bitmap is just that patch.
				image.compressToJpeg(new Rect(imageX - 15, imageY - 15,
						imageX + 15, imageY + 15), 100, tempBaos);

				byte[] rawImage = tempBaos.toByteArray();
				Bitmap tempBitmap = BitmapFactory.decodeByteArray(rawImage, 0,
						rawImage.length);
				int width = tempBitmap.getWidth();
				int height = tempBitmap.getHeight();
				int totalpoint = 0;
				int sum_red = 0;
				int sum_green = 0;
				int sum_blue = 0;
				// Covers columns and rows from half the size minus 1 to half plus 1 inclusive, so
				// 9 pixels in total; for a 30x30 bitmap that is indices 14 to 16.
				for (int i=(width / 2 - 1); i<=(width / 2 + 1); i++) {
					for (int j=(height / 2 - 1); j<=(height / 2 + 1); j++) {
						int pixel = tempBitmap.getPixel(i, j);
						sum_red += Color.red(pixel);
						sum_green += Color.green(pixel);
						sum_blue += Color.blue(pixel);
						totalpoint++;
					}
				}
				
				// Integer division truncates, for example a red sum of 1000 over 9 pixels gives
				// 111.
				int ave_red = sum_red / totalpoint;
				int ave_green = sum_green / totalpoint;
				int ave_blue = sum_blue / totalpoint;
				
				// The packed colour is what feeds the HSV conversion and the colour-name lookup;
				// hue comes out from 0 to 360, and saturation and value from 0 to 1.
				int averageRGB = Color.rgb(ave_red, ave_green, ave_blue);
				((ONColorMeasureActivity) context).red = Color.red(averageRGB);
				((ONColorMeasureActivity) context).green = Color
						.green(averageRGB);
				((ONColorMeasureActivity) context).blue = Color
						.blue(averageRGB);

				float[] hsv = new float[3];
				Color.colorToHSV(averageRGB, hsv);
				((ONColorMeasureActivity) context).hue = hsv[0];
				((ONColorMeasureActivity) context).saturation = hsv[1];
				((ONColorMeasureActivity) context).value = hsv[2];
				((ONColorMeasureActivity) context).colorName = ((ONColorMeasureActivity) context)
						.getBestMatchingColorName(averageRGB);

				((ONColorMeasureActivity) context).updateCustomView();
				// The timestamp is updated only after a successful sample, so a failed frame is
				// retried on the next frame instead of waiting a whole interval.
				updateTime = System.currentTimeMillis();
				update = true;
			} catch (Exception e) {
				update = true;
			}
		}
	}

	/**
	 * Preview is stopped around the parameter change and the callback re-registered; it restarts
	 * even when the camera rejects the change.
	 */
	public void onFlashLight() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(this);

				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
				mCamera.startPreview();

				((ONColorMeasureActivity) context).cameraFlashOn = true;
			} catch (Exception e) {
				// Preview is restarted here because it was stopped before the failing call;
				// cameraFlashOn keeps its previous value.
				mCamera.startPreview();
				Toast.makeText(
						context,
						context.getString(R.string.fail_to_switch_on_flash_light),
						Toast.LENGTH_SHORT).show();
				((ONColorMeasureActivity) context)
						.disableRatingPopupInFuture();
			}
		}
	}

	/**
	 * Works like onFlashLight with FLASH_MODE_OFF, but a failure shows no toast; cameraFlashOn
	 * stays unchanged on failure.
	 */
	public void offFlashLight() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
				mCamera.setPreviewCallback(this);

				Camera.Parameters parameters = mCamera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
				mCamera.startPreview();

				((ONColorMeasureActivity) context).cameraFlashOn = false;
			} catch (Exception e) {
				mCamera.startPreview();
				((ONColorMeasureActivity) context)
						.disableRatingPopupInFuture();
			}
		}
	}

	public void autoFocus() {
		try {
			if (mCamera != null) {
				// A null callback starts focusing without being told when it finishes.
				mCamera.autoFocus(null);
			}
		} catch (Exception e) {
			((ONColorMeasureActivity) context).disableRatingPopupInFuture();
		}
	}

	/**
	 * First picks the smallest size whose aspect ratio exactly equals the screen's and whose pixel
	 * count is at least the screen's. For example, on a 1920x1080 screen with sizes 1280x720,
	 * 1920x1080 and 2560x1440, the first is too small and 1920x1080 wins over 2560x1440. Otherwise
	 * it picks the size with the closest ratio among those above 80% of the screen's pixel count.
	 */
	public Camera.Size getBestPreviewSize() {
		List<Camera.Size> previewSize = ((ONColorMeasureActivity) context).previewSizeList;
		float screenRatio = (float) screenWidth / screenHeight;
		float screenResolution = screenWidth * screenHeight;
		ArrayList<Float> ratioDifference = new ArrayList<Float>(5);
		ArrayList<Float> resolutionList = new ArrayList<Float>(5);
		ArrayList<Integer> ratioEqualItemList = new ArrayList<Integer>(5);
		for (int i = 0; i < previewSize.size(); i++) {
			int currentWidth = previewSize.get(i).width;
			int currentHeight = previewSize.get(i).height;
			float currentRatio = (float) currentWidth / currentHeight;
			float currentRatioDifference = Math.abs(currentRatio - screenRatio);
			ratioDifference.add(currentRatioDifference);
			float currentResolution = currentWidth * currentHeight;
			resolutionList.add(currentResolution);
			// Comparing cross-multiplied integers tests ratio equality exactly, without float
			// rounding.
			if (screenHeight * currentWidth == screenWidth * currentHeight
					&& currentResolution >= screenResolution) {
				ratioEqualItemList.add(i);
			}
		}

		if (ratioEqualItemList.size() > 0) {
			int resolutionMinimumEqualItem = ratioEqualItemList.get(0);
			for (int i = 1; i < ratioEqualItemList.size(); i++) {
				int currentItem = ratioEqualItemList.get(i);
				if (resolutionList.get(currentItem) < resolutionList
						.get(resolutionMinimumEqualItem)) {
					resolutionMinimumEqualItem = currentItem;
				}
			}

			return previewSize.get(resolutionMinimumEqualItem);
		} else {
			// Item 0 is the starting choice and is never checked against the 80% resolution bound,
			// so it is returned when no later size beats it.
			int ratioMinimumDifferenceItem = 0;
			for (int i = 1; i < previewSize.size(); i++) {
				if (resolutionList.get(i) > 0.8f * screenResolution) {
					if (ratioDifference.get(i) < ratioDifference
							.get(ratioMinimumDifferenceItem)) {
						ratioMinimumDifferenceItem = i;
					}
				}
			}

			return previewSize.get(ratioMinimumDifferenceItem);
		}
	}

}
