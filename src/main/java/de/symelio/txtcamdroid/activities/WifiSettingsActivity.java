/*
 * Two-button screen: one opens the system Wi-Fi settings through the platform intent, the other
 * closes this screen and returns to the one that opened it.
 */
package de.symelio.txtcamdroid.activities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import de.symelio.txtcamdroid.R;

public class WifiSettingsActivity extends AppCompatActivity {
    Button btnDone, btnOpenSettings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_settings);

        btnOpenSettings = findViewById(R.id.btnOpenSettings);
        btnDone = findViewById(R.id.btnDone);

        btnOpenSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system settings open as a separate activity on top of this one, so going
                // back from them returns here.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; no result is sent back to the caller.
                finish();
            }
        });
    }
}
