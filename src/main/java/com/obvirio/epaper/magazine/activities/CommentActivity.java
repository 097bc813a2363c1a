/*
 * Shows the comments of one topic in a list and lets the user post a new one. onCreate reads
 * topicUrl, commentUrl and cnum from the intent extras, then loadComments fetches the list through
 * CommentApi and sets a new adapter after each successful refresh. sendComment posts the trimmed
 * text. If the user is offline it starts an auto login instead; the login success callbacks call
 * sendComment again, and a login failure opens the account screen. On leaving,
 * onCallBackCommentNum returns the shown count as the activity result, but only when a reload
 * found more comments than before.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.CommentItemAdapter;
import com.obvirio.epaper.magazine.api.CommentApi;
import com.obvirio.epaper.magazine.api.entity.CommentListInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.LoadDataBaseRequest;
import com.obvirio.epaper.magazine.entity.UserInfo;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.AccountManager.OnUserLoginLisenter;
import com.obvirio.epaper.magazine.utils.ConstansUtils;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.widget.CommentWidget;
import com.obvirio.epaper.widget.SoftKeyboardUtil;
import com.obvirio.epaper.widget.SoftKeyboardUtil.OnSoftKeyBoardVisibleListener;

import java.util.List;

public class CommentActivity extends BaseActivity implements
		OnClickListener ,TextWatcher,OnUserLoginLisenter{
	ListView mListView;
	EditText commentText;
	/**
	 * The length filter lets one character past this limit into the box, so afterTextChanged can
	 * see the overflow, show the tip and remove it.
	 */
	private static final int MAX_TEXT_COUNT=300;
	private String topicUrl;
	private String commentUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by beforeTextChanged; afterTextChanged compares its length with MAX_TEXT_COUNT.
	 */
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * Raw comment count from the intent extras; it is parsed into commentNum only when it is not
	 * empty.
	 */
	private String cnum;
	/**
	 * Only postComment assigns this; onActivityResult resends through it after a login, and does
	 * nothing while it is still null.
	 */
	private CommentWidget commentWidget=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		this.mListView = (ListView) this.findViewById(R.id.comment_list_view);
		this.commentText = (EditText) this.findViewById(R.id.edittext_comment);
		this.commentText.requestFocus();
		this.commentText.setFilters(new InputFilter[] { new LengthFilter(
				MAX_TEXT_COUNT + 1) });
		this.commentText.addTextChangedListener(this);
		Button send = (Button) this.findViewById(R.id.btn_comment_send);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		Button back = (Button) this.findViewById(R.id.btn_comment_back);
		back.setOnClickListener(this);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {

			}
		});
		mProgressDialog.setCancelable(true);
		mProgressDialog
				.setMessage(getResources().getString(R.string.sendcomment));

		// Without extras there is no topic to show, so the activity finishes; the account manager
		// below is still created.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.topicUrl = bundle.getString("topicUrl");
			this.commentUrl= bundle.getString("commentUrl");
			cnum = bundle.getString("cnum");
			if(!TextUtils.isEmpty(cnum)){
				this.commentNum = Integer.parseInt(cnum);
			}
			// The first load only records the count, so the count passed in through cnum is never
			// reported back as a change.
			isFirstLoadData=true;
			loadComments();
		} else {
			this.finish();
		}
		mAccountManager = new AccountManager(this);
		mAccountManager.setOnUserLoginListener(this);
		SoftKeyboardUtil.addOnSoftKeyBoardVisibleListener(this, new OnSoftKeyBoardVisibleListener() {
			
			@Override
			public void onSoftKeyBoardVisible(boolean visible) {
				// The floating music bar is hidden while the keyboard is up and shown again when
				// it closes; there is no bar before a music screen made one.
				if(App.getApp().getFloatingMusicBar() == null){
				}else if(visible){
					App.getApp().getFloatingMusicBar().CloseWin();
				}else{
					App.getApp().getFloatingMusicBar().show();
				}
				
			}
		});
	}

	private void loadComments() {
		if (TextUtils.isEmpty(topicUrl)) {
			Log.w("The topic url is Null.");
			return;
		}
		CommentApi commentApi = new CommentApi();
		commentApi.getCommentList(this, topicUrl, new LoadDataBaseRequest(this,true,""){
			
			@Override
			public void onFinish(AsyncResult res){
				super.onFinish(res);
				// Failed results and results that are not refreshes leave the list and the count
				// as they are.
				if(res!=null&&res.isSuccess()&&res.isRefresh()){
					CommentListInfo entity=(CommentListInfo) res.getObj();
					if(entity==null){
						Log.w("The CommentListInfo is null.");
						return;
					}
					List list = entity.getmList();
					if(list != null && list.size() > 0){
						int cm = list.size();
						// Example: cnum "5", the first load returns 5 items, the flag is cleared
						// and commentNum is 5; after a post the reload returns 6, and since 5 < 6
						// needCallBackCommentData is set and commentNum becomes 6.
						if(isFirstLoadData){
							isFirstLoadData = false;
						}else if(commentNum < cm){
							needCallBackCommentData=true;
						}
						commentNum = cm;
						CommentItemAdapter adapter=new CommentItemAdapter(CommentActivity.this,list);
						mListView.setAdapter(adapter);
					}else{
						Log.w("The   ArrayList<CommentInfo>  is null.");
						if(isFirstLoadData){
							isFirstLoadData = false;
						}
					}
				}
			}
		});
	}
	final void sendComment(){
		// Whitespace-only text is never posted.
		if("".equals(this.commentText.getText().toString().trim())){
			return;
		}
		// The typed text stays in the box, so when onAccountLoginSuccees or onTokenLoginSuccess
		// calls sendComment again it posts the same text.
		if(!AccountManager.isOnline(this)){
			mAccountManager.autoLogin(0L, true);
			return;
		}
		CommentApi commentApi = new CommentApi();
		commentApi.postComment(this, commentUrl, this.commentText
				.getText().toString().trim(), new LoadDataBaseRequest(this,"\u6b63\u5728\u63d0\u4ea4",""){
			@Override
			public void onFinish(AsyncResult res){
				super.onFinish(res);
				if(res!=null&&res.isSuccess()&&res.isRefresh()){
					boolean isSend = (Boolean)res.getObj();
					if(isSend){
						// Clearing the box and reloading lets loadComments see the larger count
						// and set the flag that onCallBackCommentNum reports.
						commentText.setText("");
						if(CommentActivity.this instanceof CommentActivity){
							((CommentActivity)CommentActivity.this).onRefreshAfterSendComment();
						}
					}else{
						ToastUtil.ToastShort(CommentActivity.this, R.string.sendcommentfail);
					}
				}
			}
		});
	}
	private void postComment(String commentUrl){
		commentWidget = new CommentWidget(this);
		commentWidget.setCommentUrl(commentUrl);
		commentWidget.show();
	}
	private void refresh(){
		loadComments();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_comment_back:
			// The count result is set before finish so the calling screen receives it.
			this.onCallBackCommentNum();
			this.finish();
			break;
		case R.id.btn_comment_refresh:
			loadComments();
			break;
		}
	}
	@Override
	public void afterTextChanged(Editable arg0) {
		arg0.length();
		selectionStart = commentText.getSelectionStart();
		selectionEnd = commentText.getSelectionEnd();
		// Example: with 300 characters in the box, typing one more gives 301, so the tip is shown
		// and the character just before the cursor is deleted, leaving 300.
		if (temp.length() > MAX_TEXT_COUNT) {
			ToastUtil.ToastShort(this, R.string.comment_write_max_tip);
			arg0.delete(selectionStart - 1, selectionEnd);
			int tempSelection = selectionStart;
			commentText.setText(arg0);
			commentText.setSelection(tempSelection);
		} 
	}
	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
		// Keeps the text for the length check in afterTextChanged.
		temp = arg0;
	}
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}
	private AccountManager mAccountManager = null;
	@Override
	public void onAccountLoginSuccees(UserInfo userInfo) {
		sendComment();
	}
	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
		sendComment();
	}
	@Override
	public void onAccountLoginFail(int errCode, Object extra) {
		// Any error code other than 6 opens the account screen; code 6 ends the send with no
		// further step.
		if(errCode != 6){
			launchToLogin();
		}
	}
	@Override
	public void onTokenLoginFail(int errCode, Object extra) {
		if(errCode != 6){
			launchToLogin();
		}
	}
	/**
	 * The result comes back to onActivityResult with ONACTIVITY_CODE_FROM_COMMENT_TO_LOGIN.
	 */
	private void launchToLogin(){
		Intent intent = new Intent();
		intent.setClass(this, AccountManagementActivity.class);
		intent.putExtra("needtoast", false);
		startActivityForResult(intent, ConstansUtils.ONACTIVITY_CODE_FROM_COMMENT_TO_LOGIN);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login through the account screen resends, and only through
		// commentWidget.
		if(requestCode == ConstansUtils.ONACTIVITY_CODE_FROM_COMMENT_TO_LOGIN){
			if(resultCode == RESULT_OK){
				if(commentWidget != null){
					commentWidget.sendCommentAfterLogin();
				}
			}
		}
	}
	/**
	 * Set when a reload returns more comments than commentNum; onCallBackCommentNum reads it and
	 * clears it.
	 */
	boolean needCallBackCommentData=false;
	/**
	 * The last known comment count, first taken from cnum and then from each loaded list.
	 */
	int commentNum ;
	boolean isFirstLoadData=false;
	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed so the result is set before the activity finishes.
		this.onCallBackCommentNum();
		super.onBackPressed();
	}
	/**
	 * The result holds the adapter's item count under "num". The flag is cleared first, so a
	 * second exit does not set the result again, and an empty list sets no result.
	 */
	private void onCallBackCommentNum(){
		if(needCallBackCommentData){
			needCallBackCommentData=false;
			if(mListView!=null){
				Adapter adapter=mListView.getAdapter();
				if(adapter instanceof CommentItemAdapter){
					int count=((CommentItemAdapter)adapter).getCount();
					if(count>0){
						Intent data=new Intent();
						data.putExtra("num",count);
						this.setResult(RESULT_OK,data);
					}
				}
			}
		}
	}

	/**
	 * Public so that code holding this activity can reload the list after a post.
	 */
	public void onRefreshAfterSendComment(){
		loadComments();
	}
	public void sendCommentAfterLogin(){
		sendComment();
	}
	public String getCommentUrl() {
		return commentUrl;
	}
	public void setCommentUrl(String commentUrl) {
		this.commentUrl = commentUrl;
	}

}
