/*
 * Checks the control screen without any controller: what it shows at start, the menu routes to the
 * settings, Wi-Fi and tutorial screens, and how the BulbSwitch, Key and Joystick views respond to
 * touches. A new ControlScreen is built before each test and closed after it. Each test therefore
 * starts from Android's normal activity start, with the sticky battery broadcast already sent.
 */
package de.symelio.txtcamdroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import de.symelio.txtcamdroid.R;
import de.symelio.txtcamdroid.ui.BulbSwitch;
import de.symelio.txtcamdroid.ui.BulbSwitchListener;
import de.symelio.txtcamdroid.ui.Joystick;
import de.symelio.txtcamdroid.ui.JoystickListener;
import de.symelio.txtcamdroid.ui.Key;
import de.symelio.txtcamdroid.ui.KeyMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ControlScreenTest {
    private ControlScreen screen;

    @Before
    public void start() {
        screen = new ControlScreen();
    }

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void startShowsLogoTimeWifiAndBatteryFullScreen() {
        ControlActivity a = screen.activity;
        // Full screen is checked by masking the window's flag bits, since other flags may be set
        // as well.
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView cam = screen.view(R.id.imgCam);
        assertTrue(((BitmapDrawable) cam.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.logo)));
        // The clock label shows hours and minutes with two digits each.
        assertTrue(((TextView) screen.view(R.id.lblTime)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertEquals("--", ((TextView) screen.view(R.id.wifiIndicator)).getText().toString());
        // 74% comes from the battery broadcast that ControlScreen sends: level 37 of scale 50
        // gives 37 / 50 = 0.74.
        assertEquals("74%", ((TextView) screen.view(R.id.batteryIndicator)).getText().toString());
    }

    @Test
    public void settingsScreenChangesTheControlScreenOnResume() {
        screen.menu(R.id.actionAppSettings);
        // Robolectric records the intent of an activity start instead of launching it, so the test
        // picks the intent up here and checks its target class.
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        // Building SettingsActivity from the recorded intent starts it the way the menu would.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        PreferenceScreen prefs = settings.getPreferenceScreen();
        List<String> keys = new ArrayList<>();
        // Only the top level of the preference screen is read, and its keys must match the
        // expected set exactly, in any order.
        for (int i = 0; i < prefs.getPreferenceCount(); i++) {
            keys.add(prefs.getPreference(i).getKey());
        }
        assertEquals(new HashSet<>(Arrays.asList("chkShowDebugLog", "chkShowSensorValues", "chkShowJoystickMotor",
                "chkShowJoystickCamera", "chkJoyLeftUseGyro", "cmbJoyLeftMaxSpeed", "cmbJoyLeftMode",
                "cmbJoyRightMaxSpeed", "cmbJoyRightMode")), new HashSet<>(keys));
        // By default the sensor label and the M3 switcher are hidden.
        assertEquals(View.INVISIBLE, screen.view(R.id.lblSensors).getVisibility());
        assertEquals(View.INVISIBLE, screen.view(R.id.btnM3).getVisibility());

        ((CheckBoxPreference) settings.findPreference("chkShowSensorValues")).setChecked(true);
        ((ListPreference) settings.findPreference("cmbJoyRightMode")).setValue("2");
        ((ListPreference) settings.findPreference("cmbJoyLeftMaxSpeed")).setValue("0.5");
        settings.finish();
        // Pause and then resume make ControlActivity apply the changed preferences, as happens
        // when the user comes back from the settings screen.
        screen.controller.pause().resume();

        assertEquals(View.VISIBLE, screen.view(R.id.lblSensors).getVisibility());
        // Right-joystick mode "2" hides the camera joystick and shows the M3 and M4 switchers in
        // its place.
        assertEquals(View.INVISIBLE, screen.view(R.id.joystickCamera).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.btnM3).getVisibility());
        assertEquals(View.VISIBLE, screen.view(R.id.btnM4).getVisibility());
    }

    @Test
    public void wifiSettingsScreenOpensSystemSettingsAndCloses() {
        screen.menu(R.id.actionWifiSettings);
        Intent next = shadowOf(screen.activity).getNextStartedActivity();
        WifiSettingsActivity wifi = Robolectric.buildActivity(WifiSettingsActivity.class, next).setup().get();
        wifi.findViewById(R.id.btnOpenSettings).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(wifi).getNextStartedActivity().getAction());
        // Opening the system Wi-Fi settings leaves this screen open; only the Done button finishes
        // it.
        assertFalse(wifi.isFinishing());
        wifi.findViewById(R.id.btnDone).performClick();
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void tutorialShowsItsTextAndCloses() {
        screen.menu(R.id.actionTutorial);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.activity.getString(R.string.tutorial), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An AlertDialog dismisses itself through a message on the main looper, so the looper is
        // idled before the dialog is checked.
        ControlScreen.idle(10);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void bulbSwitchStepsThroughThreeLevels() {
        // The view is built outside any layout, with an empty attribute set, so only the view's
        // own behaviour is tested.
        BulbSwitch bulb = new BulbSwitch(screen.activity, Robolectric.buildAttributeSet().build());
        List<Float> levels = new ArrayList<>();
        bulb.setListener((BulbSwitchListener) (b, level) -> levels.add(level));
        // Before any touch, the background is bulb0.
        assertEquals(R.drawable.bulb0, shadowOf(bulb.getBackground()).getCreatedFromResId());
        int[] shown = {R.drawable.bulb1, R.drawable.bulb2, R.drawable.bulb0};
        for (int expected : shown) {
            // touch aims at the view's centre, but this view was never laid out, so its size is 0
            // and every touch lands at (0, 0).
            screen.touch(bulb, MotionEvent.ACTION_DOWN, 0, 0);
            screen.touch(bulb, MotionEvent.ACTION_UP, 0, 0);
            assertEquals(expected, shadowOf(bulb.getBackground()).getCreatedFromResId());
        }
        // Each down/up pair steps one level: 0 to 0.5, then to 1, then back to 0. The listener
        // gets each new level, in step with the drawables bulb1, bulb2 and bulb0.
        assertEquals(Arrays.asList(0.5f, 1f, 0f), levels);
    }

    @Test
    public void keyReportsUpWhenItsTouchIsCancelled() {
        Key key = new Key(screen.activity, Robolectric.buildAttributeSet().build());
        List<KeyMode> modes = new ArrayList<>();
        key.setListener((k, mode) -> modes.add(mode));
        screen.touch(key, MotionEvent.ACTION_DOWN, 0, 0);
        screen.touch(key, MotionEvent.ACTION_CANCEL, 0, 0);
        // A cancelled touch counts as a release: the listener gets UP, so a key whose gesture is
        // taken over is not left pressed.
        assertEquals(Arrays.asList(KeyMode.DOWN, KeyMode.UP), modes);
    }

    @Test
    public void joystickReportsNoUndefinedPositionOnItsFirstLayout() {
        Joystick joystick = new Joystick(screen.activity, Robolectric.buildAttributeSet().build());
        List<Float> reported = new ArrayList<>();
        joystick.setListener(new JoystickListener() {
            @Override
            public void onJoystickMoved(Joystick j, float x, float y) {
                reported.add(x);
                reported.add(y);
            }

            @Override
            public void onJoystickPressed(Joystick j, float x, float y) {
            }

            @Override
            public void onJoystickReleased(Joystick j) {
            }
        });
        // The first layout gives the joystick its 400 by 400 size.
        joystick.layout(0, 0, 400, 400);
        // contains finds NaN because Float.equals treats NaN as equal to itself, unlike ==.
        assertFalse(reported.contains(Float.NaN));
    }
}
