/*
 * Response model wrapping a list of collection page entries.
 */
package com.cylalix.bluetooth.note.model;

import java.util.ArrayList;

public class CollectionModel extends BaseModel {

	public ArrayList<CollectionItemModel> pageList;
}
