/*
 * Magazine download task that adds file, product, pricing and classification data to the base task
 * state. It answers the IFileStatus calls with a real lock flag but fixed read-state values. It
 * crosses Android Parcels through CREATOR, which calls the Parcel constructor, and through
 * writeToParcel. Both walk the fields in one shared order, base fields first.
 */
package com.obvirio.epaper.magazine.download.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.obvirio.epaper.file.IFileStatus;

/**
 * 期刊下载任务类
 */
public class MagazineXebTask extends DownloadTask implements IFileStatus{
	private static final long serialVersionUID = 2159058115553402869L;
	private String filePath;
	private long range;
	private long fileSize;
	private String magazineName;
	private String productName;
	private String productId;
	private String productDate;
	private String description;
	private int repeat;
	private int point;
	private String skinId;
	private long pubTime;
	private int pt;
	private String classificationId;
	private String classificationName;
	private String vType;
    /**
     * Lock flag behind isLock and setLock; a Parcel carries it as the int 1 or 0.
     */
    protected boolean lock;
	private int price;

	/**
	 * Text fields start empty rather than null, but classificationId, classificationName, skinId
	 * and vType are left null, and repeat, point and pt stay at zero.
	 */
	public MagazineXebTask() {
		super();
		this.filePath = "";
		this.range = 0;
		this.fileSize = 0;
		this.magazineName = "";
		this.productName = "";
		this.productId = "";
		this.productDate = "";
		this.description = "";
		this.pubTime = 0;
		this.lock = false;
		this.price = 0;
	}

	/**
	 * Returns 0 because no file descriptors are written into the Parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public String getDescription() {
		return description;
	}

	public String getFilePath() {
		return filePath;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public int getPoint() {
		return point;
	}

	public int getPrice() {
		return price;
	}

	public String getProductDate() {
		return productDate;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public int getPt() {
		return pt;
	}

	public long getPubTime() {
		return pubTime;
	}

	public long getRange() {
		return range;
	}

	public int getRepeat() {
		return repeat;
	}

	public String getSkinId() {
		return skinId;
	}

	public String getvType() {
		return vType;
	}

	@Override
	public boolean isLock() {
		return lock;
	}

	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setProductDate(String productData) {
		this.productDate = productData;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setPt(int pt) {
		this.pt = pt;
	}

	public void setPubTime(long pub_time) {
		this.pubTime = pub_time;
	}

	public void setRange(long range) {
		this.range = range;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setSkinId(String skin_id) {
		this.skinId = skin_id;
	}

	public void setvType(String vType) {
		this.vType = vType;
	}

	/**
	 * Read state is not tracked here: the last read time is always 0, isRead is always false, and
	 * setLastReadTime drops its value.
	 */
	@Override
	public long getLastReadTime() {
		return 0;
	}
	
	@Override
	public boolean isRead() {
		return false;
	}

	@Override
	public void setLastReadTime(long time) {
	}
	
    /**
     * super.getClass() still gives the runtime class, so the output is the full class name
     * followed by something like @[id=7 , productName=A , classificationName=null].
     */
    @Override
    public String toString() {
    	StringBuilder s = new StringBuilder(super.getClass().getName());
    	s.append("@[").append("id=").append(id)
    	 .append(" , ").append("productName=").append(productName)
    	 .append(" , ").append("classificationName=").append(classificationName)
    	 .append("]");
    	        
    	return s.toString();
    }
	
	
	
	/**
	 * Android finds this static field by name to rebuild tasks; newArray must return an array of
	 * this class.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public MagazineXebTask createFromParcel(Parcel in) {
			return new MagazineXebTask(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new MagazineXebTask[size];
		}
	};

	/**
	 * Reads must follow writeToParcel step for step, since one value out of order shifts every
	 * later read. The implicit super() first sets the base defaults, which the reads then
	 * overwrite. Fields that are never written, namely repeat, point, skinId, pt,
	 * classificationId, classificationName and vType, stay null or zero.
	 */
	MagazineXebTask(Parcel in) {
		this.id = in.readString();
		this.url = in.readString();
		this.status = in.readInt();
		this.createTaskTime = in.readLong();
		this.startDownloadTime = in.readLong();
		this.finishDownloadTime = in.readLong();
		this.failureTimes = in.readInt();
		this.speed = in.readInt();
		this.filePath = in.readString();
		this.magazineName = in.readString();
		this.productName = in.readString();
		this.productId = in.readString();
		this.productDate = in.readString();
		this.description = in.readString();
		this.range = in.readLong();
		this.fileSize = in.readLong();
		this.pubTime = in.readLong();
		// Any positive int restores true, matching the 1 written for a locked task.
		this.lock = in.readInt()>0;
		this.price = in.readInt();
	}
	
	/**
	 * The flags argument is ignored; the write order here defines the layout that the Parcel
	 * constructor reads back.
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
		parcel.writeString(this.magazineName);
		parcel.writeString(this.productName);
		parcel.writeString(this.productId);
		parcel.writeString(this.productDate);
		parcel.writeString(this.description);
		parcel.writeLong(this.range);
		parcel.writeLong(this.fileSize);
		parcel.writeLong(this.pubTime);
		parcel.writeInt(this.lock?1:0);
		parcel.writeInt(this.price);
	}


}
