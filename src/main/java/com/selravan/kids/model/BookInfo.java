/*
 * Book details written only through setters; title alone is public, the other fields are
 * package-private with no getters, and year and pages stay 0 until set.
 */
package com.selravan.kids.model;

public class BookInfo {
	public String title;
	String author;
	int year;
	int pages;
	String description;
	String cover;

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
