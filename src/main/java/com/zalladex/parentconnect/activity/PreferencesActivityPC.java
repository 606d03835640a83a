/*
 * Settings screen whose content view is replaced by a preference fragment. The fragment builds its
 * preferences from XML in onCreate, not in the empty onCreatePreferences, and registers itself as
 * the change listener for the language and child-profile sync entries. The language list is filled
 * from the app's supported languages. Choosing a different language saves it, then rebuilds the
 * screen, refreshes the activity locale and invalidates cached content and grades. refresh keeps
 * the language summary current.
 */
package com.zalladex.parentconnect.activity;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.parentconnect.R;
import com.zalladex.parentconnect.config.ContentLoaderPC;

public class PreferencesActivityPC extends BaseActivityPC {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Base initialisation runs only after the activity itself is created.
        super.init();

        // The up arrow is handled by the shared menu code, where the home item calls
        // finishWithAnim.
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        // Display the fragment as the main content.
        SettingsFragment fragment = new SettingsFragment();
        getSupportFragmentManager()
                .beginTransaction().replace(android.R.id.content, fragment)
                .commit();
    }


    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{

        PrefManager prefMan = PrefManager.getInstance();

        PreferenceScreen prefScreen;
        PreferenceCategory catApp;
        ListPreference appLanguage;

        CheckBoxPreference checkboxChildProfiles;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            buildPreferenceView();
            refresh();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (preference.getKey().equals("app_language")) {
                prefMan.setAppLanguage((String) newValue);
                //check if changed
                if (!((BaseActivity)getActivity()).getActivityLanguage().equals(newValue)) {
                    LangManager.getInstance().setCurrentLanguage();

                    // The screen is cleared before the XML is added again, so the preferences
                    // appear only once.
                    prefScreen.removeAll();
                    buildPreferenceView();

                    ((BaseActivity)getActivity()).refreshLocale();

                    // Cached content and grade data are invalidated once the language has changed.
                    ContentLoaderPC.invalidate();
                    GradeManager.invalidate();
                }
            } else if (preference.getKey().equals("child_profile_sync_enabled")) {
                prefMan.setPCChildProfileEnabled((Boolean) newValue);
            }

            // Runs after every handled change, including the sync checkbox.
            refresh();
            // Returning true lets the preference store the new value.
            return true;
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            super.onDisplayPreferenceDialog(preference);
        }

        private void buildPreferenceView(){
            addPreferencesFromResource(R.xml.preferences);
            prefScreen = findPreference("pref_screen");
            catApp = findPreference("app_category");

            findPreference("child_profile_sync_enabled").setOnPreferenceChangeListener(this);

            /*
             LANGUAGE settings
             */
            appLanguage = findPreference("app_language");
            appLanguage.setOnPreferenceChangeListener(this);

            String[] langs = AppLib.APP_ID.getSupportedLanguages();
            // The picker is kept only when there are at least two languages. Entries hold display
            // names and entry values hold codes, index for index, so {"en","de"} gives two names
            // in that order.
            if(langs!=null && langs.length>=2){
                String entries[] = new String[langs.length];
                for(int i=0; i< langs.length; i++)
                    entries[i] = LangManager.getInstance().getLanguageName(getContext(), langs[i]);

                appLanguage.setEntries(entries);
                appLanguage.setEntryValues(langs);
            }else {
                // With fewer than two languages the picker is removed from its category. setValue
                // below still runs on the removed preference.
                catApp.removePreference(appLanguage);
            }
            // The saved language is preselected.
            appLanguage.setValue(prefMan.getAppLanguage());
        }

        private void refresh(){
            // The summary is set only once a language has been explicitly chosen.
            if(prefMan.isSetAppLanguage())
                appLanguage.setSummary(LangManager.getInstance().getCurrenLanguageName(getContext()));
        }
    }
}
