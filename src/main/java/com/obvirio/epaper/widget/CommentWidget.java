/*
 * View that holds a comment-entry dialog. Construction inflates the input layout into a Dialog,
 * wires the buttons and a length counter, and schedules the soft keyboard. Confirming hides the
 * dialog and posts the trimmed text to commentUrl through CommentApi. When the user is offline,
 * automatic login runs first, and the AccountManager callbacks either resend the comment or open
 * the login screen. A successful post clears the text, dismisses the dialog and asks a hosting
 * CommentActivity to refresh.
 */
package com.obvirio.epaper.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obvirio.epaper.R;
import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.activities.CommentActivity;
import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.ConstansUtils;
import com.obvirio.epaper.magazine.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CommentWidget extends View implements
		TextWatcher, View.OnClickListener, AccountManager.OnUserLoginLisenter {

	private Button btnCancel = null;

	private Button btnConfirm = null;
	EditText editTextComment = null;
	private TextView textViewTips = null;
	Dialog dialogComment = null;
	/**
	 * Holds the sequence passed to beforeTextChanged; afterTextChanged compares its length against
	 * the limit.
	 */
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * This is the counter's denominator. The input filter allows 301 characters, so
	 * afterTextChanged can see one character of overflow, remove it and show a toast.
	 */
	private static final int MAX_TEXT_COUNT = 300;
	/**
	 * This is the post target and must be set with setCommentUrl before the user confirms.
	 */
	private String commentUrl = null;
	private AccountManager	mAccountManager =null;

	public CommentWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CommentWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public CommentWidget(Context context) {
		super(context);

		initView();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated without a parent, so the input lives only inside the dialog and not in this
		// widget's own hierarchy.
		View inputView = inflater.inflate(R.layout.widget_comment, null);

		editTextComment = (EditText) inputView.findViewById(R.id.EditTextComment);
		editTextComment.requestFocus();
		// A LengthFilter of 301 lets input exceed 300 by one character, and afterTextChanged
		// detects and trims that extra character.
		editTextComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_COUNT + 1) });
		editTextComment.addTextChangedListener(this);

		textViewTips = (TextView) inputView.findViewById(R.id.text_view_tips);
		btnCancel = (Button) inputView.findViewById(R.id.btnCommentCancel);
		btnCancel.setOnClickListener(this);

		btnConfirm = (Button) inputView.findViewById(R.id.btnCommentConfirm);
		btnConfirm.setOnClickListener(this);

		dialogComment = new Dialog(getContext(), R.style.customDialog);
		dialogComment.addContentView(inputView, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));

		dialogComment.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back dismisses the dialog only on the first press, ignoring key repeats;
				// returning false still lets the dialog process the key.
				if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
					dialogComment.dismiss();
				}

				return false;
			}
		});
		
		//show键盘
		new Timer().schedule(new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread 300 ms after construction and asks the input
				// method to show the keyboard for the comment box.
				InputMethodManager inputManager = (InputMethodManager) editTextComment.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(editTextComment, 0);
			}
		}, 300);
		
		// Each widget creates its own AccountManager and registers itself, so login outcomes
		// arrive through the four callbacks below.
		mAccountManager = new AccountManager(getContext());
		mAccountManager.setOnUserLoginListener(this);

	}
	
	private void launchToLogin(){
		Intent intent = new Intent();
		intent.setClass(getContext(), AccountManagementActivity.class);
		intent.putExtra("needtoast", false);
		// From an Activity, login is started for a result, so the host receives the outcome in
		// onActivityResult under the comment-to-login request code. Any other context simply
		// starts the login screen.
		if (getContext() instanceof Activity) {
			((Activity) getContext()).startActivityForResult(intent, ConstansUtils.ONACTIVITY_CODE_FROM_COMMENT_TO_LOGIN);

		} else {
			getContext().startActivity(intent);
		}
	}
	
	private void  sendComment(){
		// Whitespace-only text is ignored with no message, and the trimmed text is what gets
		// posted.
		if (!TextUtils.isEmpty(editTextComment.getText().toString().trim())) {
			// When offline, nothing is posted yet; automatic login starts instead, and its success
			// callback calls sendComment again for a second pass.
			if(!AccountManager.isOnline(getContext())){
				//自动登录
				mAccountManager.autoLogin(0, true);
			}else{
				new CommentApi().postComment(this.getContext(), commentUrl, editTextComment
						.getText().toString().trim(), new LoadDataBaseRequest(getContext(), "正在提交","") {
					@Override
					public void onFinish(AsyncResult result) {
						super.onFinish(result);
						if (result != null && result.isSuccess() && result.isRefresh()) {
							boolean isSuccess = (Boolean) result.getObj();
							// The server's Boolean verdict decides the outcome. Success clears the
							// input, closes the dialog and asks a hosting CommentActivity to
							// reload; failure shows a toast.
							if (isSuccess) {
								editTextComment.setText("");
								dialogComment.dismiss();
								
								Context c = CommentWidget.this.getContext();
								if(c  instanceof CommentActivity){
									((CommentActivity)c).onRefreshAfterSendComment();
								}
							} else
								ToastUtil.ToastShort(CommentWidget.this
										.getContext(), R.string.comment_post_failed);
						}
					}
				});
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The tip shows characters used against the limit, for example 42/300.
		int leftCount = s.length();
		textViewTips.setText(new StringBuilder(String.valueOf(leftCount)).append("/").append(MAX_TEXT_COUNT).toString());
		selectionStart = editTextComment.getSelectionStart();
		selectionEnd = editTextComment.getSelectionEnd();
		// Over the limit, the code shows a toast, deletes from one before the cursor to the
		// selection end, and writes the trimmed text back.
		if (temp.length() > MAX_TEXT_COUNT) {
			ToastUtil.ToastShort(getContext(), R.string.comment_too_long);
			s.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			editTextComment.setText(s);
			editTextComment.setSelection(tempSelection);
		}

		// Confirm stays enabled only while the text has non-whitespace content.
		if (leftCount > 0 && !TextUtils.isEmpty(s.toString().trim())) {
			btnConfirm.setEnabled(true);
		} else {
			btnConfirm.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommentCancel:
			dialogComment.dismiss();
			break;
		case R.id.btnCommentConfirm:
			// The dialog is hidden before sending and is dismissed only when the post succeeds or
			// the user cancels.
			hide();
			sendComment();
			break;
		}
	}
	
	public String getCommentUrl() {
		return commentUrl;
	}
	
	public void hide(){
		if(dialogComment != null)
			dialogComment.hide();
	}
	
	@Override
	public boolean isShown(){
		return dialogComment != null ? dialogComment.isShowing() : isShown();
		
	}

	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

	/**
	 * Before each show, the dialog window is widened to fill the parent's width.
	 */
	public void show() {
		if (dialogComment != null) {
			Window dialogWindow = dialogComment.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;
			dialogWindow.setAttributes(lp);
			dialogComment.show();
		}
	}
	/**
	 * 登录成功
	 */
	@Override
	public void onAccountLoginSuccees(UserInfo user) {
		//发表评论
		sendComment();
	}
	
	/**
	 * 登录失败
	 */
	@Override
	public void onAccountLoginFail(int errorCode, Object obj) {
		// Error code 6 does not open the login screen, but every other failure does.
		if(errorCode != 6)
			//跳转至登录界面
			launchToLogin();
	}

	/**
	 * 自动登录成功
	 */
	@Override
	public void onTokenLoginSuccess(UserInfo user) {
		//发表评论
		sendComment();
	}

	/**
	 * 自动登录失败
	 */
	@Override
	public void onTokenLoginFail(int errorCode, Object obj) {
		// This follows the same rule as onAccountLoginFail: every code except 6 opens the login
		// screen.
		if(errorCode != 6)
			//跳转至登录界面
			launchToLogin();
	}
	
	/**
	 * 登录后发表
	 */
	public void sendCommentAfterLogin(){
		// Reruns the same online check, so a user still offline triggers another automatic login
		// instead of a post.
		sendComment();
	}

}
