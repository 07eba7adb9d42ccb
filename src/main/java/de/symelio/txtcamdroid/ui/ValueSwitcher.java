/*
 * A button that steps through five fractions from 0 to 1 on each click. It labels itself with its
 * name and the value as a whole percentage, and reports each new value to a ValueSwitcherListener.
 */
package de.symelio.txtcamdroid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class ValueSwitcher extends Button {

	private int idx = 0;

	private String name;

	private ValueSwitcherListener listener = null;

	private float[] values = new float[] { 0.00f, 0.25f, 0.50f, 0.75f, 1.00f };

	public ValueSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The name is read from the android:tag attribute.
		setName(attrs.getAttributeValue("http://schemas.android.com/apk/res/android",
				"tag"));
		setOnClickListener(new OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The index wraps, so clicks give 0.25, 0.5, 0.75, 1, then 0 again.
				idx++;
				idx %= values.length;
				update();
				if (listener != null) {
					listener.onValueChanged(ValueSwitcher.this, getValue());
				}
			}
		});
	}

	public void setName(String name) {
		this.name = name;
		update();
	}

	/**
	 * Returns to 0 and relabels without notifying the listener.
	 */
	public void reset() {
		idx = 0;
		update();
	}

	public float getValue() {
		return values[idx];
	}

	public void setListener(ValueSwitcherListener listener) {
		this.listener = listener;
	}

	private void update() {
		setText(this.name + ": " + (int) (getValue() * 100) + "%");
	}

}
