/*
 * Stores a few user preferences (first-run dismissal, gesture control, and voice and vibration
 * alerts) as booleans in the app's default SharedPreferences, through one shared instance. Every
 * getter and setter reads the static context saved by the latest getInstance call. So getInstance
 * must run with a valid context before any other method, and a later call replaces that context
 * for all callers.
 */
package com.dorrinex.android.kidswatch.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class AppSettings
{

	/**
	 * Created when the class loads, so getInstance returns this same object on every call.
	 */
	private static AppSettings	instance = new AppSettings();

	private static Context	appContext;

	public static AppSettings getInstance(Context context)
	{    
		// Assigned before the null check, so each caller's context replaces the one that all later
		// reads and writes use.
		appContext = context;
		if (instance == null)
		{
			instance = new AppSettings();
			
			
		}

		return instance;
	}

	public boolean isFirstRunDismissed()
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		// Defaults to true when the key has never been written, so a fresh install reports the
		// first run as already dismissed.
		return prefs.getBoolean("cling_gel_first_run_dismissed", true);
	}

	public void setFirstRunDismissed(boolean value)
	{
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		Editor editor = prefs.edit();
		editor.putBoolean("cling_gel_first_run_dismissed", value);
		editor.commit();
	}
    
    public void setGestureEnabled(boolean value)
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        Editor editor = prefs.edit();
        editor.putBoolean("account_status_gesture_enable", value);
        editor.commit();
    }
    
    public boolean isGestureEnabled()
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        // Unlike the alert flags, gesture control is off until it is explicitly enabled.
        return prefs.getBoolean("account_status_gesture_enable", false);
    }
    
    public void setVoiceInformEnabled(boolean value)
    {
    	   SharedPreferences prefs = PreferenceManager
                   .getDefaultSharedPreferences(appContext);
           Editor editor = prefs.edit();
           editor.putBoolean("account_status_inform_voice", value);
           editor.commit();
    }
    
    public void setVibrateInformEnabled(boolean value)
    {
    	SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        Editor editor = prefs.edit();
        // The setter and getter must use the same key string, spelling included, or stored values
        // are no longer found.
        editor.putBoolean("account_status_inform_virbrate", value);
        editor.commit();
    }

    public boolean isVoiceInformEnabled()
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        return prefs.getBoolean("account_status_inform_voice", true);
    }

    public boolean isVibrateInformEnabled()
    {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(appContext);
        return prefs.getBoolean("account_status_inform_virbrate", true);
    }
}
