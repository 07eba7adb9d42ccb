package de.symelio.txtcamdroid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class Key extends View {

	private KeyListener listener;

	public Key(Context context, AttributeSet attrs) {
		super(context, attrs);
		listener = null;
	}

	@Override
	public final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the smaller side as both dimensions to the superclass callback.
		int m = w < h ? w : h;
		super.onSizeChanged(m, m, oldw, oldh);
	}

	public void setListener(KeyListener listener) {
		this.listener = listener;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Touch events are consumed even without a listener. Only DOWN and UP are forwarded, not
		// MOVE; a cancelled touch is forwarded as UP.
		if (listener != null) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				listener.onKeyEvent(this, KeyMode.DOWN);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				listener.onKeyEvent(this, KeyMode.UP);
			}
		}
		return true;
	}
}
