package com.obvevex.photos.preferences;

import android.os.Bundle;
import android.text.InputType;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obvevex.photos.R;
import com.obvevex.photos._framework.BaseAppActivity;
import com.obvevex.photos.preferences.handling.UserPreferencesHandler;

/**
 * The settings screen (R.xml.preferences). It writes the default SharedPreferences directly, so
 * MainAppActivity's OnSharedPreferenceChangeListener sees each change (ChangedHelper drops the
 * cached value and reacts).
 */
public class PreferencesAppActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        rotationMode = "main";
        super.onCreate(savedInstanceState);

        // The app theme has no action bar, and there is no layout for this screen: a toolbar above
        // the preference list.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        // A fixed id: after a rotation the system puts the restored fragment back into it.
        container.setId(R.id.fragment);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.action_settings);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.fragment, new PreferencesFragment())
                    .commit();
        }
    }

    public static class PreferencesFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // values as RVAllAdapter.getLayoutManager switches on them
            setEntries("pref_grid_item_size",
                    new String[]{"XS", "S", "M", "L", "XL"},
                    new String[]{"Extra small", "Small", "Medium", "Large", "Extra large"});
            // values as MediaItemSorter.getHeaderKey switches on them ("year" is its default case)
            setEntries("pref_date_group",
                    new String[]{"relative", "day", "month", "month_and_location", "trips_by_city", "trips_by_country", "year"},
                    new String[]{"Relative (days ago)", "Day", "Month", "Month and country", "Trips by city", "Trips by country", "Year"});
            // values as DetailsAppActivity and PhotoStreamHelper read them
            setEntries("pref_show_photo_stream",
                    new String[]{"always", "hide_in_fullscreen_mode", "only_in_portrait"},
                    new String[]{"Always", "Hide in fullscreen mode", "Only in portrait"});

            // the local folders are split on line breaks (CPImageLoader, CPVideoLoader)
            bindFolderSummary("pref_folder_to_scan_local_storage", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            bindFolderSummary("pref_folder_to_scan", InputType.TYPE_CLASS_TEXT);
        }

        private void setEntries(String key, String[] values, String[] labels) {
            ListPreference listPreference = (ListPreference) findPreference(key);
            listPreference.setEntryValues(values);
            listPreference.setEntries(labels);
        }

        /**
         * The summary shows the folders in use: the stored text, or the default while none is
         * stored (these keys get no defaultValue, see preferences.xml).
         */
        private void bindFolderSummary(String key, int inputType) {
            EditTextPreference preference = (EditTextPreference) findPreference(key);
            preference.getEditText().setInputType(inputType);
            String current = UserPreferencesHandler.readValue(getActivity(), key);
            preference.setSummary(getFolderSummary(current));
            preference.setOnPreferenceChangeListener((Preference changed, Object newValue) -> {
                changed.setSummary(getFolderSummary(newValue.toString().trim()));
                return true;
            });
        }

        private static String getFolderSummary(String folders) {
            return folders == null || folders.isEmpty() ? "All folders" : folders.replace("\n", ", ");
        }
    }
}
