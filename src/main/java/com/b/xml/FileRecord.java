/*
 * Holds a time and a name, with getters and setters for both; label, detail and summary have no
 * accessors in this class.
 */
package com.b.xml;

public class FileRecord {
	private long time = 0;
	private String name = null;
	private String label = null;
	private String detail = null;	
	private String summary = null;

	public FileRecord() {
	}
	
	public long getTime() {
		return time;
	}
	
	public void setTime(long time) {
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
