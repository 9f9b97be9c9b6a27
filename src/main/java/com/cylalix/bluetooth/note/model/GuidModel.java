/*
 * Response model holding guidKeys as one string and guidkeysHa as a string map.
 */
package com.cylalix.bluetooth.note.model;

import java.util.Hashtable;

public class GuidModel extends BaseModel{
	public String guidKeys;
	public Hashtable<String, String> guidkeysHa;
}
