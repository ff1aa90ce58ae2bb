package egle.android.view;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

/** Test helper: finger gestures dispatched to a view. */
final class Touch {

    private Touch() {
    }

    /** One event; xy holds x and y of each pointer. */
    private static void send(View view, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** One finger down at (x, y), moved by each (dx, dy) step in turn, then up. */
    static void drag(View view, float x, float y, float... steps) {
        send(view, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 0; i < steps.length; i += 2) {
            x += steps[i];
            y += steps[i + 1];
            send(view, MotionEvent.ACTION_MOVE, x, y);
        }
        send(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Two fingers on a horizontal line through (cx, cy), apart by each span in turn. */
    static void pinch(View view, float cx, float cy, float... spans) {
        float half = spans[0] / 2;
        send(view, MotionEvent.ACTION_DOWN, cx - half, cy);
        send(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - half, cy, cx + half, cy);
        for (float span : spans) {
            half = span / 2;
            send(view, MotionEvent.ACTION_MOVE, cx - half, cy, cx + half, cy);
        }
        send(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - half, cy, cx + half, cy);
        send(view, MotionEvent.ACTION_UP, cx - half, cy);
    }
}
