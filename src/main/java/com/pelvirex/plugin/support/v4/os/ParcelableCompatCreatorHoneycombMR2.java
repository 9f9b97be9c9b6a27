/*
 * Adapts the platform's ClassLoaderCreator interface to ParcelableCompatCreatorCallbacks, so one
 * callbacks object serves both createFromParcel forms and newArray.
 */
package com.pelvirex.plugin.support.v4.os;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable.ClassLoaderCreator that hands creation to {@link ParcelableCompatCreatorCallbacks};
 * the plain createFromParcel passes a null class loader.
 */
class ParcelableCompatCreatorHoneycombMR2<T> implements Parcelable.ClassLoaderCreator<T> {

	private final ParcelableCompatCreatorCallbacks<T> mCallbacks;

	public ParcelableCompatCreatorHoneycombMR2(ParcelableCompatCreatorCallbacks<T> callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	public T createFromParcel(Parcel in) {
		// No loader is available here, so null is passed on and the callbacks choose what to do
		// with it.
		return mCallbacks.createFromParcel(in, null);
	}

	@Override
	public T createFromParcel(Parcel in, ClassLoader loader) {
		return mCallbacks.createFromParcel(in, loader);
	}

	@Override
	public T[] newArray(int size) {
		return mCallbacks.newArray(size);
	}
}
