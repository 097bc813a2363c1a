package com.obvirio.epaper.magazine.entity;

import com.obvirio.epaper.file.IFileStatus;
import com.obvirio.epaper.magazine.xmlparser.data.XmlClass;

/**
 * One issue. It holds product data, download timings, read state, the lock flag and the selection
 * mode used when editing lists.
 */
public class Magazine extends Cache implements IFileStatus {
	private static final long serialVersionUID = -7021467493035818552L;

	private String productName;// 产品名

	private String productId;// 产品id

	private String skinId;
	
	private String productDate; // 产品发行日期

	private String url;// 产品地址

	/**
	 * The three download timestamps are independent; nothing here checks that start follows
	 * creation or that finish follows start.
	 */
	private long createTaskTime;// 任务创建时间

	private long startDownloadTime;// 开始下载时间

	private long finishDownloadTime;// 完成下载时间

	private long fileSize;

	private int lastReadPosition;// 最后一次阅读的位置

	private long lastReadTime;// 0说明未读过,其它数值表示最后一次阅读时间

	private String magazineName;

	private float price;

	private long pubTime;

	private int pt;

	private String frequency;

	private int repeat;

	private int subcribed;

	private String classificationId;

	private String classificationName;

	private String coverPath;

	/**
	 * coverPath and coverResId are both kept, and nothing here decides which one is used.
	 */
	private int coverResId;

	private String description;

	private String vType;

	/**
	 * Nothing in this class counts failures; callers must set the value.
	 */
	private int failureTimes;// 失败的次数

	private boolean check;// 主要用于选择期刊

	private String filePath;

	private int point;

	private String onlineurl;

	private boolean lock;

	private XmlClass xmlClass;
	

	/**
	 * This is the only string field with a default, an empty string. Every other string field
	 * starts null.
	 */
	private String popularize_word = "";

	public int mSelectedMode;

	public int mSelectedStatus;

	/**
	 * These have the same values as the ChannelItem constants of the same names, but they are
	 * declared separately, so changing one leaves the other as it was.
	 */
	public static final int MODE_UNSELECTED = 0x001; // 普通
	public static final int MODE_SELECTED_CAN_DELETE = 0x002; // 可编辑
	public static final int MODE_SELECTED_CAN_NOT_DELETE = 0x003; // 不可编辑

	public static final int STATUS_UNSELECTED = 0x00;
	public static final int STATUS_SELECTED = 0x01;

	
	/**
	 * The constructor sets the defaults that ChannelItem sets through field initialisers.
	 */
	public Magazine(){
		mSelectedMode = MODE_UNSELECTED;
		mSelectedStatus = STATUS_UNSELECTED;
	}
	
	
	/**
	 * Any mode except MODE_SELECTED_CAN_NOT_DELETE counts as editable.
	 */
	public boolean canEdit() {
		return mSelectedMode != MODE_SELECTED_CAN_NOT_DELETE;
	}

	public String getClassificationId() {
		return classificationId;
	}

	public String getClassificationName() {
		return classificationName;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public int getCoverResId() {
		return coverResId;
	}

	public long getCreateTaskTime() {
		return createTaskTime;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * The address of the xeb file, which is the magazine url.
	 */
	public String geteBookURL() {
		return url;
	}

	/**
	 * A magazine keeps no expiry date, so this is always null.
	 */
	public String getExpiryDate() {
		return null;
	}

	public int getFailureTimes() {
		return failureTimes;
	}	
	
	public String getFilePath() {
		return filePath;
	}
	
	public long getFileSize() {
		return fileSize;
	}

	public long getFinishDownloadTime() {
		return finishDownloadTime;
	}

	public String getFrequency() {
		return frequency;
	}

	public int getLastReadPosition() {
		return lastReadPosition;
	}

	@Override
	public long getLastReadTime() {
		return lastReadTime;
	}

	public String getMagazineName() {
		return magazineName;
	}

	public String getOnlineurl() {
		return onlineurl;
	}

	public int getPoint() {
		return point;
	}

	public String getPopularize_word() {
		return popularize_word;
	}

	public float getPrice() {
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

	public int getRepeat() {
		return repeat;
	}

	/**
	 * The names differ from ChannelItem's getSelectedMode and setSeletedMode, so code that handles
	 * both types must call each by its own name.
	 */
	public int getSelectMode() {
		return mSelectedMode;
	}

	public int getSelectedStatus() {
		return mSelectedStatus;
	}

	public String getSkinId() {
		return skinId;
	}

	public long getStartDownloadTime() {
		return startDownloadTime;
	}

	public int getSubcribed() {
		return subcribed;
	}

	public String getUrl() {
		return url;
	}

	public XmlClass getXmlClass() {
		return xmlClass;
	}

	public String getvType() {
		return vType;
	}

	public boolean isCheck() {
		return check;
	}

	@Override
	public boolean isLock() {
		return lock;
	}
    
	/**
	 * Any positive time counts as read. Both 0 and negative values mean unread.
	 */
	@Override
	public boolean isRead() {
        return lastReadTime > 0;
    }

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setClassificationId(String classificationId) {
		this.classificationId = classificationId;
	}

	public void setClassificationName(String classificationName) {
		this.classificationName = classificationName;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public void setCoverResId(int coverResId) {
		this.coverResId = coverResId;
	}

	public void setCreateTaskTime(long createTaskTime) {
		this.createTaskTime = createTaskTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setFailureTimes(int failureTimes) {
		this.failureTimes = failureTimes;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setFinishDownloadTime(long finishDownloadTime) {
		this.finishDownloadTime = finishDownloadTime;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public void setLastReadPosition(int lastReadPosition) {
		this.lastReadPosition = lastReadPosition;
	}

	@Override
	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;	
	}

	@Override
	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public void setMagazineName(String magazineName) {
		this.magazineName = magazineName;
	}

	public void setOnlineurl(String onlineurl) {
		this.onlineurl = onlineurl;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public void setPopularize_word(String popularize_word) {
		this.popularize_word = popularize_word;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setProductDate(String productDate) {
		this.productDate = productDate;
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

	public void setPubTime(long pubTime) {
		this.pubTime = pubTime;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

	public void setSelectMode(int selectMode) {
		mSelectedMode = selectMode;
	}

	public void setSelectedStatus(int selectStatus) {
		mSelectedStatus = selectStatus;
	}

	public void setSkinId(String skinId) {
		this.skinId = skinId;
	}

	public void setStartDownloadTime(long startDownloadTime) {
		this.startDownloadTime = startDownloadTime;
	}

	public void setSubcribed(int subcribed) {
		this.subcribed = subcribed;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setXmlClass(XmlClass xmlClass) {
		this.xmlClass = xmlClass;
	}

	public void setvType(String vType) {
		this.vType = vType;
	}

	@Override
	public String toString() {
		// Prints id from Cache and only a few fields. Description, paths other than the cover, and
		// the timings are left out.
		return this.getClass().getName()
				+ "@["
				+ "id=" + id
				+ " , productName=" + productName
				+ " , classificationName=" + classificationName
				+ " , coverPath=" + coverPath
				+ " , price=" + price
				+ " , lock=" + lock
				+ "]";
	}

}
