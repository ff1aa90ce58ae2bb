/*
 * Tests ShutterView's circle. layOut() sizes the view to 400x300 and checks that the circle starts
 * centred at (200, 150) with the default radius scaled by screen density. The tests then drag the
 * circle, pinch its radius and redraw after a width change, using gestures from the Touch helper.
 */
package egle.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ShutterViewTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** A 400x300 view; the circle starts in the middle with the default radius. */
    private ShutterView layOut() {
        ShutterView view = new ShutterView(activity);
        view.layout(0, 0, 400, 300);
        assertEquals(200, view.getShutterCenterX());
        assertEquals(150, view.getShutterCenterY());
        // The default radius is multiplied by density and cut to an int.
        assertEquals((int) (ShutterView.RADIUS_DEFAULT * activity.getResources().getDisplayMetrics().density), view.getShutterRadius());
        return view;
    }

    @Test
    public void dragMovesCircleOnlyWhileItStaysInside() {
        ShutterView view = layOut();

        // Moves of 20 and then 80 from the centre take it to x 300.
        Touch.drag(view, 200, 150, 20, 0, 80, 0);
        assertEquals(300, view.getShutterCenterX());

        // The move would take x to 360, which is refused, while y still moves from 150 to 170.
        Touch.drag(view, 300, 150, 60, 20);
        assertEquals("blocked axis stays", 300, view.getShutterCenterX());
        assertEquals("other axis moves", 170, view.getShutterCenterY());
    }

    @Test
    public void pinchRadiusStopsAtNearestEdgeAndAtMinimum() {
        ShutterView view = layOut();
        view.setMinimumShutterRadius(40);

        Touch.pinch(view, 200, 150, 200, 240, 960);
        // Spreading the fingers from 200 to 960 grows the radius only to 150, the distance from
        // the centre to the top and bottom edges.
        assertEquals(150, view.getShutterRadius());

        Touch.pinch(view, 200, 150, 960, 900, 450, 225);
        // Closing the fingers from 960 to 225 shrinks it only to the minimum of 40 set above.
        assertEquals(40, view.getShutterRadius());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleKeepsItsRelativePlaceWhenOneSideChanges() {
        ShutterView view = layOut();
        // The width halves, so the centre moves from x 200 of 400 to x 100 of 200.
        view.layout(0, 0, 200, 300);

        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        assertEquals(0, bitmap.getPixel(100, 150));
        // The centre stays clear, while a point 70 px to its right is covered by the
        // half-transparent black shade.
        assertEquals(0x80000000, bitmap.getPixel(170, 150));
    }
}
