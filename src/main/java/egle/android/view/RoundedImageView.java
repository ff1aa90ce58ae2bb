/*
 * Draws the image normally, then clears everything outside a rounded rectangle the size of the
 * view, so the corners become transparent. maskPath holds that rectangle with an inverse fill, is
 * rebuilt whenever the size or radius changes, and onDraw paints it with a CLEAR paint after the
 * image is drawn.
 */
package egle.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
	private Path maskPath = new Path();
	private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int cornerRadius = 0;

	public RoundedImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		// An unchanged value skips rebuilding the path and redrawing; negative values are stored
		// as 0, which keeps square corners.
		if (this.cornerRadius == cornerRadius) return;

		if (cornerRadius >= 0) {
			this.cornerRadius = cornerRadius;
		} else {
			this.cornerRadius = 0;
		}

		createMaskPath(getWidth(), getHeight());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Must follow super.onDraw so the clear erases the image pixels outside the rounded shape.
		canvas.drawPath(maskPath, maskPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			createMaskPath(w, h);
		}
	}

	private void createMaskPath(int width, int height) {
		maskPath.reset();
		// The same radius is used on both axes, giving circular corners; the path covers the view
		// bounds from the top-left corner.
		maskPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
	}

	private void init(Context context) {
		// 角丸の外側だけを塗りつぶし、CLEARで透明にする
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);

		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}
}
