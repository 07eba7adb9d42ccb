/*
 * Draws a square joystick from scaled background and knob bitmaps. It reports the knob offset,
 * from -1 to 1 per axis with y pointing up, to a JoystickListener. onSizeChanged fixes the centre,
 * and preRender scales the bitmaps and sets the travel limit. setButtonPos clamps each touch,
 * applies the axis mode and lock, and reports only changed offsets.
 */
package de.symelio.txtcamdroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.symelio.txtcamdroid.R;

// Joystick-Widget

public final class Joystick extends View {

	// BG-Resource
	private Bitmap bmBackground;
	// Button-Resource
	private Bitmap bmButton;

	private float bRad;

	// Koordinaten des Mittelpunktes
	private final PointF posCenter = new PointF();

	// Koordinaten des Button
	private final PointF posButton = new PointF();

	// Vektor Mittelpunkt zum Button
	private final PointF distFromCenter = new PointF();

	// maximale Auslenkung des Buttons vom Mittelpunkt
	private float maxWay;

	// Zeitstempel des letzten Touch-Events
	private long lastTouchEvent;

	// Listener, der Informationen von neuen Buttonpositionen erhält
	private JoystickListener listener;

	/**
	 * Last offset reported, starting at 0,0, so centring the knob reports nothing until it has
	 * moved away.
	 */
	private PointF lastPos = new PointF();

	private JoystickMode mode;

	private boolean lockInTheMiddle = false;

	public final void setLockInTheMiddle(boolean lockInTheMiddle) {
		this.lockInTheMiddle = lockInTheMiddle;
	}

	public Joystick(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Without android:orientation both axes are used, and "vertical" or 1 selects VERTICAL.
		// Any other value throws, so HORIZONTAL is reachable only through setMode.
		String orientation = attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "orientation");
		if (orientation == null) {
			mode = JoystickMode.BOTH;
		} else if ("vertical".equals(orientation) || "1".equals(orientation)) {
			mode = JoystickMode.VERTICAL;
		} else {
			throw new RuntimeException("unsupported orientation: "
					+ orientation);
		}

	}
	
	public void setMode(JoystickMode mode) {
		this.mode = mode;
		preRender();
	}

	public final void setListener(JoystickListener listener) {
		this.listener = listener;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The view is made square from the smaller side: 300 by 200 becomes 200 by 200 with centre
		// 100,100.
		if (w >= h)
			w = h;
		super.onSizeChanged(w, w, oldw, oldh);

		posCenter.set(w / 2, w / 2);
		// maxWay comes from preRender and must be known before the button position is reported.
		preRender();
		centerButton();
	}

	private final void preRender() {
		// get sizes-----------------------
		int sizeX = (int) (posCenter.x * 2);

		// Until the first size change the centre is 0,0 and no bitmaps are built.
		if (sizeX == 0) {
			return;
		}

		// load images --------------------
		int idBG = R.drawable.joystick_bg;
		if (mode != JoystickMode.BOTH) {
			idBG = R.drawable.joystick_bg_ver;
		}
		Bitmap bmBGOrg = ((BitmapDrawable) getResources().getDrawable(
				idBG))
				.getBitmap();
		Bitmap bmButtonOrg = ((BitmapDrawable) getResources().getDrawable(
				R.drawable.joystick_button)).getBitmap();

		// scale images--------------------
		float zoomer = (float) sizeX / bmBGOrg.getWidth();

		// Both bitmaps use the factor that fits the background width to the view, keeping their
		// proportions.
		int sizeBG = (int) (bmBGOrg.getWidth() * zoomer);
		int sizeButton = (int) (bmButtonOrg.getHeight() * zoomer);

		bmBackground = Bitmap.createScaledBitmap(bmBGOrg, sizeBG, sizeBG, true);
		bmButton = Bitmap.createScaledBitmap(bmButtonOrg, sizeButton, sizeButton,
				true);

		// store some values---------------
		bRad = sizeButton / 2;
		// Travel is the view radius less the knob radius, divided by 1.25 and truncated: size 200
		// with a 40 px knob gives 80 / 1.25 = 64.
		maxWay = (int) ((sizeX / 2 - bRad) / 1.25);
	}

	private final void centerButton() {
		setButtonPos(posCenter.x, posCenter.y);
	}

	private final void setButtonPos(float x, float y) {

		distFromCenter.set(x - posCenter.x, y - posCenter.y);
		float radius = length(distFromCenter);

		// Touches beyond maxWay are pulled back along their direction: offset 96,72 has length
		// 120, and with maxWay 64 it scales to 51.2,38.4.
		if (radius > maxWay) {
			float f = maxWay / radius;
			distFromCenter.set(distFromCenter.x * f, distFromCenter.y * f);
			x = distFromCenter.x + posCenter.x;
			y = distFromCenter.y + posCenter.y;
		}

		// Axis modes zero the other component after clamping, so that same diagonal touch in
		// VERTICAL mode reports 38.4 / 64 = 0.6.
		if (mode == JoystickMode.VERTICAL) {
			x = posCenter.x;
			distFromCenter.x = 0;
		} else if (mode == JoystickMode.HORIZONTAL) {
			y = posCenter.y;
			distFromCenter.y = 0;
		}

		// The lock pins only the drawn knob; the reported offset still follows the finger.
		if (lockInTheMiddle) {
			x = posCenter.x;
			y = posCenter.y;
		}

		posButton.set(x, y);

		curPos.x = distFromCenter.x / maxWay;
		curPos.y = distFromCenter.y / maxWay;

		if (listener == null) {
			return;
		}

		// y is negated when reported so an upward push is positive, and lastPos updates only while
		// a listener is set.
		if (lastPos.x != curPos.x || lastPos.y != curPos.y) {
			lastPos.x = curPos.x;
			lastPos.y = curPos.y;
			listener.onJoystickMoved(this, curPos.x, -curPos.y);
		}
	}

	private final float length(PointF point) {
		return (float) Math.sqrt(point.x * point.x + point.y * point.y);
	}

	private final PointF curPos = new PointF();

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Recentering reports 0,0 through onJoystickMoved, if the position changed, before
		// onJoystickReleased. A cancelled gesture ends the same way as a lifted finger.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			centerButton();
			if (listener != null) {
				listener.onJoystickReleased(this);
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			setButtonPos(event.getX(), event.getY());
			if (listener != null) {
				listener.onJoystickPressed(this, curPos.x, -curPos.y);
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves within 40 ms of the last handled one are consumed without moving or redrawing
			// the knob.
			if ((event.getEventTime() - lastTouchEvent) < 40) {
				return true;
			}
			lastTouchEvent = event.getEventTime();

			// move the button
			setButtonPos(event.getX(), event.getY());
		}
		invalidate();

		return true;
	}

	@Override
	public final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawBitmap(bmBackground, 0.0f, 0.0f, null);
		canvas.drawBitmap(bmButton, posButton.x - bRad, posButton.y - bRad, null);
	}
}
