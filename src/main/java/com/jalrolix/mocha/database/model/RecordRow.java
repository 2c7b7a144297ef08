/*
 * Serializable row of four strings, name, url, type and extra; only extra can change after
 * construction.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class RecordRow implements Serializable {
	private String name, url, type, extra;

	/**
	 * The arguments come as name, url, extra, type, but toString prints name|url|type|extra. For
	 * example, ("a", "u", "x", "t") prints a|u|t|x, and a null part prints as null.
	 */
	public RecordRow(String name, String url, String extra, String type) {
		this.name = name;
		this.url = url;
		this.extra = extra;
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getExtra() {
		return extra;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name + "|" + url + "|" + type + "|" + extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
