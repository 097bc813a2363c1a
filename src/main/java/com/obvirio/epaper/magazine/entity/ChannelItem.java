/*
 * Describes one channel in the channel list together with its editing state. The selection mode
 * says whether the item may be removed, and the selection status says whether it is currently
 * picked. canEdit reads only the mode, and toString prints every field except the subtitle on one
 * line.
 */
package com.obvirio.epaper.magazine.entity;

import java.io.Serializable;

/**
 * 频道列表的频道类型
 */
public class ChannelItem extends Cache implements Serializable {
	private static final long serialVersionUID = -9009229463194625885L;

	private String mId;

	private String mTitle;

	private String mSubTitle;

	private String mImg;

	/**
	 * 频道类型
	 */
	private int mType;

	/**
	 * 可选择模式，可以选择MODE_UNSELECTED, MODE_SELECTED_CAN_DELETE,
	 * MODE_SELECTED_CAN_NOT_DELETE
	 */
	public int mSelectedMode = MODE_UNSELECTED;

	/**
	 * 选择状态
	 */
	public int mSelectedStatus = STATUS_UNSELECTED;

	/**
	 * 频道url
	 */
	public String mHref;

	/**
	 * 频道层级
	 */
	public int mLevel;

	/**
	 * 该频道的位置
	 */
	public int mPosition;

	/**
	 * 当前频道的创建时间
	 */
	public long mCreateTime;

	/**
	 * These are distinct codes compared by equality, not bit flags: 1 is plain, 2 is selected and
	 * removable, and 3 is selected but fixed. The mSelectedMode field starts at the plain mode.
	 */
	public static final int MODE_UNSELECTED = 0x001; // 普通
	public static final int MODE_SELECTED_CAN_DELETE = 0x002; // 可编辑
	public static final int MODE_SELECTED_CAN_NOT_DELETE = 0x003; // 不可编辑

	/**
	 * Status 0 means not picked and 1 means picked. Every new item starts unpicked.
	 */
	public static final int STATUS_UNSELECTED = 0x00;
	public static final int STATUS_SELECTED = 0x01;

	public long getCreateTime() {
		return mCreateTime;
	}

	public String getHref() {
		return mHref;
	}

	/**
	 * Overrides the inherited id accessor, so the value lives in this class's own mId field.
	 */
	@Override
	public String getId() {
		return mId;
	}

	public String getImg() {
		return mImg;
	}

	public int getLevel() {
		return mLevel;
	}

	public int getPosition() {
		return mPosition;
	}

	public int getSelectedMode() {
		return mSelectedMode;
	}

	public int getSelectedStatus() {
		return mSelectedStatus;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public String getTitle() {
		return mTitle;
	}

	public int getType() {
		return mType;
	}

	/**
	 * Only mode 3 blocks editing, so both the plain mode and mode 2 return true. For example, an
	 * item left in its default mode counts as editable.
	 */
	public boolean canEdit() {
		return mSelectedMode != MODE_SELECTED_CAN_NOT_DELETE;
	}

	public void setCreateTime(long mCreateTime) {
		this.mCreateTime = mCreateTime;
	}

	public void setHref(String mHref) {
		this.mHref = mHref;
	}

	@Override
	public void setId(String mId) {
		this.mId = mId;
	}

	public void setImg(String mImg) {
		this.mImg = mImg;
	}

	public void setLevel(int mLevel) {
		this.mLevel = mLevel;
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	/**
	 * Writes the public mSelectedMode field, which callers may also assign directly. No range
	 * check is made.
	 */
	public void setSeletedMode(int selectedMode) {
		this.mSelectedMode = selectedMode;
	}

	public void setSelectedStatus(int selectStatus) {
		this.mSelectedStatus = selectStatus;
	}

	public void setSubTitle(String mSubTitle) {
		this.mSubTitle = mSubTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public void setType(int mType) {
		this.mType = mType;
	}
    
    @Override
    public String toString() {
		String str = "id = " + mId + ", title =  " + mTitle + ", img = "
				+ mImg + ", type = " + mType + ", select_mode = "
				+ mSelectedMode + ", select_status = " + mSelectedStatus
				+ ", href = " + mHref + ", level = " + mLevel + ", position = "
				+ mPosition + ", create_time = " + mCreateTime;
		return str;
	}
}
