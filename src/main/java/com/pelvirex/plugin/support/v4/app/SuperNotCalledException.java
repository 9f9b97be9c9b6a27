package com.pelvirex.plugin.support.v4.app;

import android.util.AndroidRuntimeException;

/**
 * Unchecked runtime exception that carries only a message string.
 */
final class SuperNotCalledException extends AndroidRuntimeException{
  public SuperNotCalledException(String msg){
    super(msg);
  }
}
