package com.pelvirex.plugin.support.v4.os;

import android.os.Environment;

import java.io.File;

class EnvironmentCompatKitKat{
    

    /**
     * Passes the path straight to Environment.getStorageState and returns its state string.
     */
    public static String getStorageState(File path)
      { return Environment.getStorageState(path); }
}
