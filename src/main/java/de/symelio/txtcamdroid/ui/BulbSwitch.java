/*
 * A key that cycles through three light levels. Each level has a matching bulb image and is
 * reported as 0, 0.5 or 1 to a BulbSwitchListener. It registers itself as its own KeyListener, so
 * only press-down events advance the level, and the constructor shows level 0 without notifying
 * anyone.
 */
package de.symelio.txtcamdroid.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import de.symelio.txtcamdroid.R;

public class BulbSwitch extends Key implements KeyListener {

	private int level;

	private int[] drawables = new int[] { R.drawable.bulb0, R.drawable.bulb1,
			R.drawable.bulb2 };

	private BulbSwitchListener listener = null;

	public BulbSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setListener(this);
		setImage(0);
	}

	@Override
	public void onKeyEvent(Key key, KeyMode mode) {
		if (mode == KeyMode.DOWN) {
			setLevel(++level);
		}
	}

	public void reset() {
		setLevel(0);
	}

	/**
	 * Values above 2 wrap to 0, so presses step 0, 1, 2, 0, and the listener receives level times
	 * 0.5.
	 */
	private void setLevel(int newVal) {
		if (newVal > 2) {
			newVal = 0;
		}
		this.level = newVal;
		setImage(newVal);

		if (listener != null) {
			listener.newLightLevel(this, level * 0.5f);
		}
	}

	private void setImage(int id) {
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN) {
			setBackgroundDrawable(getResources().getDrawable(drawables[id]));			
		}else {
			setBackground(getResources().getDrawable(drawables[id]));
		}

	}

	public void setListener(BulbSwitchListener listener) {
		this.listener = listener;
	}

}
