/*
 * Holds the Dublin Core metadata of one opf block as plain strings plus an int fileType, filled
 * through setters while the block is parsed. Only title, description, date and identifier can be
 * read back through getters. Every string stays null, and fileType stays 0, until its setter runs.
 * No setter checks or trims its argument.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

/**
 * Metadata of an XEB book's opf block (the dc: elements). Its type is TYPE_OPFBLOCK.
 */
public class XebOpfBlock extends XmlObject {

	private String title;

	private String creator;

	private String subject;

	private String description;

	private String publisher;

	private String contributor;

	private String date;

	private String format;

	private String identifier;

	private String source;

	private String language;

	private String relation;

	private String coverage;

	private String rights;

	/**
	 * Unlike the string fields it has no null state, so "never set" and 0 look the same.
	 */
	private int fileType;

	public XebOpfBlock() {
		// Passes TYPE_OPFBLOCK up to XmlObject, which is the only place this object's type is
		// fixed.
		super(TYPE_OPFBLOCK);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setContributor(String contributor) {
		this.contributor = contributor;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}

	public void setRights(String rights) {
		this.rights = rights;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

}
