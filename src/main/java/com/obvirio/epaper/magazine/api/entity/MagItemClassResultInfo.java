/*
 * A magazine price class with current and old price, display text and fee fields, plus a public
 * nested canal entry that names the order channel and its service id.
 */
package com.obvirio.epaper.magazine.api.entity;

/**
 * Price class of a magazine and the canal it is ordered through.
 */
public class MagItemClassResultInfo {
	/**
	 * Public and not created here, so it is null until the caller assigns a canal.
	 */
	public MagCanalResultInfo canalInfo;

	float base_price;

	String typeShow;

	int buy_factor;

	/**
	 * A second fee_factor lives in MagCanalResultInfo; the two are separate fields and neither is
	 * copied into the other.
	 */
	int fee_factor;

	int fee_type;

	/**
	 * old_price has a getter but no setter, so it is written through the field; left unset it
	 * reads 0.
	 */
	float old_price;

	public float getBase_price() {
		return base_price;
	}

	public void setBase_price(float base_price) {
		this.base_price = base_price;
	}

	public String getTypeShow() {
		return typeShow;
	}

	public void setTypeShow(String typeShow) {
		this.typeShow = typeShow;
	}

	public void setBuy_factor(int buy_factor) {
		this.buy_factor = buy_factor;
	}

	public void setFee_factor(int fee_factor) {
		this.fee_factor = fee_factor;
	}

	public void setFee_type(int fee_type) {
		this.fee_type = fee_type;
	}

	public float getOld_price() {
		return old_price;
	}

	/**
	 * Order canal of a price class.
	 */
	public static class MagCanalResultInfo {
		String canalidName;

		int fee_factor;

		float fee_price;

		int id;

		int serviceid;

		public void setCanalidName(String canalidName) {
			this.canalidName = canalidName;
		}

		public void setFee_factor(int fee_factor) {
			this.fee_factor = fee_factor;
		}

		public void setFee_price(float fee_price) {
			this.fee_price = fee_price;
		}

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getServiceid() {
			return serviceid;
		}

		public void setServiceid(int serviceid) {
			this.serviceid = serviceid;
		}
	}
}
