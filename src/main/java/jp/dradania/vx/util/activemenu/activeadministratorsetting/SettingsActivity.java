/*
 * Shows a single preference screen. The activity only logs its lifecycle and, on creation, places
 * a settings fragment in its content area. The fragment builds its screen from the main_setting
 * XML resource and keeps a reference to the switch under the switch_allow_usb key. It listens for
 * shared preference changes only between onResume and onPause, where it registers and then
 * unregisters itself.
 */
package jp.dradania.vx.util.activemenu.activeadministratorsetting;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Log;

public class SettingsActivity extends Activity {
    public final String TAG = "ActiveASSetting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // replace is used rather than add, so a recreated activity swaps any restored fragment in
        // the content view for a fresh one instead of stacking a second.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * This fragment shows the settings preferences.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public final String TAG = "ActiveASSetting";
        public SwitchPreference switch_allow_usb;
        private static final String KEY_PREF_SWITCH_ALLOW_USB = "switch_allow_usb";
        private Context rootContext = null;

        /**
         * Only logs the event; the changed key and its value are not acted on.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Log.d(TAG, "onSharedPreferenceChanged");
        }

        @Override
        public void onAttach(Context context) {
            Log.d(TAG, "onAttach");
            super.onAttach(context);
            rootContext = context;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            Log.d(TAG, "onCreate");
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.main_setting);
            // findPreference returns null if the inflated XML has no preference with this key, and
            // the cast fails if that preference is not a SwitchPreference.
            switch_allow_usb = (SwitchPreference) findPreference(KEY_PREF_SWITCH_ALLOW_USB);
        }

        @Override
        public void onResume(){
            Log.d(TAG, "onResume");
            super.onResume();
            // Registration is paired with the unregister in onPause, so the listener is held only
            // while the fragment is resumed.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause(){
            Log.d(TAG, "onPause");
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy(){
            Log.d(TAG, "onDestroy");
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            Log.d(TAG, "onDetach");
            rootContext = null;
            super.onDetach();
        }
    }
}
