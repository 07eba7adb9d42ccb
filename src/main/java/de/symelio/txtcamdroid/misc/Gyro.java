/*
 * Turns accelerometer tilt, measured against a captured baseline, into two speeds between -1 and 1
 * and passes them to a GyroListener. onResume and onPause register and unregister with the
 * SensorManager. Every reading updates the current vector, and start() copies that vector as the
 * baseline and forwards updates until stop().
 */
package de.symelio.txtcamdroid.misc;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Gyro implements SensorEventListener {

	private final SensorManager sensorManager;
	private final Sensor sAccel;

	final int updateUs = 1000 * 100;
	private boolean enabled = false;
	private GyroListener listener = null;
	private float[] vAccelCur = new float[3];
	private float[] vAccelStart = new float[3];

	public Gyro(Activity cnx) {
		sensorManager = (SensorManager) cnx.getSystemService(Context.SENSOR_SERVICE);
		sAccel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void onResume(Activity act) {
		// Without an accelerometer nothing is registered, so no updates arrive.
		if (sAccel != null)
			sensorManager.registerListener(this, sAccel,
					SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Sensor sensor = event.sensor;
		switch (sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			onAccel(event);
			break;
		}
	}

	private void onAccel(SensorEvent event) {
		// The latest reading is kept even while disabled, so start() has a fresh baseline; before
		// any event the baseline is all zeros.
		System.arraycopy(event.values, 0, vAccelCur, 0, 3);

		float fAccX = event.values[0] - vAccelStart[0];
		float fAccY = event.values[1] - vAccelStart[1];
		// A signed power of 0.7 divided by 3 softens small tilts: a delta of 4.0 gives 4^0.7 ≈
		// 2.64, and 2.64/3 ≈ 0.88. Deltas beyond about 4.8 reach the clamp at 1.
		float fSpeedX = (float)(Math.signum(fAccX) * Math.pow(Math.abs(fAccX), 0.7)) / 3.0f;
		float fSpeedY = (float)(Math.signum(fAccY) * Math.pow(Math.abs(fAccY), 0.7)) / 3.0f;
		if (fSpeedY < -1.0f)
			fSpeedY = -1.0f;
		else if (fSpeedY > 1.0f)
			fSpeedY = 1.0f;
		if (fSpeedX < -1.0f)
			fSpeedX = -1.0f;
		else if (fSpeedX > 1.0f)
			fSpeedX = 1.0f;
		// The listener receives the Y speed as x and the negated X speed as y.
		if (enabled && listener != null)
			listener.onGyroUpdate(this, fSpeedY, -fSpeedX);
	}

	public void setListener(GyroListener listener) {
		this.listener = listener;
	}

	public void start() {
		System.arraycopy(vAccelCur, 0, vAccelStart, 0, 3);
		enabled = true;
	}

	public void stop() {
		enabled = false;
	}
}
