/*
 * Draws a grey track and a white circular thumb whose diameter is half the view's width, and maps
 * the touch's y position to a progress value clamped to 0..max. The listener hears a progress
 * change only when the value actually changes, and it hears start and stop around each touch.
 */
package com.qualatec.j2me.ui.customCtrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical seek bar (brightness). Progress runs 0..max from the bottom to the top; the callbacks
 * mirror android.widget.SeekBar's.
 */
public class VSeekBar extends View {

	public interface onSeekBarChangeListener {
		void onProgressChanged(VSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VSeekBar seekBar);

		void onStopTrackingTouch(VSeekBar seekBar);
	}

	private int max = 100;
	private int progress = 0;
	private onSeekBarChangeListener listener = null;
	private Paint paint = new Paint();

	public VSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		this.max = max;
		if (progress > max)
			progress = max;
		invalidate();
	}

	public void setProgress(int progress) {
		setProgress(progress, false);
	}

	public void setOnSeekBarChangeListener(onSeekBarChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Clamps, then notifies only on a change. For example, with max 100, p = 130 becomes 100, and
	 * a second 130 gives no callback.
	 */
	private void setProgress(int p, boolean fromUser) {
		p = p < 0 ? 0 : (p > max ? max : p);
		if (p != progress) {
			progress = p;
			invalidate();
			if (listener != null)
				listener.onProgressChanged(this, p, fromUser);
		}
	}

	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		int thumb = w / 2;
		// The thumb centre travels from h - thumb/2 at progress 0 up to thumb/2 at max. For
		// example, w 40 and h 220 give thumb 20, and progress 50 of 100 gives y = 220 - 10 - 100 =
		// 110.
		int y = h - thumb / 2 - (max > 0 ? (h - thumb) * progress / max : 0);
		paint.setColor(0xFF808080);
		canvas.drawRect(w / 2 - 2, thumb / 2, w / 2 + 2, h - thumb / 2, paint);
		paint.setColor(0xFFFFFFFF);
		canvas.drawCircle(w / 2, y, thumb / 2, paint);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		// h is the thumb's travel and y is the touch shifted by half the thumb's diameter. With w
		// 40 and h 220, a touch at 110 gives h 200 and y 100, so progress is (200 - 100) * 100 /
		// 200 = 50, matching where onDraw puts the thumb.
		int h = getHeight() - getWidth() / 2;
		int y = (int) event.getY() - getWidth() / 4;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null)
				listener.onStartTrackingTouch(this);
			// fall through: the touch point sets the progress at once
		case MotionEvent.ACTION_MOVE:
			// Guards the division when the view is no taller than half its width.
			if (h > 0)
				setProgress((h - y) * max / h, true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (listener != null)
				listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
