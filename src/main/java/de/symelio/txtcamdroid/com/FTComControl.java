package de.symelio.txtcamdroid.com;

import android.util.Log;

import de.symelio.txtcamdroid.com.model.ExchangeDataCommand;
import de.symelio.txtcamdroid.com.model.ExchangeDataResponse;
import de.symelio.txtcamdroid.com.model.Statics;

/**
 * Class can be used to control the motors and read the sensors
 *
 */
public final class FTComControl {
    /**
     * Last camera speed accepted by setCameraMotorSpeed. exchangeData re-checks the end stops
     * against it after every data exchange.
     */
    protected float curCamMotorSpeed = 0f;

    protected FTComControl() {
    }

    /**
     * Set the direction / speed of the motors.
     *
     * @param speedA Speed for Motor / Motorchannel A
     * @param speedB Speed for Motor / Motorchannel B
     */
    public final void setMotorSpeed(final float speedA, final float speedB) {
        this.setOutput(0, speedA);
        this.setOutput(1, speedB);
    }

    /**
     * This will move the motors at the given speed for the given distance.
     * This one will not block.
     *
     * @param speedA Speed for Motor / Motorchannel A
     * @param distA  Distance for Motor / Motorchannel A
     * @param speedB Speed for Motor / Motorchannel B
     * @param distB  Distance for Motor / Motorchannel B
     */
    public final void moveMotors(final float speedA, final int distA, final float speedB, final int distB) {
        this.setOutput(0, speedA, distA);
        this.setOutput(1, speedB, distB);
    }

    /**
     * Not supported: always throws.
     * @param pos distance for the camera motor
     */
    public final void moveCameraMotor(final int pos) {
        throw new RuntimeException("it seems like distance does NOT work for the camera motor!");
    }

    /**
     * Sets the speed of the camera motor.
     *
     * @param speed Speed of the camera motor.
     */
    public final void setCameraMotorSpeed(final float speed) {
        Log.e("" + speed, "");
        // A speed pointing into a triggered end stop is not stored. Instead, the motor is set to
        // 0.
        if (!protectedCamera(speed)) {
            this.curCamMotorSpeed = speed;
            this.setOutput(2, speed);
        }
    }

    /**
     * Stops the camera motor if the end sensor in the direction of movement is triggered.
     *
     * @param speed current speed of camera
     * @return true if the camera motor was stopped
     */
    public boolean protectedCamera(float speed) {
        // The lower sensor blocks only positive speeds and the upper one only negative ones. A
        // speed of 0 never triggers a stop, so the motor can always move away from the stop it
        // touched.
        boolean sensorLowerTriggered = getSensorValue(FTSettings.CAMERA_PROTECTION_SENSOR_LOWER) != 0 && !(speed <=0);
        boolean sensorUpperTriggered = getSensorValue(FTSettings.CAMERA_PROTECTION_SENSOR_UPPER) != 0 && !(speed >=0);
        if (sensorUpperTriggered || sensorLowerTriggered) {
            setOutput(2, 0);
            curCamMotorSpeed = 0;
            return true;
        }

        return false;
    }

    /**
     * Changes the brightness of the LEDs
     *
     * @param value Brightness level of LEDs
     */
    public final void setLedBrightness(final float value) {
        // Negated, so a positive brightness drives the second PWM value of output 3. The value
        // must still be within -1..1.
        this.setOutput(3, -value);
    }

    /**
     * Sets the speed of the chosen output
     * @param indexOutput Index of the output
     * @param value Speed from -1.0 to 1.0
     */
    public final void setOutput(final int indexOutput, final float value) {
        this.setOutput(indexOutput, value, 0);
    }

    /**
     * Sets the speed and distance for the given output
     *
     * @param indexOutput index of the output. 0 and 1 are the motors. index 2 is the camera Motor, index 3 the LEDs
     * @param value       value range from -1 to 1 which represents and updates the motor-speed
     * @param distance    distance the motor will move, 0 for none.
     */
    public final void setOutput(final int indexOutput, final float value, final int distance) {
        // Only outputs 0..3 exist; the pwm array holds two entries per output.
        if ((indexOutput < 0) || (indexOutput > 3)) {
            throw new IndexOutOfBoundsException();
        }
        if (value > 1.0f) {
            throw new RuntimeException("value out of bounds: " + value);
        }
        if (value < -1.0f) {
            throw new RuntimeException("value out of bounds: " + value);
        }
        if (distance < 0) {
            throw new RuntimeException("distance must be positive!");
        }
        final ExchangeDataCommand data = FTCom.get().getDataOutput();

        // Each call increments this counter, even if the value did not change.
        data.m_motor_command_id[indexOutput]++;
        // Each output has two PWM values, one per direction, scaled to 0..512. For example, 0.5
        // gives {256, 0}, -1 gives {0, 512}, and 0 gives {0, 0}.
        data.m_pwmOutputValues[(indexOutput * 2) + 0] = (short) (((value >= 0.0f) ? (512.0f * value) : 0.f));
        data.m_pwmOutputValues[(indexOutput * 2) + 1] = (short) (((value <= 0.0f) ? (512.0f * -value) : 0.f));
        // The cast keeps only the low 16 bits, so distances above 32767 wrap.
        data.m_motor_distance[indexOutput] = (short) distance;
    }

    /**
     * This will play a sound which is stored on the TXT.
     * @param soundIndex index of the sound on the TXT
     */
    public final void playSound(int soundIndex) {
        // Only the outgoing command is changed here. Nothing reaches the TXT until exchangeData
        // sends it.
        final ExchangeDataCommand data = FTCom.get().getDataOutput();
        data.m_sound_index = soundIndex;
        data.m_sound_repeat = 1;
        // A new ID is set on every call, even when the index is the same as before.
        data.m_sound_command_id++;

    }

    /**
     * Returns the value of the given universal input
     *
     * @param id index of the input
     * @return sensor-value
     */
    public final int getSensorValue(final int id) {
        final ExchangeDataResponse response = FTCom.get().getDataInput();
        // Eight universal inputs. The value comes from the last exchangeData response, not from a
        // fresh read.
        if ((id < 0) || (id >= Statics.ftIF2013_nUniversalInputs)) {
            throw new IndexOutOfBoundsException();
        }
        return response.m_universalInputs[id];
    }
}
