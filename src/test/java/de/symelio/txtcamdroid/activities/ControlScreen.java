package de.symelio.txtcamdroid.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import de.symelio.txtcamdroid.R;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.ControllerStub;

/** The control screen as Android starts it, used by the tests as a user would. */
final class ControlScreen {
    final ActivityController<ControlActivity> controller;
    final ControlActivity activity;
    private long eventTime = 1000;

    ControlScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // a phone always has the sticky battery broadcast
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 37).putExtra(BatteryManager.EXTRA_SCALE, 50));
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        idle(100);
    }

    /** Writes a preference as the settings screen does; ControlActivity reads it on resume. */
    static void preference(String key, Object value) {
        SharedPreferences.Editor e =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else {
            e.putString(key, (String) value);
        }
        e.commit();
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    void menu(int itemId) {
        view(R.id.btnSettings).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Start from the menu, then wait until the controller exchanges data. */
    void connect(ControllerStub stub) {
        int before = stub.commands().size();
        menu(R.id.actionStart);
        await(() -> {
            List<String> c = stub.commands();
            return c.subList(before, c.size()).contains("ExchangeData");
        });
    }

    /** Touches a view at an offset from its centre. */
    void touch(View v, int action, float dx, float dy) {
        eventTime += 100;
        v.dispatchTouchEvent(MotionEvent.obtain(0, eventTime, action, v.getWidth() / 2f + dx, v.getHeight() / 2f + dy, 0));
    }

    /** Lets the main looper run while real time passes, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            idle(50);
        }
    }

    static void idle(int ms) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Leaves the screen; lets queued messages run out so that none is left for the next test. */
    void close() {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }
}
