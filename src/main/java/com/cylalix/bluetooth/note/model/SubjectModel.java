/*
 * Response model wrapping a list of subjects.
 */
package com.cylalix.bluetooth.note.model;

import java.util.ArrayList;

public class SubjectModel extends BaseModel{

	public ArrayList<Subject> list;
}
