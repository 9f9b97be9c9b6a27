/*
 * Lets subclasses implement a parameterless background method; the varargs override ignores its
 * arguments and forwards.
 */
package com.cylalix.hxx.work.http.async;

public abstract class SimpleSafeTask<T> extends SafeTask<Object, Object, T> {
    @Override
    protected final T doInBackgroundSafely(Object... params) throws Exception {
	return doInBackgroundSafely();
    }

    protected abstract T doInBackgroundSafely() throws Exception;
}
