package de.symelio.txtcamdroid.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import de.symelio.txtcamdroid.R;

/**
 * Edits the preferences that Settings.refresh reads. ControlActivity applies them in onResume.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
