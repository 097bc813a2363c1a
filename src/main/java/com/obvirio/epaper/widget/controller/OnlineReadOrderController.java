/*
 * Drives a magazine subscription page: it shows the magazine's cover, title, current and original
 * price and the reader's membership level, and offers buttons to subscribe and to open a special
 * membership. The caller sets the order page URL with setMagOrderPageUrl, attaches the view and
 * then calls loadData, which fetches an OrderInfoResultInfo and stores it in mOrderInfoResultInfo.
 * Every later action reads that shared object for its prices, links and levels. A paid order, or a
 * membership request while offline, first runs an automatic login. Outcomes go back to the owner
 * through OnOnlineReadOrderClickListener.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.R;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.api.MagazineApi;
import com.obvirio.epaper.magazine.api.MemberShipApi;
import com.obvirio.epaper.magazine.api.OnlineReaderApi;
import com.obvirio.epaper.magazine.api.entity.MagItemClassResultInfo.MagCanalResultInfo;
import com.obvirio.epaper.magazine.api.entity.OrderInfoResultInfo;
import com.obvirio.epaper.magazine.api.entity.ResponseResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.ToastUtil;

/**
 * Handles clicks for both the order button and the special membership button. Keeps the loaded
 * order info between the initial fetch and the later user actions.
 */
