/*
 * Holds the fields of a parsed song element, tagged TYPE_SONG through the XmlObject constructor,
 * plus an optional list of child XmlObjects. Children are appended one at a time with addElement
 * or supplied as a whole list with setElements.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlSong extends XmlObject {

	private String songid;
	private String song_name;
	private String singer;
	private String song_preview_url;
	private String memlevel;
	private String songImageUrl;

	/**
	 * Stays null until addElement or setElements runs, so getElements returns null when no
	 * children were added.
	 */
	private List elements = null;

	public void addElement(XmlObject object) {
		if (elements == null) {
			// The raw, untyped list is created only on the first add.
			elements = new ArrayList();
		}

		elements.add(object);
	}

	public List getElements() {
		return this.elements;
	}

	public XmlSong() {
		super(TYPE_SONG);
	}

	public XmlSong(String songid, String song_name, String singer,
			String song_preview_url, String memlevel, String songImageUrl) {
		this();

		this.songid = songid;
		this.song_name = song_name;
		this.singer = singer;
		this.song_preview_url = song_preview_url;
		this.memlevel = memlevel;
		this.songImageUrl = songImageUrl;
	}

	public String getMemlevel() {
		return memlevel;
	}

	public String getSinger() {
		return singer;
	}

	public String getSongImageUrl() {
		return songImageUrl;
	}

	public String getSong_name() {
		return song_name;
	}

	public String getSong_preview_url() {
		return song_preview_url;
	}

	public String getSongid() {
		return songid;
	}

	/**
	 * Stores the given list itself, so later addElement calls append to the caller's list; passing
	 * null brings back lazy creation on the next add.
	 */
	public void setElements(List elements) {
		this.elements = elements;
	}

	public void setMemlevel(String memlevel) {
		this.memlevel = memlevel;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSongImageUrl(String songImageUrl) {
		this.songImageUrl = songImageUrl;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public void setSong_preview_url(String song_preview_url) {
		this.song_preview_url = song_preview_url;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}

}
