/*
 * Single callback that receives window insets and a status-bar background flag.
 */
package com.cylalix.bluetooth.note.view;

interface DrawerLayoutImpl {
    public void setChildInsets(Object insets, boolean drawStatusBarBackground);
}
