/*
 * An abstract Application base that decides at startup whether to set up crash reporting, using a
 * boolean kept in the default shared preferences under PREF_ENABLE_ACRA. onCreate registers itself
 * as a listener for preference changes and reads the flag. The fallback is
 * isCrashReportEnableByDefault, and true if the read throws. When the flag is on, initAcra hands
 * the subclass's report URL to the ErrorReporter singleton and then calls init. Later writes
 * through setCrashReportEnable reach onSharedPreferenceChanged, which either reruns initAcra or
 * disables the reporter. Subclasses must supply getReportUrl and getCrashResources.
 */
package com.cylalix.bluetooth.note;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

/**
 *
 * 异常日志捕捉
 */
public abstract class CrashReportingApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference key for the on/off flag; onCreate and onSharedPreferenceChanged read it, and
     * setCrashReportEnable writes it.
     */
    public static final String PREF_ENABLE_ACRA = "acra.enable";

    /**
     * File name that getCrashReportFile resolves under the app's private files directory.
     */
    private static final String CRASH_FILE = "crash.txt";
    public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
    public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
    public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
    public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
    public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
    public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
    public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";
    public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";

    protected static final String LOG_TAG = "ACRA";

    public CrashReportingApplication() {
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = getACRASharedPreferences();
        // The listener is registered before the flag is read, so later changes to PREF_ENABLE_ACRA
        // reach onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        Log.e(LOG_TAG,"acra init");
        // 读取是否启用ACRA，读取失败时默认启用
        boolean enableAcra =true;
        try {
            // If the stored value is not a boolean, getBoolean throws ClassCastException and
            // enableAcra keeps its initial true.
            enableAcra = prefs.getBoolean(PREF_ENABLE_ACRA, isCrashReportEnableByDefault());
        } catch (Exception e) {
        }
        if (enableAcra) {
            initAcra();
        } else {
            Log.d(LOG_TAG, "ACRA is disabled for " + this.getPackageName() + ".");
        }
    }

    /**
     * Initialize ACRA.
     */
    private void initAcra() {
        Log.d(LOG_TAG, "ACRA is enabled for " + this.getPackageName() + ",intializing...");
        // Initialise ACRA
        ErrorReporter errorReporter =ErrorReporter.getInstance();
        // The URL comes from the subclass and is handed over before init is called with this
        // Application.
        errorReporter.setReportUrl(getReportUrl());
        errorReporter.init(this);
    }

    /**
     * Returns the crash report file.
     */
    public File getCrashReportFile() {
        // Resolves to filesDir/crash.txt in internal app storage; the File object is only built
        // here, and nothing is created or checked.
        return new File(getFilesDir(), CRASH_FILE);
    }

    /**
     * This method will be called if the Application is restarted from ACRA
     * crash activity.
     */
    public void onRestart() {
    }

    /**
     * This method will be called if the Application crashed.
     */
    public void onCrashed(Thread t, Throwable e) {
    }

    /**
     * Enables or disables the error reporter when the ACRA preference changes.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to every key in the default preferences file arrive here, so keys other than the
        // ACRA flag are ignored.
        if (PREF_ENABLE_ACRA.equals(key)) {
            Boolean enableAcra = true;
            try {
                // Same fallback as onCreate; turning the flag back on repeats the whole initAcra
                // setup.
                enableAcra = sharedPreferences.getBoolean(key, isCrashReportEnableByDefault());
            } catch (Exception e) {
            }
            if (enableAcra) {
                initAcra();
            } else {
                ErrorReporter.getInstance().disable();

            }
        }
    }

    /**
     * Enable or disable ErrorReporter
     *
     * @param enable whether crash reporting is enabled
     */
    public void setCrashReportEnable(boolean enable) {
        SharedPreferences prefs = getACRASharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_ENABLE_ACRA, enable);
        // commit writes synchronously; when the stored value actually changes, the registered
        // listener then applies the new state.
        editor.commit();
    }

    /**
     * @return Returns the default shared preferences
     */
    public SharedPreferences getACRASharedPreferences() {
        // This is the app-wide default preferences file, so other keys stored in it also trigger
        // onSharedPreferenceChanged.
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Method to override if developer want to receive crash report by default.
     */
    public boolean isCrashReportEnableByDefault() {
        // Used only when no flag is stored yet; a subclass can return false to make reporting
        // opt-in.
        return true;
    }

    public abstract String getReportUrl();

    public abstract Bundle getCrashResources();
}
