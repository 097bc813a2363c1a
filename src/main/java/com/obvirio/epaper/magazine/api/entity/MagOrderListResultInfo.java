/*
 * Adds to PageResultInfo the user's ordered magazines and a member level string; each order entry
 * carries text fields and two public button objects.
 */
package com.obvirio.epaper.magazine.api.entity;

import java.util.ArrayList;

/**
 * Ordered magazines of the user and the member level.
 */
public class MagOrderListResultInfo extends PageResultInfo {
	public ArrayList<MagOrderResultInfo> mList;

	/**
	 * memLevel is write-only here: it has a setter and no getter.
	 */
	String memLevel;

	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	/**
	 * One ordered magazine with its unsubscribe and continue buttons.
	 */
	public static class MagOrderResultInfo {
		/**
		 * Both buttons are public, not created here, and start as null.
		 */
		public MagButtonResultInfo unsubScribeBtn;

		public MagButtonResultInfo continueSubscribeBtn;

		String title;

		String href;

		String price;

		String info;

		String img;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setHref(String href) {
			this.href = href;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public void setImg(String img) {
			this.img = img;
		}
	}
}
