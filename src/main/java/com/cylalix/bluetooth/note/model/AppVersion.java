/*
 * Server response describing an app release: download link, description and numeric version.
 */
package com.cylalix.bluetooth.note.model;

public class AppVersion extends BaseModel{
	public String downLoadUrl;
	public String description;
	public long version ;
}
