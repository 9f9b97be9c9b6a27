package com.pelvirex.plugin.support.v4.os;

import android.os.Parcel;

/**
 * Interface that is used for creating a parcelable
 */
public abstract interface ParcelableCompatCreatorCallbacks<T>{

    /**
     * Builds one instance from the Parcel, using the supplied ClassLoader to resolve any nested
     * classes it reads.
     */
    public abstract T createFromParcel(Parcel paramParcel, ClassLoader paramClassLoader);
  
    /**
     * Create an array of a concrete type as required by subclasses
     */
    public abstract T[] newArray(int paramInt);
}
