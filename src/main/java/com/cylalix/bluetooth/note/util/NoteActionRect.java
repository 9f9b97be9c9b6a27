/*
 * Serializable holder for a rectangle's start and end coordinates as four public floats.
 */
package com.cylalix.bluetooth.note.util;

import java.io.Serializable;

public class NoteActionRect implements Serializable {

	public float startX;

	public float startY;

	public float endX;

	public float endY;

}
