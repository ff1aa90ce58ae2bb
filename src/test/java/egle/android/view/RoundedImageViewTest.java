/*
 * Draws a RoundedImageView filled with red into a 100x100 bitmap and checks single pixels. With
 * radius 20, corner pixels outside the arc are transparent, while edge midpoints and points inside
 * the arc stay red. A negative radius is stored as 0, which gives square corners.
 */
package egle.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

    private static Bitmap draw(RoundedImageView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void cornersOutsideRadiusAreClearedAndNegativeRadiusSquaresThem() {
        RoundedImageView view = new RoundedImageView(Robolectric.buildActivity(Activity.class).setup().get());
        view.setImageDrawable(new ColorDrawable(Color.RED));
        view.setCornerRadius(20);
        // Laying out at 100x100 makes the view the same size as the bitmap.
        view.layout(0, 0, 100, 100);

        Bitmap rounded = draw(view);
        assertEquals(Color.TRANSPARENT, rounded.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, rounded.getPixel(98, 98));
        assertEquals(Color.RED, rounded.getPixel(50, 0));
        // From the arc's centre at (20, 20), the point (8, 8) is about 17 px away, inside radius
        // 20, while (1, 1) is about 27 px away and cleared.
        assertEquals(Color.RED, rounded.getPixel(8, 8));

        view.setCornerRadius(-5);
        // The negative radius is stored as 0, so (1, 1) is drawn red again.
        assertEquals(0, view.getCornerRadius());
        assertEquals(Color.RED, draw(view).getPixel(1, 1));
    }
}
