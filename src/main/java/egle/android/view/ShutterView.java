/*
 * Dims the whole view except a circular hole that the user drags with one finger and resizes with
 * a pinch. The hole's center is stored as fractions of the width and height, so it keeps its
 * relative position when the view is resized, while the radius is kept in pixels and starts at 48
 * dp. Both gesture listeners and onSizeChanged rebuild the same inverse-filled circle path, and
 * onDraw fills it with the tint paint.
 */
package egle.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.lang.reflect.Method;

public class ShutterView extends View {
	public static final int RADIUS_DEFAULT = 48;

	private Path path = new Path();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float radius;
	private float canonicalX = 0.5f;
	private float canonicalY = 0.5f;
	private float minimumRadius = 0;

	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;

	private class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float vw = getWidth();
			float vh = getHeight();
			float x = canonicalX * vw;
			float y = canonicalY * vh;

			// Example: in a 400x300 view with the center at (200,150), the nearest edge is 150
			// away, so a radius scaled to 180 is cut back to 150.
			radius *= detector.getScaleFactor();

			// 中心から各辺までの最短距離を半径の上限とする
			float limitRadius = x;
			if (y < limitRadius) {
				limitRadius = y;
			}
			if (vw - x < limitRadius) {
				limitRadius = vw - x;
			}
			if (vh - y < limitRadius) {
				limitRadius = vh - y;
			}

			if (radius > limitRadius) {
				// Truncated to whole pixels when clamped.
				radius = (int)limitRadius;
			}

			// Checked after the upper limit, so the minimum wins when it exceeds the room left to
			// the edges.
			if (radius < minimumRadius) {
				radius = minimumRadius;
			}

			path.reset();
			path.addCircle(x, y, radius, Path.Direction.CW);
			invalidate();
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			float vw = getWidth();
			float vh = getHeight();
			float x = canonicalX * vw;
			float y = canonicalY * vh;

			// The distance is the previous position minus the current one, so subtracting it moves
			// the circle with the finger.
			float nextX = x - distanceX;
			// Each axis is checked separately, and a move is refused if the circle would reach or
			// pass an edge. Example: width 400, radius 50, x 360, distanceX -20 gives nextX 380,
			// and 380+50 exceeds 400, so x stays.
			if (nextX - radius > 0 && nextX + radius < vw) {
				x = nextX;
			}

			float nextY = y - distanceY;
			if (nextY - radius > 0 && nextY + radius < vh) {
				y = nextY;
			}

			canonicalX = x / vw;
			canonicalY = y / vh;

			path.reset();
			path.addCircle(x, y, radius, Path.Direction.CW);
			invalidate();
			return true;
		}
	}

	public ShutterView(Context context) {
		super(context);
		init(context);
	}

	public ShutterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShutterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public int getShutterCenterX() {
		return (int)(canonicalX * getWidth());
	}

	public int getShutterCenterY() {
		return (int)(canonicalY * getHeight());
	}

	public int getShutterRadius() {
		return (int)radius;
	}

	public int getMinimumShutterRadius() {
		return (int)minimumRadius;
	}

	public void setMinimumShutterRadius(int radius) {
		if (radius > 0) {
			// The radius itself is raised to this minimum only during the next scale gesture.
			minimumRadius = radius;
		} else {
			minimumRadius = 0;
		}
		invalidate();
	}

	public void setTintAlpha(int alpha) {
		if (alpha > 255) {
			alpha = 255;
		} else if (alpha < 0) {
			alpha = 0;
		}

		// The shade is always black; only its opacity changes.
		paint.setColor(Color.argb(alpha, 0, 0, 0));
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees every event, and scrolling is handled only while no pinch is in
		// progress.
		scaleGestureDetector.onTouchEvent(event);
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the view receiving the rest of each gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			int x = (int)(canonicalX * w);
			int y = (int)(canonicalY * h);

			path.reset();
			path.addCircle(x, y, radius, Path.Direction.CW);
		}
	}

	private void init(Context context) {
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureListener());
		gestureDetector = new GestureDetector(context, new GestureListener());

		float density = context.getResources().getDisplayMetrics().density;
		// Example: at density 2.0 the starting radius is 96 pixels.
		radius = density * RADIUS_DEFAULT;

		paint.setColor(0x80000000);

		path.setFillType(Path.FillType.INVERSE_WINDING);

		// setLayerTypeが使える場合はソフトウェアレイヤーに切り替える
		try {
			// Looked up by reflection, so a platform without setLayerType skips the switch and
			// keeps the default layer.
			Method m = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
			m.invoke(this, View.LAYER_TYPE_SOFTWARE, paint);
		} catch (Exception e) {
		}
	}
}
