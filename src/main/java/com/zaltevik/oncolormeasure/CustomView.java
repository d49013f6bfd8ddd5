/*
 * Draws a full-screen measuring overlay and turns touches into actions, with nearly all state held
 * in the ONColorMeasureActivity passed as the context. The single-argument constructor derives
 * every size from the display: bottom buttons are an eighth of the screen width, side buttons two
 * elevenths of its height, and most offsets a seventy-second of its height. onDraw reads the
 * activity's colour values, lock image and toggle flags each frame and paints the pane, bars,
 * text, focus markers and buttons. onTouchEvent maps a press through getPressKey to an activity
 * call and drags the focus point. While locked, each drag resamples the colour through
 * updateColorFromLockImage, which writes RGB, HSV and a colour name back to the activity before
 * the redraw.
 */
package com.zaltevik.oncolormeasure;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Every method casts the stored context to ONColorMeasureActivity, so the context must be that
 * activity or the cast throws a ClassCastException.
 */
public class CustomView extends View implements Serializable{
	private Paint rgbTextPaint;										// Paint for text displaying RBG values
	private Paint colorNameTextPaint;								// Paint for text displaying color name
	private Paint focusLinePaint;									// Paint for lines showing focus position
	private Paint borderLinePaint;									// Paint for border lines of some rectangles
	private Paint paneFillPaint;									// Paint for fill color of some rectangles
	private Paint colorFillPaint;									// Paint for display color
	private Paint redFillPaint;										// Paint for red rectangles
	private Paint greenFillPaint;									// Paint for green rectangles
	private Paint blueFillPaint;									// Paint for blue rectangles
	private Paint	smoothPaint;									// Paint for drawing bitmaps smoothly
	
	/**
	 * Screen coordinates of the measuring point; it starts at the screen centre, is drawn with
	 * corner brackets in onDraw, moved by drags in onTouchEvent and sampled by
	 * updateColorFromLockImage.
	 */
	public Point focusPoint;										// Focus point
	private NumberFormat numberFormat;								// Number format, 2 decimal digits
	
	private Resources res;
	private Bitmap bit_grab;
	private Bitmap bit_lock;
	private Bitmap bit_unlock;
	private Bitmap bit_mode;
	private Bitmap bit_mode_selected;
	private Bitmap bit_open;
	private Bitmap bit_open_selected;
	private Bitmap bit_flash;
	private Bitmap bit_flash_selected;
	private Bitmap bit_menu;
	
	/**
	 * Hit areas and draw targets for the buttons, all computed once in the constructor from the
	 * screen size; getPressKey tests them in a fixed order.
	 */
	private Rect screenRect;
	private Rect grabRect;
	private Rect lockRect;
	private Rect modeRect;
	private Rect openRect;
	private Rect flashRect;
	private Rect menuRect;