public class OnlineReadOrderController extends ViewBaseController implements
		OnClickListener {

	/**
	 * Callbacks the hosting screen implements. onClick ignores every button press until a listener
	 * is set.
	 */
	public interface OnOnlineReadOrderClickListener {
		void onBackClick();

		void onOpenSpecialMemSuccess();

		void onOrderSuccess();
	}

	HeaderController headerController;
	ImageView iv_mag_icon;
	TextView tv_mag_title;
	TextView tv_mag_price;
	TextView tv_mag_old_price;
	Button btn_order;

	ImageView iv_mem_icon;
	Button btn_open_special_mem;
	String orderPageUrl;
	protected DisplayImageOptions mOptions;
	OnOnlineReadOrderClickListener mOnOnlineReadOrderClickListener;
	/**
	 * Set only by a successful, refreshed loadData response. It stays null before then, and every
	 * reader checks it for null first.
	 */
	OrderInfoResultInfo mOrderInfoResultInfo;

	public OnlineReadOrderController(Activity activity) {
		this(activity, true);
	}

	/**
	 * isA3 chooses the page layout. When it is false, -1 is passed as the layout argument instead
	 * of a resource.
	 */
	public OnlineReadOrderController(Activity activity, boolean isA3) {
		super(activity, 2131100115, isA3 ? R.layout.a3_reading_order
				: -1);
	}

	/**
	 * Sends the subscription request to the link carried by continueSubscribeBtn. Nothing is sent
	 * when the order info or that link object is absent. The canal info is optional and passed as
	 * null when classInfo is missing.
	 */
	final void doOrderMag() {
		if (mOrderInfoResultInfo != null
				&& mOrderInfoResultInfo.continueSubscribeBtn != null) {
			MagCanalResultInfo mag = null;
			if (mOrderInfoResultInfo.classInfo != null)
				mag = mOrderInfoResultInfo.classInfo.canalInfo;
			MagazineApi api = new MagazineApi();
			api.orderMagazine(
					mActivity,
					mOrderInfoResultInfo.continueSubscribeBtn.getHref(),
					null,
					1,
					mag,
					new LoadDataBaseRequest(mActivity, true, "order") {
						@Override
						public void onFinish(AsyncResult result) {
							super.onFinish(result);
							// A failed async result produces no toast here. Only a delivered
							// response that reports failure shows the failure message.
							if (result != null && result.isSuccess()) {
								ResponseResultInfo info = (ResponseResultInfo) result
										.getObj();
								if (info.isSuccess()) {
									if (mOrderInfoResultInfo != null) {
										// Writing 0 marks the magazine as subscribed.
										// updateOrderBtn reads this value to disable the button
										// and show the subscribed text.
										mOrderInfoResultInfo.setIsSubscribe(0);
									}
									updateOrderBtn(true);
									if (mOnOnlineReadOrderClickListener != null)
										mOnOnlineReadOrderClickListener
												.onOrderSuccess();
									ToastUtil.ToastShort(mActivity, "订阅成功!");
								} else {
									ToastUtil.ToastShort(mActivity, "订阅失败!");
								}
							}
						}
					});
		}
	}

	/**
	 * Only a base price above zero counts as paid. Missing order info or classInfo leaves the
	 * price at 0, so the magazine is treated as free and no login is demanded before ordering.
	 */
	private boolean isThisMagazineNeedPay() {
		float price = 0;
		if (mOrderInfoResultInfo != null) {
			if (mOrderInfoResultInfo.classInfo != null)
				price = mOrderInfoResultInfo.classInfo.getBase_price();
		}
		return price > 0;
	}

	final void launchToLogin() {
		Intent it = new Intent();
		it.setClass(mActivity, AccountManagementActivity.class);
		mActivity.startActivity(it);
	}

	/**
	 * Requests special membership through the privilegeBtn link. When the order info or that link
	 * is missing, nothing is sent.
	 */
	final void openSpecialMem() {
		if (mOrderInfoResultInfo != null
				&& mOrderInfoResultInfo.privilegeBtn != null) {
			MemberShipApi api = new MemberShipApi();
			api.openMember(mActivity, mOrderInfoResultInfo.privilegeBtn
					.getHref(), new LoadDataBaseRequest(mActivity, true,
					"specialMem") {
				@Override
				public void onFinish(AsyncResult result) {
					super.onFinish(result);
					if (result != null && result.isSuccess()) {
						ResponseResultInfo info = (ResponseResultInfo) result
								.getObj();
						// AccountManager interprets the response code, and the two true flags are
						// passed straight through to it. Only a true result updates the UI and
						// notifies the listener.
						boolean success = AccountManager
								.analyzeOpenSpecialResultStatus(mContext, info
										.getResponse_code(), true, true);
						if (success) {
							// Level 3 is one of the two levels updateMemUI treats as already
							// holding the membership, so the button becomes disabled right after a
							// successful opening.
							updateMemUI(3);
							if (mOnOnlineReadOrderClickListener != null)
								mOnOnlineReadOrderClickListener
										.onOpenSpecialMemSuccess();
						}
					}
				}
			});
		}
	}

	@Override
	protected void initView() {
		// Only the header's left button is wired; it forwards to onBackClick. The other header
		// callbacks are left empty on purpose.
		headerController = new HeaderController(mActivity, getView(),
				R.id.header, -1);
		headerController.setLeft1BackgroundResource(R.drawable.selector_return);
		headerController.setOnHeaderClickListener(new HeaderController.OnHeaderClickListener() {

			@Override
			public void onTitleClicked(View view) {
			}

			@Override
			public void onRight2Clicked(View view) {
			}

			@Override
			public void onRight1Clicked(View view) {
			}

			@Override
			public void onLeft1Clicked(View view) {
				if (mOnOnlineReadOrderClickListener != null)
					mOnOnlineReadOrderClickListener.onBackClick();
			}
		});
		iv_mag_icon = (ImageView) mView.findViewById(R.id.iv_mag_icon);
		tv_mag_title = (TextView) mView.findViewById(R.id.tv_mag_title);
		tv_mag_price = (TextView) mView.findViewById(R.id.tv_mag_price);
		tv_mag_old_price = (TextView) mView.findViewById(R.id.tv_mag_old_price);
		btn_order = (Button) mView.findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);

		iv_mem_icon = (ImageView) mView.findViewById(R.id.iv_member_icon);
		btn_open_special_mem = (Button) mView
				.findViewById(R.id.btn_open_special_mem);
		btn_open_special_mem.setOnClickListener(this);
		// The default_magazine placeholder covers the loading, empty-URL and failed-load states.
		// Covers are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of
		// four.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_magazine)
				.showImageForEmptyUri(R.drawable.default_magazine)
				.showImageOnFail(R.drawable.default_magazine).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

	}

	/**
	 * Sets the order button from the caller's flag at once, before the network call; 0 means
	 * subscribed. The same flag is later copied into the fetched order info, so the button stays
	 * consistent once the response arrives.
	 */
	public void loadData(final int isSubscribe) {

		if (isSubscribe == 0) {
			btn_order.setEnabled(false);
			btn_order.setText(R.string.subscribe);
		} else {
			// 未订阅
			btn_order.setEnabled(true);
			btn_order.setText(R.string.subscribe_not);
		}
		OnlineReaderApi api = new OnlineReaderApi();
		api.getOrderInfo(mActivity, orderPageUrl, 0,
				new LoadDataBaseRequest(mActivity, true, "maginfo") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						// Results that are not marked as refreshed are ignored, leaving any
						// earlier order info and UI untouched.
						if (result != null && result.isSuccess()
								&& result.isRefresh()) {
							mOrderInfoResultInfo = (OrderInfoResultInfo) result
									.getObj();
							if (mOrderInfoResultInfo != null
									&& mOrderInfoResultInfo.mCategoryItem != null) {
								setMagTitle(mOrderInfoResultInfo.mCategoryItem
										.getTitle());
								float price = 0;
								float old_price = 0;
								String typeShow = "";
								if (mOrderInfoResultInfo.classInfo != null) {
									price = mOrderInfoResultInfo.classInfo
											.getBase_price();
									typeShow = mOrderInfoResultInfo.classInfo
											.getTypeShow();
									old_price = mOrderInfoResultInfo.classInfo
											.getOld_price();
								}

								setMagPrice(price, typeShow);
								setMagOldPrice(old_price, typeShow);
								String memlevelStr = mOrderInfoResultInfo
										.getMemlevel();
								int memlevel = 0;
								// A missing or non-numeric member level falls back to 0, which
								// shows the special membership button as enabled.
								try {
									memlevel = Integer.parseInt(memlevelStr);
								} catch (Exception e) {
									e.printStackTrace();
								}
								updateMemUI(memlevel);
								mOrderInfoResultInfo
										.setIsSubscribe(isSubscribe);
								updateOrderBtn(true);
								ImageLoader
										.getInstance()
										.displayImage(
												mOrderInfoResultInfo.mCategoryItem
														.getCover_img(),
												iv_mag_icon, mOptions);
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (mOnOnlineReadOrderClickListener != null)
			switch (v.getId()) {
			case R.id.btn_order:
				// A paid magazine needs an online account before the confirmation dialog. Free
				// magazines, or users already online, go straight to the dialog.
				if (isThisMagazineNeedPay() && !AccountManager.isOnline(mActivity)) {
					AccountManager manager = new AccountManager(mActivity);
					manager.setOnUserLoginListener(new OnUserLoginLisenter() {
						@Override
						public void onAccountLoginFail(int code, Object msg) {
							// Any failure code other than 6 opens the login screen. Code 6 leaves
							// the user on this page.
							AccountManager.setOnline(false);
							if (code != 6) {
								launchToLogin();
							}
						}

						@Override
						public void onAccountLoginSuccees(UserInfo user) {
							AccountManager.setOnline(true);
							int memberLevel = AccountManager.getMemberLevel(mActivity);
							updateMemUI(memberLevel);
							// The fresh level is stored back as a string, so showOrderDialog's
							// parse picks up the level just fetched rather than the one from
							// loadData.
							if(mOrderInfoResultInfo != null)
								mOrderInfoResultInfo.setMemlevel(memberLevel+"");
							showOrderDialog();
						}

						@Override
						public void onTokenLoginFail(int code, Object msg) {
							AccountManager.setOnline(false);
							if (code != 6) {
								launchToLogin();
							}
						}

						@Override
						public void onTokenLoginSuccess(UserInfo user) {
							AccountManager.setOnline(true);
							int memberLevel = AccountManager.getMemberLevel(mActivity);
							updateMemUI(memberLevel);
							if(mOrderInfoResultInfo != null)
								mOrderInfoResultInfo.setMemlevel(memberLevel+"");
							showOrderDialog();
						}
					});
					manager.autoLogin(0, true);
				} else {
					showOrderDialog();
				}
				break;
			case R.id.btn_open_special_mem:
				// An online user gets the membership request at once. Otherwise autoLogin runs
				// first, and the listener decides whether the request is still needed.
				if (AccountManager.isOnline(mActivity)) {
					openSpecialMem();
				} else {
					AccountManager manager = new AccountManager(mActivity);
					manager.setOnUserLoginListener(new OnUserLoginLisenter() {
						@Override
						public void onAccountLoginFail(int code, Object msg) {
							AccountManager.setOnline(false);
							if (code != 6) {
								launchToLogin();
							}
						}

						@Override
						public void onAccountLoginSuccees(UserInfo user) {
							AccountManager.setOnline(true);
							int memberLevel = AccountManager.getMemberLevel(mActivity);
							updateMemUI(memberLevel);
							if(mOrderInfoResultInfo != null)
								mOrderInfoResultInfo.setMemlevel(memberLevel+"");
							// members of level 3 or 5 already have the special membership
							if(memberLevel != 3 && memberLevel != 5){
								openSpecialMem();
							}
						}

						@Override
						public void onTokenLoginFail(int code, Object msg) {
							AccountManager.setOnline(false);
							if (code != 6) {
								launchToLogin();
							}
						}

						@Override
						public void onTokenLoginSuccess(UserInfo user) {
							AccountManager.setOnline(true);
							int memberLevel = AccountManager.getMemberLevel(mActivity);
							updateMemUI(memberLevel);
							if(mOrderInfoResultInfo != null)
								mOrderInfoResultInfo.setMemlevel(memberLevel+"");
							if(memberLevel != 3 && memberLevel != 5){
								openSpecialMem();
							}
						}
					});
					manager.autoLogin(0, true);
				}
				break;
			}
	}

	/**
	 * Builds label + price + unit + typeShow and colours everything after the label red. For
	 * example, an old price of 12.5f gives the label, then "12.5", the unit and the type text, all
	 * in red. A price of zero or less hides the view entirely.
	 */
	public void setMagOldPrice(float old_price, String typeShow) {
		if (old_price > 0) {
			String zq = mActivity.getResources().getString(
					R.string.originalprice);
			String unit = mActivity.getResources().getString(
					R.string.pricenamedefaultunit);
			String full = zq + old_price + unit + typeShow;
			SpannableStringBuilder spannable2U = new SpannableStringBuilder(
					full);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					mActivity.getResources().getInteger(R.color.red));
			// SPAN_EXCLUSIVE_INCLUSIVE makes any text appended at the end of the string inherit
			// the red colour.
			spannable2U.setSpan(redSpan, zq.length(), full.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_mag_old_price.setVisibility(View.VISIBLE);
			tv_mag_old_price.setText(spannable2U);
		} else {
			tv_mag_old_price.setVisibility(View.GONE);
		}
	}

	public void setMagOrderPageUrl(String orderPageUrl) {
		this.orderPageUrl = orderPageUrl;
	}

	public void setMagPrice(float price, String typeShow) {
		// Same layout as setMagOldPrice, using the current-price label. The float is concatenated
		// directly, so 5f prints as "5.0".
		if (price > 0) {
			String yx = mActivity.getResources().getString(
					R.string.nowpricedefault);
			String unit = mActivity.getResources().getString(
					R.string.pricenamedefaultunit);
			String full = yx + price + unit + typeShow;
			SpannableStringBuilder spannable2U = new SpannableStringBuilder(
					full);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					mActivity.getResources().getInteger(R.color.red));
			spannable2U.setSpan(redSpan, yx.length(), full.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_mag_price.setText(spannable2U);
		} else {
			// Used whenever the price is not positive. The fixed string is 12 characters long, so
			// the span from 7 to 12 colours the trailing "0.00元".
			String full = "现在限时免费：0.00元";
			SpannableStringBuilder spannable2U = new SpannableStringBuilder(
					full);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(
					mActivity.getResources().getInteger(R.color.red));
			spannable2U.setSpan(redSpan, 7, 12,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			tv_mag_price.setText(spannable2U);
		}
	}

	public void setMagTitle(String title) {
		tv_mag_title.setText(title);
	}

	public void setMemIcon(int iconResourceId) {
		iv_mem_icon.setImageResource(iconResourceId);
	}
	
	public void setOnOnlineReadOrderClickListener(
			OnOnlineReadOrderClickListener l) {
		mOnOnlineReadOrderClickListener = l;
	}

	public void setTitle(int resourceId) {
		headerController.setTitle(mActivity.getString(resourceId));
	}

	public void setTitle(String title) {
		headerController.setTitle(title);
	}

	/**
	 * Builds the confirmation text from the stored order info. When it is missing, the text falls
	 * back to price 0, an empty type, level 0 and a generic title. Confirming calls doOrderMag.
	 */
	void showOrderDialog() {
		LayoutInflater factory = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = factory.inflate(R.layout.dialog_order, null);
		TextView tv = (TextView) view.findViewById(R.id.tv_content);
		String str = mActivity.getResources().getString(
				R.string.prompt_dialog_ordercontent);
		float price = 0;
		String typeShow = "";
		int memlevel = 0;
		String title = "杂志";
		if (mOrderInfoResultInfo != null) {
			if (mOrderInfoResultInfo.classInfo != null) {
				price = mOrderInfoResultInfo.classInfo.getBase_price();
				typeShow = mOrderInfoResultInfo.classInfo.getTypeShow();
			}
			String memlevelStr = mOrderInfoResultInfo.getMemlevel();
			try {
				memlevel = Integer.parseInt(memlevelStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mOrderInfoResultInfo.mCategoryItem != null) {
				title = mOrderInfoResultInfo.mCategoryItem.getTitle();
			}
		}

		// The format resource must take five arguments in this order: level text, title, level
		// text again, the price as a float, and the type text.
		tv.setText(String.format(str,
				AccountManager.getMemberLevelText(mActivity, memlevel), title,
				AccountManager.getMemberLevelText(mActivity, memlevel), price,
				typeShow));
		view.findViewById(R.id.cb_no_prompt);
		new AlertDialog.Builder(mActivity).setTitle(R.string.dialog_notice)
				.setView(view).setNegativeButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								doOrderMag();
							}
						}).setPositiveButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	/**
	 * Sets the level icon for any level. Levels 3 and 5 disable the special membership button and
	 * show its status text; every other level enables it with the offer text.
	 */
	void updateMemUI(int memlevel) {
		setMemIcon(AccountManager.getMemberLevelIconResId(mActivity, memlevel));
		if (memlevel == 3 || memlevel == 5) {
			btn_open_special_mem.setEnabled(false);
			btn_open_special_mem.setText(R.string.openspecialmemberstatus);
		} else {
			btn_open_special_mem.setEnabled(true);
			btn_open_special_mem.setText(R.string.openspecialmember);
		}
	}

	/**
	 * Follows the stored subscribe flag: 0 disables the button as already subscribed, and any
	 * other value enables it. When no order info has loaded yet, the button keeps its current
	 * state.
	 */
	void updateOrderBtn(boolean isSubscribe) {
		if (mOrderInfoResultInfo != null) {
			if (mOrderInfoResultInfo.getIsSubscribe() == 0) {
				btn_order.setEnabled(false);
				btn_order.setText(R.string.subscribe);
			} else {
				// 未订阅
				btn_order.setEnabled(true);
				btn_order.setText(R.string.subscribe_not);
			}
		}
	}
}
