package com.pelvirex.plugin.support.v4.content;

import android.content.Intent;

class IntentCompatIcsMr1{
    

    /**
     * Passes both arguments unchanged to Intent.makeMainSelectorActivity and returns the intent it
     * builds.
     */
    public static Intent makeMainSelectorActivity(String selectorAction, String selectorCategory)
      { return Intent.makeMainSelectorActivity(selectorAction,selectorCategory); }
}
