/*
 * Holds one folder from a GetFolders reply, filled by FolderListHandler with its name, path, type
 * attribute and file count; only the count has a getter.
 */
package com.b.xml;

public class FolderEntry {
	private String name = "";
	private String path = "";
	private Integer type;
	private int fileCount;//文件数量
	boolean selected = false;
	
	public int getFileCount() {
		return fileCount;
	}
	public void setFileCount(int fileCount) {
		this.fileCount = fileCount;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
	
}
