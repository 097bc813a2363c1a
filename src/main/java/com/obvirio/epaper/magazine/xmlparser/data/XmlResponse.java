/*
 * Reply node tagged TYPE_RESPONSE, holding an int response_code to compare with the RESPONSE_
 * constants, a display message, a long interval, optional user and download strings, a free-time
 * flag and a child list. Every string field starts null and stays null unless its setter runs, so
 * readers must check for null. addElement accepts only XmlResponseItem, while setElements and the
 * four-argument constructor accept any List.
 */
package com.obvirio.epaper.magazine.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

public class XmlResponse extends XmlObject {
	//<!-- 订阅、退订、续订应答码 -->
	public static final int RESPONSE_SUCCESS = 0;
	/**
	 * Failure is not marked by sign alone: RESPONSE_FAILURE is 1 and RESPONSE_SUB_CONTINUE_FAIL is
	 * 201, while the UNSUB and SUB failures are -101 and -111, so compare against the exact
	 * constant.
	 */
	public static final int RESPONSE_FAILURE = 1;
	public static final int RESPONSE_UNSUB_SUCCESS = 100;
	public static final int RESPONSE_UNSUB_EXIST = 101;
	public static final int RESPONSE_UNSUB_NOSUB = 102;
	public static final int RESPONSE_UNSUB_FAILURE = -101;
	public static final int RESPONSE_SUB_SUCCESS = 110;
	public static final int RESPONSE_SUB_EXIST = 111;
	public static final int RESPONSE_SUB_FAILURE = -111;
	public static final int RESPONSE_SUB_CONTINUE_SUCCESS = 200;
	public static final int RESPONSE_SUB_CONTINUE_FAIL = 201;

	/**
	 * Defaults to RESPONSE_SUCCESS (0), so a response whose code is never set reads as success.
	 */
	private int response_code = RESPONSE_SUCCESS;
	private String show_info = null;
	/**
	 * This class fixes no unit for this value; it is 0 until the constructor or setInterval sets
	 * it.
	 */
	private long interval = 0;
	private String phoneNumber = null;
	private String uid = null;
	private String userMobile = null;
	private String ucId = null;
	private String userName = null;
	private String toneOpen = null;
	private String memberLevel = null;
	private String userProvince = null;
	private String down_url = null;
	private String bid = null;
	private List elements = null;
	/**
	 * False until setInFreeTime runs.
	 */
	private boolean inFreeTime;
	
	public XmlResponse() {
		super(TYPE_RESPONSE);
	}
	
	/**
	 * Chains to the no-argument constructor for the type tag. The list is stored as given, so it
	 * may hold objects that are not XmlResponseItem.
	 */
	public XmlResponse(int response_code, String show_info, long interval, List elements) {
		this();
		
		this.response_code = response_code;
		this.show_info = show_info;
		this.interval = interval;
		this.elements = elements;
	}

	/**
	 * Creates the list on first call. Unlike the other node classes, this addElement is typed to
	 * XmlResponseItem.
	 */
	public void addElement(XmlResponseItem obj) {
		if(null == elements) {
			elements = new ArrayList();
		}

		elements.add(obj);
	}

	public String getBid() {
		return bid;
	}
	
	/**
	 * The accessor is named DownUrl while the field is down_url; setDownUrl writes the same field.
	 */
	public String getDownUrl() {
		return down_url;
	}
	
	public List getElements() {
		return elements;
	}
	
	public long getInterval() {
		return interval;
	}
	
	public String getMemberLevel() {
		return memberLevel;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public int getResponse_code() {
		return response_code;
	}
	
	public String getShow_info() {
		return show_info;
	}
	
	public String getToneOpen() {
		return toneOpen;
	}
	
	public String getUcId() {
		return ucId;
	}
	
	public String getUid() {
		return uid;
	}
	
	public String getUserMobile() {
		return userMobile;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getUserProvince() {
		return userProvince;
	}
	
	public boolean isInFreeTime() {
		return inFreeTime;
	}
	
	public void setBid(String bid) {
		this.bid = bid;
	}
	
	public void setDownUrl(String down_url) {
		this.down_url = down_url;
	}
	
	public void setElements(List elements) {
		this.elements = elements;
	}
	
	public void setInFreeTime(boolean inFreeTime) {
		this.inFreeTime = inFreeTime;
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public void setMemberLevel(String memberLevel) {
		this.memberLevel = memberLevel;
	}
	
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public void setResponse_code(int response_code) {
		this.response_code = response_code;
	}
	
	public void setShow_info(String show_info) {
		this.show_info = show_info;
	}
	
	public void setToneOpen(String toneOpen) {
		this.toneOpen = toneOpen;
	}
	
	public void setUcId(String ucId) {
		this.ucId = ucId;
	}
	
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setUserProvince(String userProvince) {
		this.userProvince = userProvince;
	}
}
