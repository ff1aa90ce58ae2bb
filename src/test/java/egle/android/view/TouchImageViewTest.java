/*
 * Tests the image matrix of TouchImageView with a 1000x500 drawable. size() measures and lays out
 * the view at an exact size, and assertMatrix reads its scale and translation. The tests cover
 * fitting and centring on each new size, pinch zoom limited to a range and reported to a listener,
 * drags that stop at the image edges, and resetting the zoom.
 */
package egle.android.view;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private final TouchImageView view = new TouchImageView(Robolectric.buildActivity(Activity.class).setup().get());

    public TouchImageViewTest() {
        GradientDrawable drawable = new GradientDrawable();
        // A GradientDrawable with a set size gives the view an image size to fit.
        drawable.setSize(1000, 500);
        view.setImageDrawable(drawable);
    }

    private void size(int width, int height) {
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /** Scale, x and y translation of the image matrix. */
    private void assertMatrix(float scale, float x, float y) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(scale, values[Matrix.MSCALE_X], 1e-4f);
        assertEquals(scale, values[Matrix.MSCALE_Y], 1e-4f);
        assertEquals(x, values[Matrix.MTRANS_X], 1e-3f);
        assertEquals(y, values[Matrix.MTRANS_Y], 1e-3f);
    }

    @Test
    public void fitsAndCentresImageAgainOnEachNewSize() {
        size(300, 400);
        // The scale is the smaller of 300/1000 and 400/500, 0.3, giving a 300x150 image; centred,
        // its top is at (400 - 150) / 2 = 125.
        assertMatrix(0.3f, 0, 125);

        size(400, 400);
        // The scale is 400/1000 = 0.4, giving 400x200, with its top at (400 - 200) / 2 = 100.
        assertMatrix(0.4f, 0, 100);

        Touch.drag(view, 200, 200, 60, 60);
        // At the fitted scale a drag leaves the image where it is.
        assertMatrix(0.4f, 0, 100);
    }

    @Test
    public void pinchZoomIsClampedAndDragStopsAtImageEdges() {
        List<Float> zooms = new ArrayList<>();
        view.setOnZoomScaleChangeListener((v, zoomScale) -> zooms.add(zoomScale));
        size(400, 400);

        Touch.pinch(view, 200, 200, 200, 240, 1200);
        assertEquals(3f, view.getZoomScale(), 0f);
        assertEquals(3f, zooms.get(zooms.size() - 1), 0f);
        // A 6x spread is limited to zoom 3, so the scale is 0.4 * 3 = 1.2; zooming about (200,
        // 200) gives x = 200 - 200 * 3 = -400 and y = 200 - 100 * 3 = -100.
        assertMatrix(1.2f, -400, -100);

        Touch.drag(view, 200, 200, 1000, 1000);
        // A drag far right and down stops with the left and top edges at 0.
        assertMatrix(1.2f, 0, 0);
        Touch.drag(view, 200, 200, -2000, -2000);
        // A drag far left and up stops at 400 - 1200 = -800 and 400 - 600 = -200.
        assertMatrix(1.2f, -800, -200);

        Touch.pinch(view, 200, 200, 960, 900, 180);
        // Closing to 180 of 960 would give 3 * 0.1875, about 0.56, which is raised to the minimum
        // zoom of 1.
        assertEquals(1f, view.getZoomScale(), 0f);
        assertEquals(1f, zooms.get(zooms.size() - 1), 0f);

        view.resetZoomScale();
        assertMatrix(1f, 0, 0);
    }
}
