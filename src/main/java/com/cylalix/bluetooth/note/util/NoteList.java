/*
 * Serializable container filled from the notes config: version, id strings and NoteInfo entries.
 */
package com.cylalix.bluetooth.note.util;

import java.io.Serializable;
import java.util.List;

public class NoteList implements Serializable {
	public String notesVersion;
	public String noteIds;
	public String errorNoteIds;
	public List<NoteInfo> noteList;// 点阵谱

}
