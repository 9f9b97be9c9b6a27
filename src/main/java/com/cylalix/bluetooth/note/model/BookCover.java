/*
 * Response model holding a list of notes alongside the inherited result code.
 */
package com.cylalix.bluetooth.note.model;

import com.cylalix.bluetooth.note.util.NoteInfo;

import java.util.ArrayList;

public class BookCover extends BaseModel{
	public ArrayList<NoteInfo> noteList;
}
