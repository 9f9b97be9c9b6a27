/*
 * Abstracts looking up a View by integer id behind one method.
 */
package com.pelvirex.plugin.support.v4.app;

import android.view.View;

abstract interface FragmentContainer{
  public abstract View findViewById(int paramInt);
}
