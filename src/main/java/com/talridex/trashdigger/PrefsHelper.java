/*
 * Wraps the app's default SharedPreferences in static getters and setters for string and boolean
 * values. Each setter opens an editor, writes one key and calls commit, which writes to storage
 * synchronously on the calling thread and returns a result that is discarded here.
 */
package com.talridex.trashdigger;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsHelper {


    public static Boolean isRateActivated(String param,Context ctx){
        // Reads the fixed key ActivateRate and returns false when it is absent.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean( "ActivateRate", false);
    }

	public static String getStringPref(Context context,String prefName,String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(prefName,def);
	}

    public static boolean getBooleanPref(Context context,String prefName,boolean def) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefName,def);
    }

    public static void putStringPref(Context context,String prefName,String prefVal) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(prefName, prefVal);
        edit.commit();
    }

    public static void putBooleanPref(Context context,String prefName,boolean prefVal) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean(prefName, prefVal);
        edit.commit();
    }

    /**
     * bVal is unboxed when stored, so a null value throws NullPointerException.
     */
    public static void putBooleanBoxedPref(String param,Boolean bVal, Context ctx) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        edit.putBoolean(param, bVal);
        edit.commit();
    }
}
