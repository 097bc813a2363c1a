/*
 * Carries membership data on top of PageResultInfo's paging fields: the current level as an int,
 * plus the order link and the price of the exclusive offer. Each field has one getter and one
 * setter.
 */
package com.obvirio.epaper.magazine.api.entity;

public class MemberShipResultInfo  extends PageResultInfo {
	/**
	 * Defaults to 0 when the response never sets it.
	 */
	int currentLevel;
	/**
	 * 专属优惠的订阅连接
	 */
	String orderUrl;
	/**
	 * 专属优惠的嘀嗒价钱
	 */
	int specialMemPrice;
	
	
	public int getCurrentLevel() {
		return currentLevel;
	}
	public String getOrderUrl() {
		return orderUrl;
	}
	/**
	 * The price is an int in whatever unit the source uses; no conversion happens here.
	 */
	public int getSpecialMemPrice() {
		return specialMemPrice;
	}
	public void setCurrentLevel(int currentLevel) {
		this.currentLevel = currentLevel;
	}
	public void setOrderUrl(String orderUrl) {
		this.orderUrl = orderUrl;
	}
	public void setSpecialMemPrice(int specialMemPrice) {
		this.specialMemPrice = specialMemPrice;
	}

}
