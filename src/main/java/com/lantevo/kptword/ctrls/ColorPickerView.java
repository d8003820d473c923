/*
 * A touch color picker drawn in two parts. A hue rectangle fills all but the bottom `MIN_HEIGHT`
 * pixels. Below it, after a 5 px gap, a 40 px bar fades from white through the color under the
 * rectangle marker to black. The rectangle bitmap is built once on the first draw, while the bar
 * is rebuilt on every draw from the rectangle's current pixel. `getColor` reads the bar at its
 * marker, so the reported color depends on both markers.
 */
package com.lantevo.kptword.ctrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	public static final int HEIGHT_PARTS_GAP = 5;
	public static final int HEIGHT_BRIGHT_BAR = 40;
	public static final int HEIGHT_TEST_STRING = 20;
	public static final int MIN_WIDTH = 0;
	/**
	 * 45 px reserved at the bottom for the gap plus the bar.
	 */
	public static final int MIN_HEIGHT = HEIGHT_BRIGHT_BAR + HEIGHT_PARTS_GAP;
	
	/**
	 * Created at the size of the first draw and then reused.
	 */
	private Bitmap _bmpColor = null;
	private Bitmap _bmpBright = null;
	/**
	 * Rectangle marker position. It must stay inside `_bmpColor` for `getPixel`.
	 */
	private int _x = 0;
	private int _y = 0;
	private int _x_Bright = 50;
	
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private OnColorChangedListener _colorChanged = null;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setOnColorChagnedListener(OnColorChangedListener listener) {
		this._colorChanged = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		
		if (this.getWidth() < MIN_WIDTH  && this.getHeight() < MIN_HEIGHT ) {
			canvas.drawColor(Color.RED);
			return ;
		}
		
		drawColorRect(canvas);
		drawColorRectCross(canvas);
		drawBrightBar(canvas);
		drawBrightBarCross(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Centres both markers. A 300x245 view gives a 300x200 rectangle with its marker at
		// (150,100), and the bar marker at x=150.
		this._x = w/2;
		this._y = (h-MIN_HEIGHT)/2;
		this._x_Bright = w/2;
	}
	
	private void onColorChanged(int color) {
		if (this._colorChanged != null) {
			this._colorChanged.onColorChanged(color);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int)event.getX();
		int y = (int)event.getY();
		Rect colorRc = getRectColorRect();
		Rect brightRc = getRectBrightBar();
		
		// Picking in the rectangle re-centres the bright marker. At 0.5 the bar shows the picked
		// color unchanged, so it is reported before the bar is redrawn with it.
		if (colorRc.contains(x, y)) {
			_x = x; 
			_y = y;
			_x_Bright = this.getWidth()/2;
			this.invalidate();
			this.onColorChanged(this.getColorRect());
		}
		
		// The two regions are 5 px apart, so a touch in the gap moves neither marker.
		// `Rect.contains` excludes the right and bottom edges, which keeps the coordinates inside
		// the bitmaps.
		if (brightRc.contains(x, y)) {
			_x_Bright = x;
			this.invalidate();
			this.onColorChanged(this.getColor());
		}
		
		// Consuming the down event keeps the move events coming, so dragging updates the color
		// continuously.
		return true;
	}
	
	private Rect getRectColorRect() {
		return new Rect(0, 0, this.getWidth(), this.getHeight() - MIN_HEIGHT);
	}

	private Rect getRectBrightBar() {
		// With a height of 245 the bar spans y=205 to y=245.
		int top = (this.getHeight() - MIN_HEIGHT) + HEIGHT_PARTS_GAP;
		return new Rect(0, top, this.getWidth(), top + HEIGHT_BRIGHT_BAR);
	}
	
	private Bitmap createColorRect(int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		
		// Red appears at both ends so the hue wraps around. The six bands each take one sixth of
		// the width.
		int colors[] = {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff, 0xffff0000};
		float position[] = {0, 0.16667f, 0.33333f, 0.5f, 0.66667f, 0.83333f, 1.0f};

		LinearGradient lg = new LinearGradient(0, 0, width, 0, colors, position, Shader.TileMode.MIRROR);
		// The second pass lays grey over the hues, from transparent at the top to opaque at the
		// bottom, so colors wash toward mid-grey lower down.
		LinearGradient lg2 = new LinearGradient(0, 0, 0, height, 0x00808080, 0xff808080, Shader.TileMode.MIRROR);

		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setShader(lg);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setShader(lg2);
		canvas.drawRect(0, 0, width, height, paint);
		
		return bmp;
	}
	
	private Bitmap createBrightBar(int color, int width, int height) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// White at the left edge, the picked color at the centre, black at the right edge.
		int colors[] = {0xffffffff, color, 0xff000000};
		float position[] = {0, 0.5f, 1.0f};
		LinearGradient lg = new LinearGradient(0, 0, width, 0, colors, position, Shader.TileMode.MIRROR);

		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(color);
		Paint paint = new Paint();
		paint.setShader(lg);
		canvas.drawRect(0, 0, width, height, paint);

		return bmp;
	}
	
	public int getColorRect() {
		// Valid only after the first draw has created `_bmpColor`.
		return _bmpColor.getPixel(_x, _y);
	}

	public int getColorBright() {
		// The gradient is horizontal, so row 0 is enough.
		return _bmpBright.getPixel(_x_Bright, 0);
	}
	
	public int getColor() { return getColorBright(); }
	
	private void drawColorRect (Canvas canvas) {
		if (_bmpColor == null) {
			_bmpColor = createColorRect(this.getWidth(), this.getHeight()-MIN_HEIGHT);  
		}
		canvas.drawBitmap(_bmpColor, 0, 0, null);
	}

	private void drawBrightBar (Canvas canvas) {
		if (_bmpBright != null) {
			// Frees the previous bar's pixels before it is replaced on each draw.
			_bmpBright.recycle();
		}

		int top = (this.getHeight()-MIN_HEIGHT)+HEIGHT_PARTS_GAP;
		// Reads `_bmpColor`, so `onDraw` must call `drawColorRect` first.
		_bmpBright = createBrightBar(getColorRect(), this.getWidth(), HEIGHT_BRIGHT_BAR);
		canvas.drawBitmap(_bmpBright, 0, top, null);
	}
	
	private void drawColorRectCross(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xff000000);
		paint.setStrokeWidth(3);
		canvas.drawLine(_x-5, _y, _x+6, _y, paint);
		canvas.drawLine(_x, _y-5, _x, _y+6, paint);
	}
	
	public void drawBrightBarCross(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xff000000);
		paint.setStrokeWidth(3);
		// The bar marker line is inset 2 px from the top and bottom of the bar.
		int top = (this.getHeight() - MIN_HEIGHT) + HEIGHT_PARTS_GAP + 2;
		int bottom = top + HEIGHT_BRIGHT_BAR - 4;
		canvas.drawLine(this._x_Bright, top, this._x_Bright, bottom, paint);
	}
	
	public void drawTestString(Canvas canvas) {
		Paint paint = new Paint();
		int color = getColor();
		paint.setColor(color);
		paint.setTextSize(16);
		canvas.drawText("你好，安卓！", 0, this.getHeight()-paint.getFontMetrics().descent, paint);
	}
}
