/*
 * Checks how the screen's controls turn into output values at the ControllerStub. The tests cover
 * the motor joystick in both modes and with tilt steering, the camera joystick with its end stop
 * and in separate mode, the M3 and M4 switchers, the photo button and direct FTComControl calls.
 * Each test writes preferences, connects, then touches or clicks a view. It then waits until the
 * outputs match within 0.01. The ControllerStub works out each output from every ExchangeData
 * command as (pwm[2i] - pwm[2i+1]) / 512.
 */
package de.symelio.txtcamdroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.com.FTCom;
import de.symelio.txtcamdroid.com.FTComControl;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AgainstStandIn {
    /** Waits until the stand-in has received these values on the first outputs. */
    private void awaitOutputs(float... expected) {
        // Only as many outputs as values are given are compared, starting at output 0.
        ControlScreen.await(() -> {
            for (int i = 0; i < expected.length; i++) {
                if (Math.abs(stub.output(i) - expected[i]) > 0.01f) {
                    return false;
                }
            }
            return true;
        });
    }

    private void awaitOutput(int index, float expected) {
        ControlScreen.await(() -> Math.abs(stub.output(index) - expected) <= 0.01f);
    }

    @Test
    public void motorJoystickDrivesOrSeparatesClampedAndScaled() {
        // A max speed of 0.5 scales both motor outputs.
        ControlScreen.preference("cmbJoyLeftMaxSpeed", "0.5");
        connect();
        View joystick = screen.view(R.id.joystickMotor);
        // far up and right: x = 0.6, y = 0.8; DRIVE gives y - x = 0.2 and x + y = 1.4, clamped to 1
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 300, -400);
        // The clamped values times the max speed: 0.2 * 0.5 = 0.1 on output 0 and 1 * 0.5 = 0.5 on
        // output 1.
        awaitOutputs(0.1f, 0.5f);
        screen.touch(joystick, MotionEvent.ACTION_UP, 300, -400);
        // Releasing the joystick sets both outputs back to 0.
        awaitOutputs(0, 0);

        ControlScreen.preference("cmbJoyLeftMode", "1");
        screen.controller.pause().resume();
        // Mode "1" takes effect on resume, and the session is started again from the menu
        // afterwards.
        screen.connect(stub);
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 300, -400);
        // In mode 1 each axis drives its own output: x 0.6 * 0.5 = 0.3 on output 0, and y 0.8 *
        // 0.5 = 0.4 on output 1.
        awaitOutputs(0.3f, 0.4f);
        screen.touch(joystick, MotionEvent.ACTION_UP, 300, -400);
        awaitOutputs(0, 0);
        // a parent taking over the gesture cancels it: the joystick is released too
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 300, -400);
        awaitOutputs(0.3f, 0.4f);
        screen.touch(joystick, MotionEvent.ACTION_CANCEL, 300, -400);
        awaitOutputs(0, 0);
    }

    @Test
    public void gyroModeSteersByTiltWhileTheJoystickIsPressed() {
        ControlScreen.preference("chkJoyLeftUseGyro", true);
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added to Robolectric's sensor manager so that the app can register
        // for it.
        shadowOf(sensors).addSensor(accelerometer);
        connect();
        View joystick = screen.view(R.id.joystickMotor);
        // A tilt of 1 before the press becomes the baseline, since steering counts the tilt from
        // its value at the moment of pressing.
        tilt(sensors, accelerometer, 1);
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 0, -400);
        int exchanges = stub.commands().size();
        // Waiting for more than three further commands lets several ExchangeData rounds pass.
        // Outputs still at 0 then show that holding the joystick full up does not move the motors
        // without a change in tilt.
        ControlScreen.await(() -> stub.commands().size() > exchanges + 3);
        awaitOutputs(0, 0);
        // 3 more than at the press: 3^0.7 / 3 = 0.719, on both motors, backwards
        tilt(sensors, accelerometer, 4);
        awaitOutputs(-0.719f, -0.719f);
        screen.touch(joystick, MotionEvent.ACTION_UP, 0, -400);
        // Releasing the joystick stops both motors, even though the device is still tilted.
        awaitOutputs(0, 0);
    }

    private static void tilt(SensorManager sensors, Sensor accelerometer, float x) {
        // The values are x, y and z; only x changes between calls, and z holds 9.8, as for a
        // device lying flat.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {x, 0, 9.8f}).build());
    }

    @Test
    public void cameraJoystickMovesTheCameraMotorUntilItsEndStop() {
        connect();
        View joystick = screen.view(R.id.joystickCamera);
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 300, -400);
        // With the default settings the camera joystick drives output 2 only: full up and right
        // gives -0.8, the y part 0.8 with its sign turned round.
        awaitOutput(2, -0.8f);
        stub.setInput(0, 1);
        // Input 0 set to 1 is the end stop: output 2 drops to 0 while the joystick still points
        // the same way.
        awaitOutput(2, 0);
        screen.touch(joystick, MotionEvent.ACTION_MOVE, 0, 400);
        // Pointing down moves away from the end stop and is allowed, at the full value 1.
        awaitOutput(2, 1);
        screen.touch(joystick, MotionEvent.ACTION_MOVE, 0, -400);
        // Pointing up again while input 0 is still 1 is stopped at 0.
        awaitOutput(2, 0);
        screen.touch(joystick, MotionEvent.ACTION_UP, 0, -400);
    }

    @Test
    public void cameraJoystickInSeparateModeDrivesOutputsThreeAndFour() {
        ControlScreen.preference("cmbJoyRightMode", "1");
        ControlScreen.preference("cmbJoyRightMaxSpeed", "0.5");
        connect();
        // In right mode "1" the camera joystick drives outputs 2 and 3, so the M3 and M4 switchers
        // are hidden.
        assertEquals(View.INVISIBLE, screen.view(R.id.btnM3).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.btnM4).getVisibility());
        View joystick = screen.view(R.id.joystickCamera);
        screen.touch(joystick, MotionEvent.ACTION_DOWN, 300, -400);
        awaitOutput(2, 0.4f);
        // The order is the reverse of the motor joystick's mode 1: y 0.8 * 0.5 = 0.4 on output 2,
        // and x 0.6 * 0.5 = 0.3 on output 3.
        awaitOutput(3, 0.3f);
        screen.touch(joystick, MotionEvent.ACTION_UP, 300, -400);
        awaitOutput(2, 0);
        awaitOutput(3, 0);
    }

    @Test
    public void switchersStepTheirOutputsAndResetOnResume() {
        ControlScreen.preference("cmbJoyRightMode", "2");
        connect();
        TextView m3 = screen.view(R.id.btnM3);
        TextView m4 = screen.view(R.id.btnM4);
        m3.performClick();
        m3.performClick();
        m4.performClick();
        // Each click steps 25%, so two clicks on M3 give 50% and output 2 = 0.5.
        assertEquals("M3: 50%", m3.getText().toString());
        awaitOutput(2, 0.5f);
        // One click on M4 gives 25%, yet output 3 is -0.25, so M4 drives its output in the
        // opposite direction.
        awaitOutput(3, -0.25f);
        for (int i = 0; i < 3; i++) {
            m3.performClick();
        }
        // Five clicks in all go 25, 50, 75, 100, then wrap to 0%.
        assertEquals("M3: 0%", m3.getText().toString());
        awaitOutput(2, 0);
        screen.controller.pause().resume();
        // Resuming resets the switchers, so M4 is back at 0% without any click.
        assertEquals("M4: 0%", m4.getText().toString());
    }

    @Test
    public void photoSavesTheNextFrameToThePicturesCollection() throws Exception {
        connect();
        screen.view(R.id.btnMakePhoto).performClick();
        String saved = screen.activity.getString(R.string.img_saved_to_gallery);
        // The photo is taken from the next camera frame, so the test waits for the toast instead
        // of checking it at once.
        ControlScreen.await(() -> ShadowToast.showedToast(saved));
        ContentResolver resolver = screen.activity.getContentResolver();
        Uri uri;
        try (Cursor c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            // The first row of the images collection is taken as the photo; it must be a JPEG, and
            // its id forms the content URI.
            assertTrue(c.moveToFirst());
            assertEquals("image/jpeg", c.getString(1));
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
        }
        Bitmap[] photo = new Bitmap[1];
        // The bytes may not be readable yet, so reading is retried until it gives a bitmap; a
        // failed open, or a decode that returns null, counts as not yet.
        ControlScreen.await(() -> (photo[0] = readJpeg(resolver, uri)) != null);
        // The photo keeps the frame size the camera was started with.
        assertEquals(320, photo[0].getWidth());
        assertEquals(240, photo[0].getHeight());
    }

    private static Bitmap readJpeg(ContentResolver resolver, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void controlApiReachesTheControllerWithExchangeData() {
        connect();
        FTComControl control = FTCom.get().getControl();
        control.playSound(5);
        control.setLedBrightness(0.5f);
        control.moveMotors(0.25f, 100, -0.5f, 200);
        // A sound index of 5 at short 25 marks the first command built after these calls, so the
        // fields below are read from that same command.
        ControlScreen.await(() -> stub.lastCommand()[25] == 5);
        short[] command = stub.lastCommand();
        assertEquals(1, command[26]); // sound repeat
        assertEquals(100, command[12]); // distances of outputs 0 and 1
        assertEquals(200, command[13]);
        assertEquals(128, command[0]); // output 0: forward 0.25 of 512
        assertEquals(256, command[3]); // output 1: backward 0.5
        assertEquals(-0.5f, stub.output(3), 0.01f);
    }
}