	/**
	 * These sizes stay at zero unless the single-argument constructor runs.
	 */
	private int screenWidth = 0;									// Screen width
	private int screenHeight = 0;									// Screen height
	private int btnWidth = 0;										// Button width
	private int btnHeight = 0;										// Button height
	private int sideBtnWidth = 0;									// Side button width
	private int sideBtnHeight = 0;									// Side button height
	private int sideOffset = 0;										// Side offset of focus point
	/**
	 * Finger position at the last accepted drag step; each move's delta is measured against it, so
	 * it is reset on every press that starts a drag.
	 */
	private int lastTouchX = 0;										// Last finger position x
	private int lastTouchY = 0;										// Last finger position y
	/**
	 * Set only when a press lands on the focus point and cleared on release; move events are
	 * ignored while it is false.
	 */
	private boolean pointMoving = false;							// Determine whether the focus point
																	// is moving
	private Context context;
	/**
	 * Example for an 800x480 display: btnWidth and btnHeight are 100, sideBtnWidth is 960/11 = 87,
	 * sideOffset is 480/72 = 6 and focusPoint starts at (400, 240). Integer division truncates
	 * every size.
	 */
	public CustomView (Context context) {
		super(context);
		// Init instances
		this.context = context;
		Display display = ((ONColorMeasureActivity)this.context).getWindowManager().getDefaultDisplay(); 
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		btnWidth = screenWidth/8;
		btnHeight = btnWidth;
		sideBtnWidth = (screenHeight*2)/11;
		sideBtnHeight = sideBtnWidth;
		sideOffset = screenHeight/72;
		focusPoint = new Point(screenWidth/2, screenHeight/2);
		numberFormat = DecimalFormat.getInstance();
		numberFormat.setMaximumFractionDigits(2);
		
		// Init styles for Paint
		rgbTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Text sizes scale with the button height, e.g. 100*5/21 = 23 px for the RGB rows and
		// 100*2/7 = 28 px for the colour name, which onDraw shrinks when the name is too wide.
		rgbTextPaint.setTextSize((btnHeight*5)/21);
		rgbTextPaint.setColor(Color.WHITE);
		rgbTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		rgbTextPaint.setShadowLayer(5, 3, 3, Color.BLACK);
		
		colorNameTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorNameTextPaint.setTextSize((btnHeight*2)/7);
		colorNameTextPaint.setColor(Color.WHITE);
		colorNameTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		colorNameTextPaint.setShadowLayer(5, 3, 3, Color.BLACK);
		
		focusLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		focusLinePaint.setStrokeWidth(3);
		focusLinePaint.setColor(Color.WHITE);
		focusLinePaint.setShadowLayer(0.5f, 1.5f, 1.5f, Color.BLACK);
		focusLinePaint.setStyle(Paint.Style.STROKE);
		
		borderLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		borderLinePaint.setStrokeWidth(3);
		borderLinePaint.setColor(0xFFDDDDDD);
		borderLinePaint.setStyle(Paint.Style.STROKE);
		
		paneFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paneFillPaint.setColor(0x66000000);
		paneFillPaint.setStyle(Paint.Style.FILL);
		
		colorFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		colorFillPaint.setColor(Color.WHITE);
		colorFillPaint.setStyle(Paint.Style.FILL);
		
		redFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redFillPaint.setColor(0xFFFF0000);
		redFillPaint.setStyle(Paint.Style.FILL);
		
		greenFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenFillPaint.setColor(0xFF00FF00);
		greenFillPaint.setStyle(Paint.Style.FILL);
		
		blueFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		blueFillPaint.setColor(0xFF0000FF);
		blueFillPaint.setStyle(Paint.Style.FILL);
		
		smoothPaint = new Paint();
		smoothPaint.setAntiAlias(true);
		smoothPaint.setFilterBitmap(true);
		smoothPaint.setDither(true);
		
		// Create all bitmaps that are needed
		res = context.getResources();
		bit_grab = BitmapFactory.decodeResource(res, R.drawable.btn_grab);
		// Each decoded resource is replaced by a copy scaled to its button's size, so every bitmap
		// already matches, up to rounding, the rectangle it is later drawn into.
		bit_grab = Bitmap.createScaledBitmap(bit_grab, btnWidth, btnHeight, true);
		
		bit_lock = BitmapFactory.decodeResource(res, R.drawable.btn_lock);
		bit_lock = Bitmap.createScaledBitmap(bit_lock, btnWidth, btnHeight, true);
		
		bit_unlock = BitmapFactory.decodeResource(res, R.drawable.btn_unlock);
		bit_unlock = Bitmap.createScaledBitmap(bit_unlock, btnWidth, btnHeight, true);
		
		bit_menu = BitmapFactory.decodeResource(res, R.drawable.btn_menu);
		// The menu icon is five sixths of a side button, matching menuRect, which extends
		// sideBtnWidth*5/12 on each side of its centre.
		bit_menu = Bitmap.createScaledBitmap(bit_menu, sideBtnWidth*5/6, sideBtnHeight*5/6, true);
		
		bit_mode = BitmapFactory.decodeResource(res, R.drawable.btn_mode);
		bit_mode = Bitmap.createScaledBitmap(bit_mode, sideBtnWidth, sideBtnHeight, true);
		
		bit_mode_selected = BitmapFactory.decodeResource(res, R.drawable.btn_mode_selected);
		bit_mode_selected = Bitmap.createScaledBitmap(bit_mode_selected, sideBtnWidth, sideBtnHeight, true);
		
		bit_open = BitmapFactory.decodeResource(res, R.drawable.btn_open);
		bit_open = Bitmap.createScaledBitmap(bit_open, sideBtnWidth, sideBtnHeight, true);
		
		bit_open_selected = BitmapFactory.decodeResource(res, R.drawable.btn_open_selected);
		bit_open_selected = Bitmap.createScaledBitmap(bit_open_selected, sideBtnWidth, sideBtnHeight, true);
		
		bit_flash = BitmapFactory.decodeResource(res, R.drawable.btn_flash);
		bit_flash = Bitmap.createScaledBitmap(bit_flash, sideBtnWidth, sideBtnHeight, true);
		
		bit_flash_selected = BitmapFactory.decodeResource(res, R.drawable.btn_flash_selected);
		bit_flash_selected = Bitmap.createScaledBitmap(bit_flash_selected, sideBtnWidth, sideBtnHeight, true);
		
		// Calculate the size for all buttons needed
		grabRect = new Rect(screenWidth-btnWidth, screenHeight-btnHeight, screenWidth, screenHeight);
		// The grab button sits in the bottom-right corner and the lock button directly to its
		// left, both inside the bottom row of height btnHeight.
		lockRect = new Rect(screenWidth-2*btnWidth, screenHeight-btnHeight, screenWidth-btnWidth, screenHeight);
		screenRect = new Rect(0, 0, screenWidth, screenHeight);
		// The mode, open and flash buttons stack down the right edge from the top, each
		// sideBtnHeight tall.
		modeRect = new Rect(screenWidth-sideBtnWidth, 0, screenWidth, sideBtnHeight);
		openRect = new Rect(screenWidth-sideBtnWidth, sideBtnHeight, screenWidth, sideBtnHeight*2);
		flashRect = new Rect(screenWidth-sideBtnWidth, sideBtnHeight*2, screenWidth, sideBtnHeight*3);
		// The menu button is centred half a side button from the right edge and 3.5 side-button
		// heights down, below the three stacked buttons; with sideBtnWidth 87 its half-size is
		// 87*5/12 = 36, giving a 72 px square.
		menuRect = new Rect(screenWidth-sideBtnWidth/2-sideBtnWidth*5/12, sideBtnHeight*7/2-sideBtnHeight*5/12, screenWidth-sideBtnWidth/2+sideBtnWidth*5/12, sideBtnHeight*7/2+sideBtnHeight*5/12);
	}


