/*
 * Shows a drawable that the user can pan with one finger and pinch-zoom, by editing one shared
 * Matrix that the view draws with in MATRIX scale type. onMeasure fits and centres the drawable at
 * zoom 1 and records the fitted size in originWidth and originHeight. Touch events pass through a
 * ScaleGestureDetector, a GestureDetector and the drag code in the touch listener, and all three
 * change the same matrix. zoomScale is tracked apart from the matrix as a multiple of the fitted
 * size. fixTrans runs after each move or scale so the image stays within the view's bounds.
 */
package egle.android.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnDoubleTapListener onDoubleTapListener;
	private OnSingleTapListener onSingleTapListener;
	private OnZoomScaleChangeListener onZoomScaleChangeListener;
	private int viewWidth;
	private int viewHeight;
	private  int oldMeasuredWidth;
	private  int oldMeasuredHeight;
	/**
	 * Both detectors see each event first, so onScaleBegin can set mode to ZOOM before the MOVE
	 * case runs, and a pinch does not also drag. On each axis where the zoomed image fits in the
	 * view, the drag delta becomes 0. fixTrans then clamps what remains. Returning true consumes
	 * the event so the rest of the gesture keeps arriving.
	 */
	private OnTouchListener onTouchListener = new OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			scaleDetector.onTouchEvent(event);
			gestureDetector.onTouchEvent(event);
			PointF curr = new PointF(event.getX(), event.getY());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				last.set(curr);
				start.set(last);
				mode = DRAG;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					float dx = curr.x - last.x;
					float dy = curr.y - last.y;
					dx = getFixDragTrans(dx, viewWidth, originWidth * zoomScale);
					dy = getFixDragTrans(dy, viewHeight, originHeight * zoomScale);
					matrix.postTranslate(dx, dy);
					fixTrans();
					last.set(curr.x, curr.y);
				}
				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;
				int xDiff = (int) Math.abs(curr.x - start.x);
				int yDiff = (int) Math.abs(curr.y - start.y);
				break;
			// Once a finger of a pinch lifts, mode stays NONE, so the finger still down does not
			// drag until a new ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
			}
			setImageMatrix(matrix);
			invalidate();
			return true;
		}
	};
	/**
	 * Size of the drawable as fitted at zoom 1; times zoomScale it gives the on-screen size that
	 * every bounds check uses.
	 */
	private float originWidth;
	private float originHeight;
	
	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private float minimumZoomScale = 1.0f;
	/**
	 * Kept between minimumZoomScale and maximumZoomScale by onScale; 1 means the fitted size.
	 */
	private float zoomScale = 1.0f;
	private float maximumZoomScale = 3.0f;
	
	public float getMaximumZoomScale() {
		return maximumZoomScale;
	}

	public void setMaximumZoomScale(float maximumZoomScale) {
		this.maximumZoomScale = maximumZoomScale;
	}
	
	public float getZoomScale() {
		return zoomScale;
	}

	public interface OnSingleTapListener {
		public void onSingleTap(TouchImageView imageView);
	}

	public interface OnDoubleTapListener {
		public void onDoubleTap(TouchImageView imageView);
	}
	
	public interface OnZoomScaleChangeListener {
		public void onZoomScaleChange(TouchImageView imageView , float zoomScale);
	}

	public OnSingleTapListener getOnSingleTapListener() {
		return onSingleTapListener;
	}

	public void setOnSingleTapListener(OnSingleTapListener onSingleTapListener) {
		this.onSingleTapListener = onSingleTapListener;
	}

	public OnDoubleTapListener getOnDoubleTapListener() {
		return onDoubleTapListener;
	}

	public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
		this.onDoubleTapListener = onDoubleTapListener;
	}

	public OnZoomScaleChangeListener getOnZoomScaleChangeListener() {
		return onZoomScaleChangeListener;
	}

	public void setOnZoomScaleChangeListener(
			OnZoomScaleChangeListener onZoomScaleChangeListener) {
		this.onZoomScaleChangeListener = onZoomScaleChangeListener;
	}

	/**
	 * 重置缩放比例至最小值<br>
	 * <i>同时将图片移动至左上角</i>
	 */
	public void resetZoomScale() {
		// A fresh identity matrix drops both the fit-to-view scale and any panning.
		zoomScale = 1.0f;
		matrix = new Matrix();
		setImageMatrix(matrix);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Sizes come from the measure specs, not from super.onMeasure's result; oldMeasured* start
		// at 0, so the first non-zero measure always passes the check below.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		if ((oldMeasuredWidth == viewWidth && oldMeasuredHeight == viewHeight)
				|| viewWidth == 0 || viewHeight == 0) {
			return;
		}
		oldMeasuredHeight = viewHeight;
		oldMeasuredWidth = viewWidth;
		// Fitting only runs at zoom 1, so a zoomed image keeps its matrix across re-measures and
		// is only re-clamped. Example: view 1000x800 and drawable 500x500 give scaleX 2, scaleY
		// 1.6 and scale 1.6, an 800x800 image with dx 100 and dy 0, so originWidth and
		// originHeight are both 800.
		if (zoomScale == 1f) {
			Drawable drawable = getDrawable();
			if (drawable == null || drawable.getIntrinsicWidth() == 0
					|| drawable.getIntrinsicHeight() == 0) {
				return;
			}
			// Fit to screen.
			int bmWidth = drawable.getIntrinsicWidth();
			int bmHeight = drawable.getIntrinsicHeight();
			float scaleX = (float) viewWidth / (float) bmWidth;
			float scaleY = (float) viewHeight / (float) bmHeight;
			float scale = Math.min(scaleX, scaleY);
			matrix.setScale(scale, scale);
			// Center the image
			float redundantYSpace = viewHeight - (scale * bmHeight);
			float redundantXSpace = viewWidth - (scale * bmWidth);
			float dy = redundantYSpace / 2;
			float dx = redundantXSpace / 2;
			matrix.postTranslate(dx, dy);
			originWidth = viewWidth - 2 * dx;
			originHeight = viewHeight - 2 * dy;
			setImageMatrix(matrix);
		}
		fixTrans();
	}

	// 初始化的时候设置无模式
	private static final int NONE = 0;
	// //拖拉图片模式
	private static final int DRAG = 1;
	// //放大缩小图片模式
	private static final int ZOOM = 2;

	/**
	 * Changes made inside the detector callbacks become visible through the setImageMatrix call at
	 * the end of onTouch.
	 */
	private Matrix matrix;
	// 记录当前操作的状态
	private int mode = NONE;
	// 记住上次触屏的坐标
	private PointF last = new PointF();
	private PointF start = new PointF();
	private float[] matrixValues;

	/**
	 * 初始化手势检测器与图片矩阵
	 */
	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		gestureDetector = new GestureDetector(context, new GestureListener());
		matrix = new Matrix();
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		setOnTouchListener(onTouchListener);
	}

	/*
	 * 修正图片的偏移量
	 */
	private void fixTrans() {
		// The translation is the image's top-left corner in view coordinates; getFixTrans gives
		// the shift that brings it back into range.
		matrix.getValues(matrixValues);
		// 当前图像的偏移量(左,上)
		float transX = matrixValues[Matrix.MTRANS_X];
		float transY = matrixValues[Matrix.MTRANS_Y];
		float fixTransX = getFixTrans(transX, viewWidth , originWidth * zoomScale );
		float fixTransY = getFixTrans(transY, viewHeight, originHeight * zoomScale);
		if (fixTransX != 0 || fixTransY != 0)
			matrix.postTranslate(fixTransX, fixTransY);
	}

	/**
	 * 图片未超出控件时不允许拖动
	 */
	private float getFixDragTrans(float delta, float viewSize, float contentSize) {
		// At zoom 1 with a 1000-wide view and an 800-wide image, horizontal drags return 0 and the
		// image stays put on that axis.
		if (contentSize <= viewSize)
			return 0;
		return delta;
	}

	/**
	 * 防止图片超出屏幕边界
	 */
	private float getFixTrans(float trans, float viewSize, float contentSize) {
		// The top-left offset may lie in [0, view - content] when the image fits and in [view -
		// content, 0] when it overflows. The return value shifts trans to the nearer bound, or is
		// 0 if trans is already inside. Example: view 1000 and content 1600 give [-600, 0]; trans
		// -700 returns 100 and trans 50 returns -50.
		float minTrans, maxTrans;
		if (contentSize <= viewSize) {// 实际应用为图片小于等于TouchImageView
			// 必须要上、左边缩进
			minTrans = 0;
			maxTrans = viewSize - contentSize;
		} else {
			// 图片大于TouchImageView
			minTrans = viewSize - contentSize;
			maxTrans = 0;
		}
		if (trans < minTrans)
			return -trans + minTrans;
		if (trans > maxTrans)
			return -trans + maxTrans;
		return 0;
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			if (onSingleTapListener != null) {
				onSingleTapListener.onSingleTap(TouchImageView.this);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent event) {
			if (onDoubleTapListener != null) {
				onDoubleTapListener.onDoubleTap(TouchImageView.this);
			}
			return true;
		}
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// When zoomScale is clamped, scaleFactor is recomputed so the matrix scales only up to
			// the limit. Example: zoomScale 2.8 and factor 1.2 give 3.36, which is clamped to 3,
			// so the matrix scales by 3 / 2.8 ≈ 1.071.
			float scaleFactor = detector.getScaleFactor();
			float origScale = zoomScale;
			zoomScale *= scaleFactor;
			if (zoomScale > maximumZoomScale) {// 最大缩放比例
				zoomScale = maximumZoomScale;
				scaleFactor = maximumZoomScale / origScale;
			} else if (zoomScale < minimumZoomScale) {// 最小缩放比例
				zoomScale = minimumZoomScale;
				scaleFactor = minimumZoomScale / origScale;
			}
			
			// While either dimension still fits in the view, scaling pivots on the view centre so
			// the fitted image stays centred. Once both overflow, it pivots on the pinch focus.
			// fixTrans then pulls back any edge that scaling pushed past the bounds.
			if ((originWidth * zoomScale <= viewWidth)
					|| (originHeight * zoomScale <= viewHeight))// 图片未超出控件时以控件中心缩放
				matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2,
						viewHeight / 2);
			else
				matrix.postScale(scaleFactor, scaleFactor,
						detector.getFocusX(), detector.getFocusY());
			fixTrans();
			if(onZoomScaleChangeListener != null){
				onZoomScaleChangeListener.onZoomScaleChange(TouchImageView.this, zoomScale);
			}
			return true;
		}
	}
}
