/*
 * Shows a three-page introductory pager while fetching the default magazine order list in
 * parallel. onCreate creates the preferences, starts DefaultOrderTask, builds the views and then
 * fills the adapter with three guide images. The task later calls createDefaultMagazineOrderList,
 * which turns each entry into a Magazine and passes the list to the adapter. The user leaves the
 * guide by dragging left on the last page or by a sub-view click, and both paths run
 * LancheMainAct. That method sends the ids of the selected magazines through
 * SubscribeMagazineTask, starts NewMainActivity and finishes. onPageSelected keeps the three
 * indicator dots and mPageid in step with the current page.
 */
package com.obvirio.epaper.magazine.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvirio.epaper.magazine.App;
import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.adapter.subItem.OnItemSubViewClickListener;
import com.obvirio.epaper.magazine.entity.GuidePageItem;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.MagPrefs;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class GuidePageActivity extends BaseActivity implements OnPageChangeListener,OnItemSubViewClickListener {
	private ViewPager mViewPager;
	private NewGuidePageAdapter mGuidePageAdapter;
	private CirclePageIndicator mPageIndicator;
	private static final String TAG_GP = "gp";
	private MagPrefs mMagPrefs;
	private DefaultOrderTask mDefaultOrderTask;
	/**
	 * Filled by createDefaultMagazineOrderList; its entries with status 1 form the subscription
	 * request.
	 */
	private ArrayList mMagazineList = new ArrayList();
    private ImageView mPageIndicator1,mPageIndicator2,mPageIndicator3;
    private Drawable mDPageDotOn,mDPageDotOff;   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.getApp().addActivity(this);
		// A true result from initLogic skips all setup below; here it returns false, so setup
		// runs.
		if(!initLogic()){
			mMagPrefs = new MagPrefs(this);
			// The task is started before the views exist. Its onPostExecute runs on the main
			// thread only after onCreate returns, and by then initView has created the adapter.
			loadDefaultOrderData();
			initView();
			initData();
		}
	}	
	ArrayList mList;
	/**
	 * offset is the horizontal drag since ACTION_DOWN, mPageid is the selected page index, and
	 * isStart stops repeated MOVE events from launching the main activity more than once.
	 */
	int offset = 0;
	int downX=0;
	int mPageid = 0;
	boolean isStart =false;
	void initData(){
		mList = new ArrayList();
		GuidePageItem tempGuidePageItem = new GuidePageItem(R.drawable.guidepage1,false);
		mList.add(tempGuidePageItem);
		tempGuidePageItem = new GuidePageItem(R.drawable.guidepage2,false);
		mList.add(tempGuidePageItem);
		tempGuidePageItem = new GuidePageItem(R.drawable.guidepage3,false);
		mList.add(tempGuidePageItem);
		mGuidePageAdapter.setList(mList);
		
	}
	void initView(){
		setContentView(R.layout.view_pager);
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
			  switch (event.getAction()) {
			  case MotionEvent.ACTION_MOVE:
			    // Example: a press at x=300 moved to x=270 gives offset -30, which on page 2
			    // passes the -20 threshold.
			    offset = (int) (event.getX() - downX);
			    // swiping left on the last page enters the app
			    if (mPageid == 2&&offset<-20&&!isStart) {
			     isStart = true ;
			     LancheMainAct();
			    }
			    break;
			  case MotionEvent.ACTION_UP:
			    offset = 0;
			    downX = 0;
			    break;
			  case MotionEvent.ACTION_DOWN:
			    downX = (int) event.getX();
			    break;
			  }
			  // Returning false lets the ViewPager still receive the event, so normal paging keeps
			  // working.
			  return false;
			 }
			});
		// The adapter starts with no pages; they appear once initData calls setList.
		mGuidePageAdapter = new NewGuidePageAdapter(this, this, null);
		mViewPager.setAdapter(mGuidePageAdapter);	
		mGuidePageAdapter.setOnItemSubViewClickListener(this);
		mPageIndicator1 = (ImageView) findViewById(R.id. imb_indicator1);
		mPageIndicator2 = (ImageView) findViewById(R.id. imb_indicator2);
		mPageIndicator3 = (ImageView) findViewById(R.id. imb_indicator3);
		mDPageDotOn = getResources().getDrawable(R.drawable.page_indicator_on);
		mDPageDotOff = getResources().getDrawable(R.drawable.page_indicator);
		
	}
	boolean initLogic(){
		return false;
	}
	
	
	/**
	 * Each entry must be an XmlItem, or the cast throws. Entries are inserted at indexes 0, 1, 2
	 * and so on, which on an empty list is the same as appending them in order.
	 */
	final void createDefaultMagazineOrderList (List orderlist)
	{
		int nSize = orderlist.size();
		for (int index = 0; index < nSize; index++)
		{
			XmlItem xmlItem = (XmlItem) orderlist.get (index);
			final Magazine magazine = createMagazine (xmlItem);
			mMagazineList.add (index, magazine);
		}
		
		setDefaultOrderMagazineForPager ();
		
	}


	private void setDefaultOrderMagazineForPager ()
	{
		// Nothing reaches the adapter when no magazines were built or the views are not yet
		// created.
		if (mMagazineList == null || mMagazineList.isEmpty() || mGuidePageAdapter == null)
			return;

		mGuidePageAdapter.setDefaultOrderedMagazineData (mMagazineList);
	}
	private Magazine createMagazine (XmlItem xmlItem)
	{
		final Magazine magazine = new Magazine ();
		magazine.setId (xmlItem.getVpid ());
		magazine.setProductName (xmlItem.getVpname ());
		magazine.setCoverPath (xmlItem.getVpimg ());
		magazine.setSelectMode (xmlItem.getSelect ());
		magazine.setSelectedStatus (getSelectedStatusBySelectedMode (xmlItem.getSelect ()));
		return magazine;
	}
	
	/**
	 * Maps select mode 1 to status 0. Mode 0 and any other value give status 1, the value
	 * createBatchVpids includes; for example, mode 1 leaves that magazine out of the subscription.
	 */
	private int getSelectedStatusBySelectedMode (int selectMode)
	{
		int status = 1;
		switch (selectMode)
		{
		case 0:
			status = 1;
			break;

		case 1:
			status = 0;
			break;
		}

		return status;
	}
	
	private void doDefaultMagazineOrder ()
	{
		// No request is made without a user id in the preferences.
		if (TextUtils.isEmpty (mMagPrefs.getUID ()))
		{
			return;
		}
		
		if(mMagazineList == null || mMagazineList.isEmpty()){
			return;
		}
		// vpids already starts with "&vpid=", so the URL reads like
		// "...sub.do?&vpid=3,7&rec_mms=0".
		final String vpids = createBatchVpids ();
		final StringBuilder urlBuilder = new StringBuilder ("http://magazine.example:881/orderif/orderif/sub.do?");
		urlBuilder.append (vpids);
		urlBuilder.append ("&rec_mms=0");
		final String url = urlBuilder.toString ();
		Log.d (TAG_GP, "doDefaultMagazineOrder() url = " + url);
		// SubscribeMagazineTask calls sendQueryDownloadCmd when the response code is 0.
		new SubscribeMagazineTask (this, getApplicationContext ()).execute (url);
	}	
	
	private String createBatchVpids()
	{
		final StringBuilder orderBuilder = new StringBuilder ();
		orderBuilder.append ("&vpid=");

		String orderVpids = "";
		if (mMagazineList != null && mMagazineList.size () > 0)
		{
			int nCount = mMagazineList.size ();
			Magazine magazine = null;
			for (int i = 0; i < nCount; i++) 
			{
				magazine = (Magazine) mMagazineList.get (i);
				// Only magazines with status 1 are listed.
				if (magazine.getSelectedStatus () != 1)
					continue;

				orderBuilder.append (String.valueOf (magazine.getId ()) + "" + ",");
			}

			orderVpids = orderBuilder.toString ().trim ();
			// Drops the last character. Example: ids 3 and 7 give "&vpid=3,7," and then
			// "&vpid=3,7". If none are selected, the "=" is cut instead, giving "&vpid".
			orderVpids = orderVpids.substring (0, orderVpids.length () - 1);
		}

		Log.d (TAG_GP, "createBatchVpids() vpids = " + orderVpids);
		return orderVpids;
	}
	
	/**
	 * Called by SubscribeMagazineTask after a successful response; the broadcast goes through the
	 * application context it passes in.
	 */
	final void sendQueryDownloadCmd (Context context)
	{
		final Intent intent = new Intent ();
		intent.setAction ("com.obvirio.epaper.magazine.action.order.succeed");
		context.getApplicationContext ().sendBroadcast (intent);
	}
	
	private void loadDefaultOrderData ()
	{
		mDefaultOrderTask = new DefaultOrderTask (this);
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool executor
		// lets this task run alongside others.
		if (Utils.isHoneycombOrHigher())
		{
			mDefaultOrderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://magazine.example:881/accountif/account/default_order.do");
		} 
		else 
		{
			mDefaultOrderTask.execute("http://magazine.example:881/accountif/account/default_order.do");
		}
	}
	
	/**
	 * Does nothing, so after a failed load mMagazineList stays empty and doDefaultMagazineOrder
	 * sends no request.
	 */
	public void onLoadDefaultOrderDataFailed ()
	{

	}
	
	/**
	 * The subscription task is started before finish, and it keeps a reference to this activity
	 * while it runs.
	 */
	public void LancheMainAct(){
		doDefaultMagazineOrder ();
		Intent intent = new Intent(this,NewMainActivity.class);
		startActivity(intent);
		finish();
		
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		setPagerIndicator(position);
		// Read by the touch listener to detect a drag on the last page.
		mPageid = position ;
	}
	private void setPagerIndicator(int pager){
		switch (pager) {
		case 0:
			mPageIndicator1.setImageDrawable(mDPageDotOn);
			mPageIndicator2.setImageDrawable(mDPageDotOff);
			mPageIndicator3.setImageDrawable(mDPageDotOff);
			break;
		case 1:
			mPageIndicator2.setImageDrawable(mDPageDotOn);
			mPageIndicator1.setImageDrawable(mDPageDotOff);
			mPageIndicator3.setImageDrawable(mDPageDotOff);
			break;
		case 2:
			mPageIndicator1.setImageDrawable(mDPageDotOff);
			mPageIndicator2.setImageDrawable(mDPageDotOff);
			mPageIndicator3.setImageDrawable(mDPageDotOn);
			break;
		// Page index 3 turns all three dots off; any other value leaves them unchanged.
		case 3:	
			mPageIndicator1.setImageDrawable(mDPageDotOff);
			mPageIndicator2.setImageDrawable(mDPageDotOff);
			mPageIndicator3.setImageDrawable(mDPageDotOff);
			
			break;	
		default:
			break;
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	@Override
	public void onItemSubViewClick(View bookView, int position, View subView,
			ViewGroup parent, Object obj) {
		// 进入应用
		LancheMainAct();
	}
	
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)  {
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
			    // Back is consumed, so the guide can only be left through LancheMainAct.
			    return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
