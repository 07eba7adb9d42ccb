package de.symelio.txtcamdroid.activities;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import de.symelio.txtcamdroid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app against a controller already listening at txt.ip (the README's run, not part of
 * the test suite): mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        ControlScreen screen = new ControlScreen();
        screen.menu(R.id.actionStart);
        for (int i = 0; i < 400; i++) {
            Thread.sleep(30);
            ControlScreen.idle(50);
        }
        ImageView cam = screen.view(R.id.imgCam);
        assertEquals(320, ((BitmapDrawable) cam.getDrawable()).getBitmap().getWidth());
        screen.close();
    }
}
