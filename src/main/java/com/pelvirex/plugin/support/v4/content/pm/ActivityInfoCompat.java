package com.pelvirex.plugin.support.v4.content.pm;

/**
 * Holds the CONFIG_UI_MODE constant; the private constructor blocks instantiation.
 */
public class ActivityInfoCompat{
    

      public static final int CONFIG_UI_MODE = 512;

      private ActivityInfoCompat(){}
}
