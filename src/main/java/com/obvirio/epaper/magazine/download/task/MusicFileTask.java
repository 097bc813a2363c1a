/*
 * Music download task that adds file progress and song metadata to the base task state. Its type
 * field uses its own 0 and 1 codes, named by getTypeName, not the MUSICTYPE constants. It crosses
 * Android Parcels through CREATOR and the Parcel constructor, which must read in the same order
 * that writeToParcel writes.
 */
package com.obvirio.epaper.magazine.download.task;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicFileTask extends DownloadTask{

	private static final long serialVersionUID = 1344761739225303490L;

	private String filePath;// 文件下载路径
	private long range;// 文件当前下载的大小
	private long fileSize;// 文件总大小

	private String songid;
	private String song_name;
	private String singer;
	private String song_preview_url;
	private String song_page_url;
	private String copyright;
	private String contentid;
	private String img;
	private int limit;
	private int asRingTone; //是否可作为铃音设置
	
	private int type; //0:振铃 1:全曲
	
	/**
	 * Strings start empty except song_page_url, which stays null; type and asRingTone start at 0,
	 * and limit keeps its default of 0.
	 */
	public MusicFileTask() {
		super();
		this.filePath = "";
		this.range = 0;
		this.fileSize = 0;
		this.songid = "";
		this.song_name = "";
		this.singer = "";
		this.song_preview_url = "";
		this.copyright = "";
		this.contentid = "";
		this.img = "";
		this.type = 0;
		this.asRingTone = 0;
	}

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public int getAsRingTone() {
		return asRingTone;
	}

	public String getContentid() {
		return contentid;
	}

	public String getCopyright() {
		return copyright;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getImg() {
		return img;
	}

	public int getLimit() {
		return limit;
	}

	public long getRange() {
		return range;
	}

	public String getSinger() {
		return singer;
	}

	public String getSong_name() {
		return song_name;
	}
	public String getSong_page_url() {
		return song_page_url;
	}
	
	public String getSong_preview_url() {
		return song_preview_url;
	}

	public String getSongid() {
		return songid;
	}

	public int getType() {
		return type;
	}

	/**
	 * Maps type to a label: 0 gives 振铃, 1 gives 全曲, and any other value, say 2, gives 未知.
	 */
	public String getTypeName(){
		return this.type==0?"振铃":(type==1?"全曲":"未知");
	}
	
	public void setAsRingTone(int ringTone) {
		this.asRingTone = ringTone;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setRange(long range) {
		this.range = range;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public void setSong_name(String song_anme) {
		this.song_name = song_anme;
	}
	
	public void setSong_page_url(String song_page_url) {
		this.song_page_url = song_page_url;
	}
	
	public void setSong_preview_url(String song_preview_url) {
		this.song_preview_url = song_preview_url;
	}

	public void setSongid(String songid) {
		this.songid = songid;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Only the runtime class name and id are shown, for example the full class name followed by
	 * @[id=42].
	 */
	@Override
	public String toString() {
       	StringBuilder s = new StringBuilder(super.getClass().getName());
    	s.append("@[").append("id=").append(id)
    	       	 .append("]");
    	        
    	return s.toString();
	}
	
	/**
	 * Android finds this static field by name when unparceling; newArray must return a
	 * MusicFileTask array.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public MusicFileTask createFromParcel(Parcel in) {
			return new MusicFileTask(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new MusicFileTask[size];
		}
	};

	/**
	 * The implicit super() sets the base defaults first, then each read overwrites one field in
	 * the order writeToParcel writes them. Here filePath, range and fileSize follow speed
	 * directly, a layout different from MagazineXebTask's, so a parcel from one class cannot be
	 * read by the other.
	 */
	MusicFileTask(Parcel in) {
		this.id = in.readString();
		this.url =in.readString();
		this.status = in.readInt();
		this.createTaskTime = in.readLong();
		this.startDownloadTime = in.readLong();
		this.finishDownloadTime = in.readLong();
		this.failureTimes = in.readInt();
		this.speed = in.readInt();
		
		this.filePath = in.readString();
		this.range = in.readLong();
		this.fileSize = in.readLong();
		
		this.songid = in.readString();
		this.song_name = in.readString();
		this.singer = in.readString();
		this.song_preview_url = in.readString();
		this.song_page_url = in.readString();
		this.copyright =in.readString();
		this.contentid =  in.readString();
		this.img = in.readString();
		// type, limit and asRingTone are the last three ints, in that order.
		this.type = in.readInt();
		this.limit = in.readInt();
		this.asRingTone = in.readInt();
	}
	
	/**
	 * The flags argument is ignored; base fields go first, then file progress, then song data, and
	 * any change here must be mirrored in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int arg1) {
		parcel.writeString(this.id);
		parcel.writeString(this.url);
		parcel.writeInt(this.status);
		parcel.writeLong(this.createTaskTime);
		parcel.writeLong(this.startDownloadTime);
		parcel.writeLong(this.finishDownloadTime);
		parcel.writeInt(this.failureTimes);
		parcel.writeInt(this.speed);
		
		parcel.writeString(this.filePath);
		parcel.writeLong(this.range);
		parcel.writeLong(this.fileSize);
		parcel.writeString(this.songid);
		parcel.writeString(this.song_name);
		parcel.writeString(this.singer);
		parcel.writeString(this.song_preview_url);
		parcel.writeString(this.song_page_url);
		parcel.writeString(this.copyright);
		parcel.writeString(this.contentid);
		parcel.writeString(this.img);
		parcel.writeInt(this.type);
		parcel.writeInt(this.limit);
		parcel.writeInt(this.asRingTone);
	}


}
