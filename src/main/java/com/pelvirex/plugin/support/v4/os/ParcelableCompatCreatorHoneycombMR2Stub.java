package com.pelvirex.plugin.support.v4.os;

import android.os.Parcelable;

/**
 * Creates a Parcelable.Creator from {@link ParcelableCompatCreatorCallbacks}.
 */
class ParcelableCompatCreatorHoneycombMR2Stub{

  /**
   * Static factory that wraps the callbacks in a ParcelableCompatCreatorHoneycombMR2 and returns
   * it typed as a Parcelable.Creator.
   */
  static <T> Parcelable.Creator<T> instantiate(ParcelableCompatCreatorCallbacks<T> callbacks){
    return new ParcelableCompatCreatorHoneycombMR2<T>(callbacks);
  }
}
