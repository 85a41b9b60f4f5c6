/*
 * Stores a file path, int size and checksum, written only through setters.
 */
package com.selravan.kids.model;

public class FileInfo {
	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	String path;
	int size;
	String checksum;
}
