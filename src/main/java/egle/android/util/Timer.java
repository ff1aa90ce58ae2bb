/*
 * A repeating or single-shot timer built on Handler messages. start() queues a delayed empty
 * message whose what is a new timerId, and handleMessage calls the listener, then either stops or
 * queues the next tick under the same id. Because each start increments the id, messages queued by
 * earlier starts no longer match and are ignored, and calling start while active restarts the full
 * interval.
 */
package egle.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Timer extends Handler {
	private OnTimeoutListener onTimeoutListener = null;
	private boolean active = false;
	private long interval = 0;
	private boolean singleShot = false;
	private int timerId = 0;

	public static interface OnTimeoutListener {
		public void onTimeout(Timer timer);
	}

	public Timer(OnTimeoutListener listener) {
		onTimeoutListener = listener;
	}

	public Timer() {

	}

	public Timer(Looper looper) {
		super(looper);
	}

	public Timer(Looper looper, OnTimeoutListener listener) {
		super(looper);
		onTimeoutListener = listener;
	}

	public OnTimeoutListener getOnTimeoutListener() {
		return onTimeoutListener;
	}

	public void setOnTimeoutListener(OnTimeoutListener onTimeoutListener) {
		this.onTimeoutListener = onTimeoutListener;
	}

	public boolean isActive() {
		return active;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		// Negative values are ignored and the previous interval is kept; zero delivers ticks as
		// soon as the looper gets to them.
		if (interval < 0) {
			return;
		}
		this.interval = interval;
	}

	public boolean isSingleShot() {
		return singleShot;
	}

	public void setSingleShot(boolean singleShot) {
		this.singleShot = singleShot;
	}

	public void start() {
		timerId++;
		active = true;
		sendEmptyMessageDelayed(timerId, interval);
	}

	public void start(long interval) {
		if (interval < 0) {
			return;
		}
		this.interval = interval;
		start();
	}

	public void stop() {
		active = false;
		// Removes only messages carrying the current id; older ones are already ignored because
		// their id no longer matches.
		removeMessages(timerId);
	}

	@Override
	public void handleMessage(Message msg) {
		// The id check ignores messages left from earlier starts, and active ignores a tick that
		// arrives after stop.
		if (active && msg.what == timerId) {
			if (onTimeoutListener != null) {
				onTimeoutListener.onTimeout(this);
			}

			// A listener that called start() has queued a message under a new id; that start
			// stands, and this message neither stops nor re-queues the timer.
			if (msg.what != timerId) {
				return;
			}

			if (singleShot) {
				stop();
			} else {
				sendEmptyMessageDelayed(timerId, interval);
			}
		}
	}
}
