/*
 * Holds one comment as three strings filled and read through accessors. The date is kept as text
 * and never parsed.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * One comment: text, date and author.
 */
public class CommentInfo {
	String comment;

	String date;

	String author;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