	/**
	 * Stores only the context; no sizes, paints, bitmaps or rectangles are created here, while
	 * onDraw and onTouchEvent use all of them.
	 */
	public CustomView (Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}


	/**
	 * Like the two-argument constructor, keeps only the context.
	 */
	public CustomView (Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Paints back to front each frame: the frozen image when locked, the translucent bottom pane,
	 * swatch, bars, text, focus markers, then the buttons on top. All values are read from the
	 * activity at draw time, so onTouchEvent changes those fields and then calls invalidate.
	 */
	@Override 
	public void onDraw (Canvas canvas) {
		// Draw the image only when it's locked
		if (((ONColorMeasureActivity)context).locking) {
			// When locked without an image, nothing is drawn behind the overlay.
			if (((ONColorMeasureActivity)context).lockImage != null) {
				canvas.drawBitmap(((ONColorMeasureActivity)context).lockImage, null, screenRect, smoothPaint);
			}
		}
		
		// Calculating the rectangle of the underlying pane
		Rect paneRect = new Rect(0, screenHeight - btnHeight, screenWidth, screenHeight);
		// Draw the underlying pane
		canvas.drawRect(paneRect, paneFillPaint);
		
		int red = ((ONColorMeasureActivity)context).red;
		int green = ((ONColorMeasureActivity)context).green;
		int blue = ((ONColorMeasureActivity)context).blue;
		// Hue is truncated to whole degrees; saturation and value, stored by
		// updateColorFromLockImage as 0 to 1 fractions, become whole percent, so 0.456 shows as
		// 45.
		int hue = (int)((ONColorMeasureActivity)context).hue;
		int saturation = (int)(((ONColorMeasureActivity)context).saturation*100);
		int value = (int)(((ONColorMeasureActivity)context).value*100);
		
		// The swatch paint is recoloured every frame to the current RGB.
		colorFillPaint.setColor(Color.rgb(red, green, blue));
		// Calculating the rectangle of the color block on left
		RectF colorRect = new RectF(btnWidth/10, paneRect.top + btnHeight/10, btnWidth*9/10, paneRect.top + btnHeight*9/10);
		// The same round rectangle is filled and then stroked, so the border sits over the fill's
		// edge.
		canvas.drawRoundRect(colorRect, sideOffset, sideOffset, colorFillPaint);
		// Draw the border for this color block
		canvas.drawRoundRect(colorRect, sideOffset, sideOffset, borderLinePaint);
		
		// Draw rectangles representing RGB values
		// Rectangle dimension
		Rect redRect = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*1.3/10), btnWidth*4/3+btnWidth*3/5, paneRect.top + (int)(btnHeight*2.7/10));
		// Tracks and coloured bars share these bounds: they start at btnWidth*4/3, are
		// btnWidth*3/5 long, and the rows cover 13-27%, 43-57% and 73-87% of the pane height.
		Rect greenRect = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*4.3/10), btnWidth*4/3+btnWidth*3/5, paneRect.top + (int)(btnHeight*5.7/10));
		Rect blueRect = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*7.3/10), btnWidth*4/3+btnWidth*3/5, paneRect.top + (int)(btnHeight*8.7/10));
		
		// Draw gray rectangles which represent max values for RGB
		canvas.drawRect(redRect, paneFillPaint);
		// The translucent tracks show the full 0-255 range behind each bar.
		canvas.drawRect(greenRect, paneFillPaint);
		canvas.drawRect(blueRect, paneFillPaint);
		
		// Draw color rectangles which represent actual values for RGB
		Rect redRect1 = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*1.3/10), btnWidth*4/3+(btnWidth*3/5)*red/255, paneRect.top + (int)(btnHeight*2.7/10));
		// Bar length scales linearly with the channel: with btnWidth 100 the track is 60 px, so
		// red 128 gives 60*128/255 = 30 px and 255 fills it.
		Rect greenRect1 = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*4.3/10), btnWidth*4/3+(btnWidth*3/5)*green/255, paneRect.top + (int)(btnHeight*5.7/10));
		Rect blueRect1 = new Rect(btnWidth*4/3, paneRect.top + (int)(btnHeight*7.3/10), btnWidth*4/3+(btnWidth*3/5)*blue/255, paneRect.top + (int)(btnHeight*8.7/10));
		canvas.drawRect(redRect1, redFillPaint);
		canvas.drawRect(greenRect1, greenFillPaint);
		canvas.drawRect(blueRect1, blueFillPaint);
		
		// Calculating start point for the text needed to be drawn
		// (r_y, g_y, b_y) is the text height of each row
		int r_y = (int)(paneRect.top + btnHeight*2/10 - (rgbTextPaint.ascent() + rgbTextPaint.descent())/2);
		// Subtracting half of ascent plus descent (ascent is negative) shifts the baseline so each
		// row's text is vertically centred on 20%, 50% and 80% of the pane height.
		int g_y = (int)(paneRect.top + btnHeight*5/10 - (rgbTextPaint.ascent() + rgbTextPaint.descent())/2);
		int b_y = (int)(paneRect.top + btnHeight*8/10 - (rgbTextPaint.ascent() + rgbTextPaint.descent())/2);
		
		// Draw RGB labels for color rectangles
		canvas.drawText("R", btnWidth*21/20, r_y, rgbTextPaint);
		canvas.drawText("G", btnWidth*21/20, g_y, rgbTextPaint);
		canvas.drawText("B", btnWidth*21/20, b_y, rgbTextPaint);
		
		// The shared paint switches to normal for numbers and back to bold for labels; it must end
		// bold, because the next frame draws the R, G and B labels without setting the typeface.
		rgbTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		// Draw actual RGB values for controlled color
		canvas.drawText(red + "", btnWidth*4/3+btnWidth*13/20, r_y, rgbTextPaint);
		canvas.drawText(green + "", btnWidth*4/3+btnWidth*13/20, g_y, rgbTextPaint);
		canvas.drawText(blue + "", btnWidth*4/3+btnWidth*13/20, b_y, rgbTextPaint);
		
		rgbTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		// The HSV labels form a second column at 2.6 button widths, with their values 0.28 button
		// widths to the right.
		canvas.drawText("H:", btnWidth*26/10, r_y, rgbTextPaint);
		canvas.drawText("S:", btnWidth*26/10, g_y, rgbTextPaint);
		canvas.drawText("V:", btnWidth*26/10, b_y, rgbTextPaint);
		rgbTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		// Draw Hue Saturation Value values
		canvas.drawText(hue + "\u00B0", btnWidth*26/10+btnWidth*7/25, r_y, rgbTextPaint);
		canvas.drawText(saturation + "%", btnWidth*26/10+btnWidth*7/25, g_y, rgbTextPaint);
		canvas.drawText(value + "%", btnWidth*26/10+btnWidth*7/25, b_y, rgbTextPaint);
		// Restores bold for the hex code and for the next frame's labels.
		rgbTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		
		String colorName = ((ONColorMeasureActivity)context).colorName;
		

		// The name box spans 3.5 to 6 button widths and 41-89% of the pane height; with btnWidth
		// 100 it is 250 px wide and the text may use 97.5% of that, 243 px.
		int leftTextBoundary = (int)(3.5*btnWidth);
		int rightTextBoundary = (int)(6.0*btnWidth);
		int topTextBoundary = paneRect.top + (int)(0.41*btnHeight);
		int bottomTextBoundary = paneRect.top + (int)(0.89*btnHeight);
		int centerOfText = (leftTextBoundary + rightTextBoundary)/2;
		int maxWidthOfText = (int)((rightTextBoundary - leftTextBoundary)*0.975);
		// One above the constructor's size because the loop decrements before measuring, so the
		// first size tried is exactly (btnHeight*2)/7.
		int colorNameTextSize = (btnHeight*2)/7 + 1;
		RectF src_txtRect = new RectF(leftTextBoundary, topTextBoundary, rightTextBoundary, bottomTextBoundary);
		canvas.drawRoundRect(src_txtRect, sideOffset, sideOffset, paneFillPaint);
		
		int colorName_x = 0;
		int colorName_y = 0;
		int color_name_width = 0;
		
		// Shrink the text size until the color name fits in its box
		do {
			// The loop stops once the name fits or the size reaches btnHeight/40 (2 for a 100 px
			// button), so a very long name can still be wider than the box.
			colorNameTextSize--;
			colorNameTextPaint.setTextSize(colorNameTextSize);
			Rect colorNameTextBounds = new Rect();
			colorNameTextPaint.getTextBounds(colorName, 0, colorName.length(), colorNameTextBounds);
			color_name_width = colorNameTextBounds.width();
		} while(color_name_width > maxWidthOfText && colorNameTextSize > (btnHeight/40));
		
		// Horizontal centring uses the width measured in the last loop pass; vertical centring at
		// 65% of the pane uses the same ascent and descent shift as the RGB rows.
		colorName_x = (centerOfText - color_name_width/2);
		colorName_y = (int)(paneRect.top + (int)(0.65*btnHeight) - (colorNameTextPaint.ascent() + colorNameTextPaint.descent())/2);
		canvas.drawText(colorName, colorName_x, colorName_y, colorNameTextPaint);
		
		// Color.rgb sets alpha to 0xFF, so toHexString always yields eight digits starting with
		// "ff"; substring(2) drops them, e.g. rgb(255, 128, 0) gives "ffff8000" and then "FF8000".
		String colorCode = Integer.toHexString(Color.rgb(red, green, blue));
		colorCode = "Hex: #" + colorCode.substring(2, colorCode.length()).toUpperCase();
		// The hex code goes on the top row at 3.6 button widths, above the colour name box.
		canvas.drawText(colorCode, (int)(3.6*btnWidth), r_y, rgbTextPaint);
		
		// Draw circles and lines to show the focus point that user is measuring
		int step = 4 * sideOffset;
		// The circle uses white; the paint turns green for the brackets and is reset to white
		// afterwards so the next frame's circle is white again. With sideOffset 6 the radius is 15
		// and step is 24, so the brackets mark the corners of a 96 px square.
		canvas.drawCircle(focusPoint.x, focusPoint.y, (int)(2.5*sideOffset), focusLinePaint);
		focusLinePaint.setColor(0xFF48FF00);
		// Each pair of lines is one corner bracket: both arms start at a corner 2*step from the
		// point on each axis and run one step inward, one vertically and one horizontally.
		canvas.drawLine(focusPoint.x-2*step, focusPoint.y-2*step, focusPoint.x-2*step, focusPoint.y-1*step, focusLinePaint);
		canvas.drawLine(focusPoint.x-2*step, focusPoint.y-2*step, focusPoint.x-1*step, focusPoint.y-2*step, focusLinePaint);
		canvas.drawLine(focusPoint.x-2*step, focusPoint.y+2*step, focusPoint.x-2*step, focusPoint.y+1*step, focusLinePaint);
		canvas.drawLine(focusPoint.x-2*step, focusPoint.y+2*step, focusPoint.x-1*step, focusPoint.y+2*step, focusLinePaint);
		canvas.drawLine(focusPoint.x+2*step, focusPoint.y+2*step, focusPoint.x+2*step, focusPoint.y+1*step, focusLinePaint);
		canvas.drawLine(focusPoint.x+2*step, focusPoint.y+2*step, focusPoint.x+1*step, focusPoint.y+2*step, focusLinePaint);
		canvas.drawLine(focusPoint.x+2*step, focusPoint.y-2*step, focusPoint.x+1*step, focusPoint.y-2*step, focusLinePaint);
		canvas.drawLine(focusPoint.x+2*step, focusPoint.y-2*step, focusPoint.x+2*step, focusPoint.y-1*step, focusLinePaint);
		focusLinePaint.setColor(Color.WHITE);
		
		// Draw menu
		canvas.drawBitmap(bit_menu, null, menuRect, smoothPaint);	
		
		// Draw buttons
		if (!((ONColorMeasureActivity)context).modeSelectionOn) {
			// Each side button shows its selected bitmap while the matching activity flag is set;
			// this view sets the mode and open flags but never clears them.
			canvas.drawBitmap(bit_mode, null, modeRect, smoothPaint);
		} else {
			canvas.drawBitmap(bit_mode_selected, null, modeRect, smoothPaint);
		}
		
		if (!((ONColorMeasureActivity)context).openListOn) {
			canvas.drawBitmap(bit_open, null, openRect, smoothPaint);
		} else {
			canvas.drawBitmap(bit_open_selected, null, openRect, smoothPaint);
		}
		
		if (!((ONColorMeasureActivity)context).cameraFlashOn) {
			canvas.drawBitmap(bit_flash, null, flashRect, smoothPaint);
		} else {
			canvas.drawBitmap(bit_flash_selected, null, flashRect, smoothPaint);
		}
		
		
		canvas.drawBitmap(bit_grab, null, grabRect, smoothPaint);

		if (!((ONColorMeasureActivity)context).locking) {
			canvas.drawBitmap(bit_lock, null, lockRect, smoothPaint);
		} else {
			canvas.drawBitmap(bit_unlock, null, lockRect, smoothPaint);
		}
		
		super.onDraw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me){
		// The base class result is ignored; returning true on every event keeps the view receiving
		// the MOVE and UP events of a gesture that began here.
		super.onTouchEvent(me);
		
		// getAction is compared directly with DOWN, MOVE and UP, so secondary-pointer actions,
		// which carry a pointer index, match none of them and only cause a redraw.
		int action = me.getAction();
		int x = (int)me.getX();
		int y = (int)me.getY();
		
		if (action == MotionEvent.ACTION_DOWN) {
			// The branches compare against the exact strings getPressKey returns, so a label
			// changed there must be changed here too.
			String keyString = getPressKey(x, y);
			
			// Recording the press point is required because the first move's delta is taken from
			// it.
			if (keyString.equals("Focus Point Clicked")) {
				lastTouchX = x;
				lastTouchY = y;
				pointMoving = true;
			} else if (keyString.equals("Grab Color")) {
				// In live camera mode without a lock, a new lock image is taken before the colour
				// is saved; when locked or in another mode, the colour is saved as it stands.
				if (((ONColorMeasureActivity)context).mode.equals("Live Camera") && !((ONColorMeasureActivity)context).locking) {
					((ONColorMeasureActivity)context).updateLockImage();	
				}
				((ONColorMeasureActivity)context).serializeColor();
			} else if (keyString.equals("Lock and Unlock")) {
				// Lock toggles only in live camera mode; in other modes the press does nothing.
				// The snapshot is requested before locking is set.
				if (((ONColorMeasureActivity)context).mode.equals("Live Camera")) {
					if (!((ONColorMeasureActivity)context).locking) {
						((ONColorMeasureActivity)context).updateLockImage();
						((ONColorMeasureActivity)context).locking = true;
					} else {
						((ONColorMeasureActivity)context).locking = false;
					}
				}
			} else if (keyString.equals("Change Mode")) {
				((ONColorMeasureActivity)context).modeSelectionOn = true;
				((ONColorMeasureActivity)context).showDialog(ONColorMeasureActivity.CHANGE_MODE_CODE);
			} else if (keyString.equals("Open Records")) {
				((ONColorMeasureActivity)context).openListOn = true;
				((ONColorMeasureActivity)context).startActivityForResult(new Intent(context, RecordsActivity.class), ONColorMeasureActivity.RECORDS_ACTIVITY_CODE);
			} else if (keyString.equals("Camera Flash")) {
				// Flash is requested only in live camera mode.
				if (((ONColorMeasureActivity)context).mode.equals("Live Camera")) {
					((ONColorMeasureActivity)context).startCameraFlash();
				}
			} else if (keyString.equals("Open Menu")) {
				((ONColorMeasureActivity)context).startMenu();
			} else if (keyString.equals("Camera Auto Focus")) {
				// A press that hits nothing else asks for auto focus, which runs only with the
				// camera on and auto focus enabled.
				if (((ONColorMeasureActivity)context).cameraOn && ((ONColorMeasureActivity)context).autoFocus) {
					((ONColorMeasureActivity)context).startCameraFocus();
				}
			}
		}
		
		// The candidate y (focusPoint.y plus the finger's vertical delta) must lie below
		// adCritical. If it does not, the whole move is dropped and lastTouchX/lastTouchY keep the
		// old finger position. The next event then measures its delta from the last accepted
		// position.
		if (action == MotionEvent.ACTION_MOVE && pointMoving) {
			// Only move while the focus point stays below the ad area
			double stopCritical = focusPoint.y+y-lastTouchY;
			// Example: adOffset 50 gives 57.5; with the ad shown and sideOffset 6 it becomes
			// 105.5, so moves to a y of 105.5 or less are dropped.
			double adCritical = 1.15*((ONColorMeasureActivity) context).adOffset;

			if (((ONColorMeasureActivity) context).adAppear)
				adCritical = adCritical + 8*sideOffset;
			
			if (stopCritical > adCritical) {
				focusPoint.x += (x-lastTouchX);
				focusPoint.y += (y-lastTouchY);
				lastTouchX = x;
				lastTouchY = y;

				// Clamping holds the point between 2 and size-2 on each axis, so the 3x3 window
				// read by updateColorFromLockImage spans coordinates 1 to size-1.
				if (focusPoint.x <= 1) {
					focusPoint.x = 2;
				} else if (focusPoint.x >= screenWidth-1) {
					focusPoint.x = screenWidth - 2;
				}

				if (focusPoint.y <= 1) {
					focusPoint.y = 2;
				} else if (focusPoint.y >= screenHeight-1) {
					focusPoint.y = screenHeight - 2;
				}

				// While locked, each accepted move resamples the frozen image at the new point;
				// otherwise this view does not update the colour.
				if (((ONColorMeasureActivity)context).locking)
					updateColorFromLockImage();
			} 
		}	
		
		// Release ends the drag; later moves are ignored until a new press lands on the point.
		if (action == MotionEvent.ACTION_UP) {
			pointMoving = false;
		}
		// Redraws after every event, even when nothing changed.
		invalidate();
		return true;
	}
	

	/**
	 * Tests run in priority order: the focus point first, so a press within 16*sideOffset of it
	 * (96 px with sideOffset 6) wins over an overlapping button, and a press that hits nothing
	 * becomes an auto focus request.
	 */
	public String getPressKey(int x, int y) {
		if (isPointClicked(focusPoint, x, y, sideOffset*16))
			return "Focus Point Clicked";
		if (grabRect.contains(x, y))
			return "Grab Color";
		if (lockRect.contains(x, y))
			return "Lock and Unlock";
		if (modeRect.contains(x, y))
			return "Change Mode";
		if (openRect.contains(x, y))
			return "Open Records";
		if (flashRect.contains(x, y))
			return "Camera Flash";
		if (menuRect.contains(x, y))
			return "Open Menu";
		return "Camera Auto Focus";
	}
	
	/**
	 * Euclidean distance with a strict comparison, so a touch exactly at the radius misses; e.g.
	 * point (400, 240) and touch (460, 320) are 100 px apart and miss a 96 px radius.
	 */
	public boolean isPointClicked(Point p, int x, int y, int radius) {
		float pLength;
		pLength = (float) Math.sqrt(Math.pow((p.x-x), 2) +
				Math.pow((p.y-y), 2));
		return (pLength < radius);
	}
	
	/**
	 * Averages the 3x3 block around focusPoint in lockImage, using screen coordinates as bitmap
	 * coordinates, and writes the result into the activity's colour fields.
	 */
	public void updateColorFromLockImage() {
		int red = 0;
		int green = 0;
		int blue = 0;
		int sum_red = 0;
		int sum_green = 0;
		int sum_blue = 0;
		int num = 0;
		// Average the 3x3 pixels around the focus point
		for (int i = focusPoint.x-1; i <= focusPoint.x+1; i++)
			for (int j = focusPoint.y-1; j <= focusPoint.y+1; j++) {
				// x and y run from focusPoint minus 1 to plus 1; onTouchEvent's clamping keeps
				// them at least 1 and below the screen size, which lies within the bitmap when it
				// is at least screen-sized.
				int color = ((ONColorMeasureActivity)context).lockImage.getPixel(i, j);
				sum_red = sum_red + Color.red(color);
				sum_green = sum_green + Color.green(color);
				sum_blue = sum_blue + Color.blue(color);
				num++;
			}
		
		// num is always 9 and integer division truncates, e.g. red sums of 908 give 100.
		red = sum_red/num;
		green = sum_green/num;
		blue = sum_blue/num;
		// Packing through Color.rgb and unpacking returns the same averages, since each lies in 0
		// to 255.
		int color = Color.rgb(red, green, blue);
		
		((ONColorMeasureActivity)context).red = Color.red(color);
		((ONColorMeasureActivity)context).green = Color.green(color);
		((ONColorMeasureActivity)context).blue = Color.blue(color);
		float [] hsv = new float[3];
		// colorToHSV gives hue in degrees from 0 to 360 and saturation and value as 0 to 1
		// fractions, which onDraw turns into whole degrees and percent; the name is looked up from
		// the same averaged colour.
		Color.colorToHSV(color, hsv);
		((ONColorMeasureActivity)context).hue = hsv[0];
		((ONColorMeasureActivity)context).saturation = hsv[1];
		((ONColorMeasureActivity)context).value = hsv[2];
		((ONColorMeasureActivity)context).colorName = ((ONColorMeasureActivity)context).getBestMatchingColorName(color);
	}
}
