/*
 * One client version record: cod, forced flag, name, time, text, download url, vcod and vnum. All
 * are strings, so any numeric comparison between versions needs parsing first. It is Serializable
 * so the record can be passed whole.
 */
package com.cylalix.hxx.accout.bean;

import java.io.Serializable;

/**
 * 客户端版本信息
 */
public class VersionUpdateInfo implements Serializable {

	private String cod;
	/**
	 * Kept as text; getForced returns it unparsed, and its readers decide which value counts as
	 * forced.
	 */
	private String forced;
	private String name;
	private String time;
	private String txt;
	private String url;
	private String vcod;
	private String vnum;

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getForced() {
		return forced;
	}

	public void setForced(String forced) {
		this.forced = forced;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVcod(String vcod) {
		this.vcod = vcod;
	}

	public void setVnum(String vnum) {
		this.vnum = vnum;
	}

	public String getVcod() {
		return vcod;
	}

}
