/*
 * Full-screen control screen. It sends input from two joysticks, the gyro and two output switchers
 * to FTCom's control channel. It shows the camera frames, sensor values and a message log that
 * come back through the VideoThreadListener and FTComListener callbacks. The CommunicationThreads
 * worker is started or restarted from the settings menu and stopped in onPause. Its frame and
 * thread callbacks arrive on the worker thread, so bitmaps and text are handed to the update
 * objects instead of being set on the views directly. onResume reloads Settings and uses the
 * joystick modes to decide which controls are visible.
 */
package de.symelio.txtcamdroid.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.com.FTCom;
import de.symelio.txtcamdroid.com.FTComControl;
import de.symelio.txtcamdroid.com.FTComListener;
import de.symelio.txtcamdroid.com.FTEventLevel;
import de.symelio.txtcamdroid.com.model.Statics;
import de.symelio.txtcamdroid.com.model.Version;
import de.symelio.txtcamdroid.misc.Gyro;
import de.symelio.txtcamdroid.misc.GyroListener;
import de.symelio.txtcamdroid.misc.ImageViewUpdateRunnable;
import de.symelio.txtcamdroid.misc.LabelUpdateRunnable;
import de.symelio.txtcamdroid.settings.Settings;
import de.symelio.txtcamdroid.ui.BatteryIndicator;
import de.symelio.txtcamdroid.ui.IconPopupMenu;
import de.symelio.txtcamdroid.ui.Joystick;
import de.symelio.txtcamdroid.ui.JoystickListener;
import de.symelio.txtcamdroid.ui.JoystickMode;
import de.symelio.txtcamdroid.ui.MessageFader;
import de.symelio.txtcamdroid.ui.TimeView;
import de.symelio.txtcamdroid.ui.ValueSwitcher;
import de.symelio.txtcamdroid.ui.ValueSwitcherListener;
import de.symelio.txtcamdroid.ui.WifiIndicator;
import de.symelio.txtcamdroid.util.PhotoVideoStore;

import java.util.LinkedList;

public final class ControlActivity extends AppCompatActivity implements VideoThreadListener, FTComListener {
    private static boolean oldVersionDialogShown = false;

    /**
     * The most recent log messages. They are guarded by their own lock because onFTEvent is also
     * called from the worker thread.
     */
    private final LinkedList<String> queue = new LinkedList<String>();

    private final Settings settings = new Settings();

    private ImageView imgCam;
    private TextView lblLog;
    private ValueSwitcher btnM3;
    private ValueSwitcher btnM4;
    private Joystick joystickMotor;
    private Joystick joystickCamera;
    private TextView lblSensors;
    private ImageView btnSettings;
    private ImageView btnMakePhoto;

    private LabelUpdateRunnable runUpdateDebugLog;
    private LabelUpdateRunnable runUpdateSensorsData;
    private ImageViewUpdateRunnable runUpdateCameraImage;

    private final CommunicationThreads vt;
    private Bitmap bLogo;
    private Gyro gyro;

    private PhotoVideoStore photoVideoStore;

    private WifiIndicator wifiIndicator;
    private BatteryIndicator batteryIndicator;
    private TimeView timeView;

