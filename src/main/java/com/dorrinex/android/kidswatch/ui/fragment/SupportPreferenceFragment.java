package com.dorrinex.android.kidswatch.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows preferences from XML, as the framework's
 * PreferenceFragment does for framework fragments: addPreferencesFromResource (from onCreate on)
 * inflates them, stored in the default shared preferences, and the view lists them. The framework
 * keeps PreferenceManager's constructor and inflater to itself, so they are reached by reflection.
 */
public class SupportPreferenceFragment extends Fragment {

    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    public SupportPreferenceFragment() {
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            if (preferenceManager == null) {
                Constructor<PreferenceManager> constructor =
                        PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
                constructor.setAccessible(true);
                preferenceManager = constructor.newInstance(getActivity(), 100);
            }
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
                    Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // Adds to the screen already shown, if any, as the framework's fragment does.
            preferenceScreen = (PreferenceScreen) inflate.invoke(preferenceManager, getActivity(),
                    preferencesResId, preferenceScreen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        if (preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
        return listView;
    }
}
