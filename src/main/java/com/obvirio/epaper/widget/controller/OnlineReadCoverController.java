package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.c.a.b.d_2;
import com.c.a.b.e_2;
import com.c.a.b.f_2;
import com.obvirio.epaper.R;

/**
 * 在线阅读的封面页：刊名和封面图。
 */
public class OnlineReadCoverController extends ViewBaseController {

	ImageView iv_cover;
	TextView tv_title;
	protected d_2 mOptions;

	public OnlineReadCoverController(Activity activity) {
		super(activity, R.id.online_read_cover, R.layout.online_read_cover);
	}

	@Override
	protected void initView() {
		iv_cover = (ImageView) mView.findViewById(R.id.iv_online_read_cover);
		tv_title = (TextView) mView.findViewById(R.id.tv_online_read_cover_title);
		mOptions = new e_2().a(R.drawable.default_magazine).b(R.drawable.default_magazine)
				.c(R.drawable.default_magazine).a().b().a(Bitmap.Config.RGB_565).e();
	}

	/**
	 * 触摸封面时的处理
	 */
	public void setCoverOnTouch(View.OnTouchListener listener) {
		mView.setOnTouchListener(listener);
	}

	public void setTitle(String title) {
		tv_title.setText(title);
	}

	public void setCover(String imgUrl) {
		f_2.a().a(imgUrl, iv_cover, mOptions);
	}
}
