/*
 * Drives the control screen through whole sessions against the ControllerStub that AgainstStandIn
 * opens before each test and closes after it. The tests cover a start from the menu, live camera
 * frames, stop and restart, a start with nothing listening, and the sensor and log labels. The app
 * talks to the ControllerStub over sockets on other threads, so each step waits with
 * ControlScreen.await, which runs the main looper in real time for up to 10 s. Every assertion
 * after an await relies on the state that await waited for.
 */
package de.symelio.txtcamdroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import de.symelio.txtcamdroid.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends AgainstStandIn {
    /**
     * Returns the bitmap the camera view shows now; the casts throw ClassCastException if imgCam
     * ever holds a drawable that is not a BitmapDrawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) ((ImageView) screen.view(R.id.imgCam)).getDrawable()).getBitmap();
    }

    @Test
    public void startShowsFirmwareAndLiveFrames() {
        connect();
        // {VER} becomes the version the ControllerStub sends on QueryStatus, 0x04060600, read
        // highest byte first as 4.6.6.0.
        String firmware = screen.activity.getString(R.string.com_firmware).replace("{VER}", "4.6.6.0");
        ControlScreen.await(() -> ShadowToast.showedToast(firmware));
        String camera = screen.activity.getString(R.string.com_starting_camera);
        ControlScreen.await(() -> ShadowToast.showedToast(camera));
        // The connecting toast is checked without waiting because it comes before the firmware and
        // camera toasts, which have already been awaited.
        assertTrue(ShadowToast.showedToast(screen.activity.getString(R.string.com_connecting)));
        assertTrue(stub.commands().contains("StartCameraOnline 320x240 at 25 fps"));
        // The first frame has the size that StartCameraOnline asked for, because the
        // ControllerStub draws each frame at the size it last received.
        ControlScreen.await(() -> shown().getWidth() == 320 && shown().getHeight() == 240);
        int first = shown().getPixel(0, 0);
        // A change in the top-left pixel shows that frames keep coming: the ControllerStub shifts
        // the red part of the background by 40 with each frame number, and its white bar never
        // reaches row 0.
        ControlScreen.await(() -> shown().getPixel(0, 0) != first);
    }

    @Test
    public void stopEndsTheSessionOnBothSidesAndStartWorksAgain() {
        connect();
        // Waiting for a live frame makes sure the camera stream is running before it is stopped.
        ControlScreen.await(() -> shown().getWidth() == 320);
        screen.menu(R.id.actionStop);
        // This is checked right after the menu click with no wait, so the stop must have sent both
        // commands by the time the click returns.
        assertTrue(stub.commands().containsAll(Arrays.asList("StopCameraOnline", "StopOnline")));
        String stopped = screen.activity.getString(R.string.com_stopped);
        ControlScreen.await(() -> ShadowToast.showedToast(stopped));
        Bitmap logo = BitmapFactory.decodeResource(screen.activity.getResources(), R.drawable.logo);
        // After a stop, the camera view goes back to the logo it shows before any start.
        ControlScreen.await(() -> shown().sameAs(logo));

        screen.connect(stub);
        // A second StartOnline in the command list shows that the start after the stop opened a
        // new session.
        assertEquals(2, Collections.frequency(stub.commands(), "StartOnline"));
        ControlScreen.await(() -> shown().getWidth() == 320);
    }

    @Test
    public void stopRightAfterStartEndsTheSession() throws Exception {
        screen = new ControlScreen();
        // CommunicationThreads is built directly, with the activity in all three of its roles, so
        // that start and stop can run back to back without the waits in the menu path; screen is
        // still set because the @After method closes it.
        CommunicationThreads threads = new CommunicationThreads(screen.activity, screen.activity, screen.activity);
        // a stop that hangs is ended by dropping the connection, which sends no StopOnline
        CompletableFuture<Void> watchdog = CompletableFuture.runAsync(() -> {
            try {
                stub.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, CompletableFuture.delayedExecutor(10, TimeUnit.SECONDS));
        // The case under test is a start followed at once by a stop, with no wait between them.
        threads.start();
        threads.stop();
        // cancel(false) keeps the watchdog from closing the ControllerStub once stop has returned.
        watchdog.cancel(false);
        // StopOnline appears in the list only if the stop reached the controller before the
        // watchdog dropped the connection.
        assertTrue(stub.commands().contains("StopOnline"));
    }

    @Test
    public void startWithNothingListeningShowsTheErrorAndTheScreenGoesOn() throws Exception {
        // Closing the ControllerStub first leaves nothing listening on its ports, so the start
        // fails to connect.
        stub.close();
        screen = new ControlScreen();
        screen.menu(R.id.actionStart);
        // getTextOfLatestToast can be null before any toast is shown; String.valueOf turns that
        // into "null" instead of throwing.
        ControlScreen.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("error: IOException:Failed to connect"));
        TextView m4 = screen.view(R.id.btnM4);
        m4.performClick();
        // One click still steps M4 to 25%, which shows that the screen keeps handling input after
        // the failed connection.
        assertEquals("M4: 25%", m4.getText().toString());
    }

    @Test
    public void sensorInputsAppearInTheirLabel() {
        // The preference is written before connect(), because the new ControlScreen that connect()
        // builds resumes ControlActivity, and that is when it reads preferences.
        ControlScreen.preference("chkShowSensorValues", true);
        connect();
        // An input set on the ControllerStub comes back in its next ExchangeData response.
        stub.setInput(3, 1234);
        TextView sensors = screen.view(R.id.lblSensors);
        ControlScreen.await(() -> sensors.getText().toString().contains("input3: 1234"));
        // Inputs are listed from input0 onward, one per line with \r\n separators; input0 is still
        // 0 because only input 3 was set.
        assertTrue(sensors.getText().toString().startsWith("input0: 0\r\n"));
    }

    @Test
    public void logShowsTheNewestSixteenEvents() {
        ControlScreen.preference("chkShowDebugLog", true);
        connect();
        TextView log = screen.view(R.id.lblLog);
        String connecting = screen.activity.getString(R.string.com_connecting);
        // The wait ends once later entries have pushed the early connecting message out of the
        // log, so the log is full when the lines are counted.
        ControlScreen.await(() -> log.getText().toString().contains("Command:Cmd_Data")
                && !log.getText().toString().contains(connecting));
        assertEquals(16, log.getText().toString().split("\r\n").length);
    }
}