    public ControlActivity() {
        super();

        // The activity passes itself three times: as Context for resources and FTCom init, as
        // frame listener and as event listener.
        vt = new CommunicationThreads(this, this, this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_control);

        if (!PhotoVideoStore.hasFileAccessRights(this)) {
            // ask for permissions to store files
            PhotoVideoStore.requestFileAccessRights(this);
        }

        gyro = new Gyro(this);

        photoVideoStore = new PhotoVideoStore(this);

        // get references to all controls
        wifiIndicator = findViewById(R.id.wifiIndicator);
        batteryIndicator = findViewById(R.id.batteryIndicator);
        timeView = findViewById(R.id.lblTime);
        imgCam = findViewById(R.id.imgCam);
        lblLog = findViewById(R.id.lblLog);
        btnM3 = findViewById(R.id.btnM3);
        btnM4 = findViewById(R.id.btnM4);
        joystickMotor = findViewById(R.id.joystickMotor);
        joystickCamera = findViewById(R.id.joystickCamera);
        lblSensors = findViewById(R.id.lblSensors);
        btnSettings = findViewById(R.id.btnSettings);
        btnMakePhoto = findViewById(R.id.btnMakePhoto);

        // updaters
        runUpdateDebugLog = new LabelUpdateRunnable(this, lblLog);
        runUpdateSensorsData = new LabelUpdateRunnable(this, lblSensors);
        runUpdateCameraImage = new ImageViewUpdateRunnable(this, imgCam);

        // logo on start
        bLogo = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
        // The logo stays visible until the first decoded frame arrives, and onThreadStopped shows
        // it again.
        showLogo();

        // motor joystick drives directly or, in gyro mode, enables the gyro while pressed
        joystickMotor.setListener(new JoystickListener() {
            @Override
            public void onJoystickPressed(final Joystick joystick, final float x, final float y) {
                // In gyro mode, touching the joystick only turns the gyro on, moves are ignored,
                // and gyro updates drive onLeft instead.
                if (settings.joyLeftUseGyro) {
                    // start collecting gyro data
                    gyro.start();
                }
            }

            @Override
            public void onJoystickMoved(final Joystick joystick, final float x, final float y) {
                if (!settings.joyLeftUseGyro) {
                    onLeft(x, y);
                }
            }

            @Override
            public void onJoystickReleased(final Joystick joystick) {
                // Releasing sends 0,0 after the gyro stops so the motors don't keep the last tilt
                // speed.
                if (settings.joyLeftUseGyro) {
                    // stop listening
                    gyro.stop();
                    // stop control
                    onLeft(0, 0);
                }
            }
        });

        joystickCamera.setListener(new JoystickListener() {
            @Override
            public void onJoystickPressed(Joystick joystick, float x, float y) {
            }

            @Override
            public void onJoystickMoved(Joystick joystick, float x, float y) {
                onRight(x, y);
            }

            @Override
            public void onJoystickReleased(Joystick joystick) {
            }
        });

        gyro.setListener(new GyroListener() {
            @Override
            public void onGyroUpdate(final Gyro gyro, final float x, final float y) {
                onLeft(x, y);
            }
        });

        btnM3.setListener(new ValueSwitcherListener() {
            @Override
            public void onValueChanged(final ValueSwitcher sw, final float value) {
                try {

                    // Exceptions from the control call are ignored, so a change while the control
                    // call fails is dropped silently.
                    FTCom.get().getControl().setOutput(2, value);

                } catch (Exception ex) {
                    // nevermind
                }
            }
        });

        btnM4.setListener(new ValueSwitcherListener() {
            @Override
            public void onValueChanged(final ValueSwitcher sw, final float value) {
                try {
                    // fix direction
                    FTCom.get().getControl().setOutput(3, -value);

                } catch (Exception ex) {
                    // nevermind
                }
            }
        });

        btnMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoVideoStore.saveNextImageAsPhoto(ControlActivity.this);
            }
        });

        // create popup menu for settings button
        createSettingsPopupMenu();
    }

    /**
     * DRIVE mixes the axes into left and right: ml = y - x, mr = x + y. For example x = 0.5 and y
     * = 1 gives ml = 0.5 and mr = 1.5, which is clamped to 1. Each value is then multiplied by
     * joyLeftMaxSpeed. SEPARATE maps x to the left motor and y to the right. Any other mode leaves
     * both at 0, which stops the motors.
     */
    private void onLeft(final float x, final float y) {
        try {

            float ml = 0;
            float mr = 0;

            switch (settings.joyLeftMode) {
                case DRIVE:
                    ml = y - x;
                    mr = x + y;
                    break;

                case SEPARATE:
                    ml = x;
                    mr = y;
                    break;
            }

            // Clamping to [-1, 1] before scaling keeps each motor speed within ±joyLeftMaxSpeed.
            if (ml > 1) {
                ml = 1;
            }
            if (ml < -1) {
                ml = -1;
            }

            if (mr > 1) {
                mr = 1;
            }
            if (mr < -1) {
                mr = -1;
            }

            FTCom.get().getControl().setMotorSpeed(ml * settings.joyLeftMaxSpeed, mr * settings.joyLeftMaxSpeed);

        } catch (Exception ex) {
            // nevermind
        }
    }

    /**
     * CAMERA uses only the vertical axis, negated. SEPARATE sends y to output 2 and x to output 3,
     * the outputs btnM3 and btnM4 set, so onResume hides both switchers in that mode.
     */
    private void onRight(final float x, final float y) {
        try {

            // joyRightMode decides which outputs the right joystick controls
            switch (settings.joyRightMode) {
                case CAMERA:
                    // The sign flip reverses the joystick's vertical direction for the camera
                    // motor.
                    FTCom.get().getControl().setCameraMotorSpeed(-(y * settings.joyRightMaxSpeed));
                    break;

                case SEPARATE:
                    FTCom.get().getControl().setOutput(2, y * settings.joyRightMaxSpeed);
                    FTCom.get().getControl().setOutput(3, x * settings.joyRightMaxSpeed);
                    break;
            }

        } catch (Exception ex) {
            // nevermind
        }
    }

    private void createSettingsPopupMenu() {
        // The menu is built again on every tap.
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu menu = IconPopupMenu.create(ControlActivity.this, btnSettings);
                MenuInflater inflater = menu.getMenuInflater();
                inflater.inflate(R.menu.menu_control, menu.getMenu());
                menu.show();
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Start uses reset(), so a worker that is already running is stopped
                            // and joined before a new one begins. Stop blocks the UI thread until
                            // the join and the 250 ms pause finish.
                            case R.id.actionStart:
                                vt.reset();
                                break;
                            case R.id.actionStop:
                                vt.stop();
                                break;
                            case R.id.actionWifiSettings:
                                startActivity(new Intent(ControlActivity.this, WifiSettingsActivity.class));
                                break;
                            case R.id.actionAppSettings:
                                startActivity(new Intent(ControlActivity.this, SettingsActivity.class));
                                break;
                            case R.id.actionTutorial:
                                showTutorial();
                                break;
                        }
                        return true;
                    }
                });
            }
        });
    }

    private void showTutorial() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage(R.string.tutorial);
        // Back and outside taps don't close the dialog; only the close button does.
        ab.setCancelable(false);
        ab.setPositiveButton("close", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });

        ab.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset gyro
        gyro.onResume(this);

        // reset buttons, load changed settings
        settings.refresh(this);

        // reconfigure
        lblLog.setVisibility(settings.showLog ? View.VISIBLE : View.INVISIBLE);
        lblSensors.setVisibility(settings.showSensors ? View.VISIBLE : View.INVISIBLE);

        // reset joystick visibility
        switch (settings.joyRightMode) {
            case OFF:
                joystickCamera.setVisibility(View.INVISIBLE);
                btnM3.setVisibility(View.VISIBLE);
                btnM4.setVisibility(View.VISIBLE);
                break;

            case CAMERA:
                joystickCamera.setVisibility(View.VISIBLE);
                btnM3.setVisibility(View.INVISIBLE);
                btnM4.setVisibility(View.VISIBLE);

                // camera joystick is vertical only
                joystickCamera.setMode(JoystickMode.VERTICAL);
                break;

            case SEPARATE:
                joystickCamera.setVisibility(View.VISIBLE);
                btnM3.setVisibility(View.INVISIBLE);
                btnM4.setVisibility(View.INVISIBLE);

                // camera joystick is free floating
                joystickCamera.setMode(JoystickMode.BOTH);
                break;

        }

        // In gyro mode the motor joystick is locked in the middle, so it acts only as a
        // press-and-hold trigger.
        joystickMotor.setLockInTheMiddle(settings.joyLeftUseGyro);
        joystickMotor.setVisibility(settings.showJoystickMotor ? View.VISIBLE : View.INVISIBLE);
        // showJoystickCamera = false hides the right joystick whatever the mode chose above.
        if (!settings.showJoystickCamera) {
            joystickCamera.setVisibility(View.INVISIBLE);
        }

        // reset buttons to the correct values from 3/4
        btnM3.reset();
        btnM4.reset();

        timeView.onResume(this);
        wifiIndicator.onResume(this);
        batteryIndicator.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // this should be executed first to make sure thread dies
        vt.stop();
        gyro.onPause();

        timeView.onPause(this);
        wifiIndicator.onPause(this);
        batteryIndicator.onPause(this);
    }

    @Override
    public void onImage(final byte[] imageBuffer, final int imageLength, final Bitmap jpgBuffer) {
        // Runs on the worker thread. The view and the store get the same bitmap, which the next
        // decode writes over.
        runUpdateCameraImage.setBitmap(jpgBuffer);
        photoVideoStore.onImage(imageBuffer, imageLength, jpgBuffer);
    }

    @Override
    public void onThreadStarted() {
        photoVideoStore.onThreadStarted();
    }

    @Override
    public void onThreadStopped() {
        showLogo();

        photoVideoStore.onThreadStopped();
    }

    private void showLogo() {
        runUpdateCameraImage.setBitmap(bLogo);
    }

    @Override
    public void onSensorData(FTComControl control) {
        // Builds one line per universal input, such as "input0: " followed by its value, ended by
        // CRLF. Nothing is built when sensors are hidden.
        if (settings.showSensors) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < Statics.ftIF2013_nUniversalInputs; i++) {
                sb.append("input");
                sb.append(i);
                sb.append(": ");
                sb.append(control.getSensorValue(i));
                sb.append("\r\n");
            }
            runUpdateSensorsData.setText(sb.toString());
        }
    }

    @Override
    public void onVersionNumber(final Version ver) {
        // Every {VER} placeholder in the firmware string is replaced by the version text, which is
        // shown for 2000 ms.
        String msg = getString(R.string.com_firmware).replaceAll("\\{VER\\}", ver.toString());

        MessageFader.showMessage(this, msg, 2000);
    }

    @Override
    public final void onFTEvent(final String msg, final FTEventLevel level) {
        // ERROR messages show for 3000 ms and STATUS for 600 ms. Other levels show no message but
        // are still logged below.
        switch (level) {
            case ERROR:
                MessageFader.showMessage(this, msg, 3000);
                break;
            case STATUS:
                MessageFader.showMessage(this, msg, 600);
                break;
        }

        // keep a log of the last 16 entries
        if (settings.showLog) {
            final StringBuilder res = new StringBuilder();

            // Adding, trimming and rebuilding the text all happen under one lock. With 16 entries
            // already stored, the 17th message drops the oldest, so at most 16 lines are shown.
            synchronized (queue) {
                queue.add(msg);

                if (queue.size() > 16) {
                    queue.removeFirst();
                }

                for (String s : queue) {
                    res.append(s);
                    res.append("\r\n");
                }
            }

            runUpdateDebugLog.setText(res.toString());
        }
    }
}
