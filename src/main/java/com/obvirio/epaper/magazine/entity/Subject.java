/*
 * A Cache subclass, keyed by the inherited id, that adds a TYPE plus title, link, cover, topic,
 * comment and count strings through plain getters and setters.
 */
package com.obvirio.epaper.magazine.entity;

/**
 * A subject kept in table subject: what it lists (magazines, music or single issues), its titles,
 * links and comment count.
 */
public class Subject extends Cache {
	/**
	 * Fixed at 1 so stored subjects still deserialize after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * What the subject lists; getType() is the number stored in the table.
	 */
	public enum TYPE {
		/**
		 * The numbers are given in the constructor, so reordering the constants changes ordinal()
		 * but not getType().
		 */
		MAGAZINE(0), MUSIC(1), SINGLE(2);

		private int type;

		private TYPE(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	private String comp_id;

	/**
	 * Null until setType is called; readers of getType() must allow for that.
	 */
	private TYPE type;

	private String title;

	private String subtitle;

	private String url;

	private String coverurl;

	private String topicUrl;

	private String commentUrl;

	/**
	 * cnum is kept as a String, so a count must be parsed before arithmetic.
	 */
	private String cnum;

	public String getComp_id() {
		return comp_id;
	}

	public void setComp_id(String comp_id) {
		this.comp_id = comp_id;
	}

	public TYPE getType() {
		return type;
	}

	public void setType(TYPE type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCoverurl() {
		return coverurl;
	}

	public void setCoverurl(String coverurl) {
		this.coverurl = coverurl;
	}

	public String getTopicUrl() {
		return topicUrl;
	}

	public void setTopicUrl(String topicUrl) {
		this.topicUrl = topicUrl;
	}

	public String getCommentUrl() {
		return commentUrl;
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	public String getCnum() {
		return cnum;
	}

	public void setCnum(String cnum) {
		this.cnum = cnum;
	}
}
