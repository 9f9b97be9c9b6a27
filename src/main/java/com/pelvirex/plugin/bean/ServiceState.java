/*
 * Three public flags recording which Service lifecycle callbacks have run; each starts false.
 */
package com.pelvirex.plugin.bean;

/** 
 * 类说明：service状态
 */
public class ServiceState {
    public boolean onCreated;
    public boolean onStartCommanded;
    public boolean onDestroyed;
}
