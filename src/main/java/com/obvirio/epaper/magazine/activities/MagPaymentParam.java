/*
 * Carries the payment target to MagPaymentActivity as the "payment_params" intent extra. Fields
 * are set only in the constructor and have getters but no setters. The activity reads vpid, price,
 * fee type and order type.
 */
package com.obvirio.epaper.magazine.activities;

import java.io.Serializable;

/**
 * What the payment screen pays for: the magazine (vpid) and its fee class (price, fee type, fee
 * factor), plus the order type sent with the payment.
 */
public class MagPaymentParam implements Serializable {
	/**
	 * A fixed version id lets an instance written into an intent be read back even when the class
	 * gains members.
	 */
	private static final long serialVersionUID = 1L;

	private String vpid;
	private float basePrice;
	private int feeType;
	private int feeFactor;
	private int orderType;

	public MagPaymentParam(String vpid, float basePrice, int feeType, int feeFactor, int orderType) {
		this.vpid = vpid;
		this.basePrice = basePrice;
		this.feeType = feeType;
		this.feeFactor = feeFactor;
		this.orderType = orderType;
	}

	public String getVpid() {
		return vpid;
	}

	public float getBasePrice() {
		return basePrice;
	}

	public int getFeeType() {
		return feeType;
	}

	public int getFeeFactor() {
		return feeFactor;
	}

	public int getOrderType() {
		return orderType;
	}
}
