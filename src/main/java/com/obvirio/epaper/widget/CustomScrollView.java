/*
 * ScrollView that declines to intercept mostly horizontal drags, leaving them to its children, and
 * reports reaching the bottom to an AutoLoadCallBack. Travel is summed from the last down event,
 * and move and up events check whether the visible bottom has reached the scroll range.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;
	
	/**
	 * Incremented on every move and never reset, so once any move has happened, every later move
	 * or up event runs the bottom check.
	 */
	private int flag=0;
	
	private AutoLoadCallBack mCallback = null;
	
	public CustomScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
       case MotionEvent.ACTION_DOWN:
           xDistance = yDistance = 0f;
           xLast = ev.getX();
           yLast = ev.getY();
           break;
       case MotionEvent.ACTION_MOVE:
           final float curX = ev.getX();
           final float curY = ev.getY();
           xDistance += Math.abs(curX - xLast);
           yDistance += Math.abs(curY - yLast);
           xLast = curX;
           yLast = curY;
           flag++;
           // When total horizontal travel exceeds vertical travel, the gesture is not intercepted,
           // so a child can handle the swipe.
           if(xDistance > yDistance){
               return false;
           }
           // a mostly vertical move also checks for the bottom
       case MotionEvent.ACTION_UP:
       	if(mCallback!=null && flag>0){
       		// This is the visible bottom edge in content coordinates. For example, a height of 800
       		// with scrollY 1200 reaches 2000, which meets a range of 2000 and fires the callback.
       		int height = getHeight()+getScrollY();
       		int buttom = this.computeVerticalScrollRange();
       		if(height>=buttom)
       			mCallback.onScrollBottom();
       	}
       		
       	break;
       }
        return super.onInterceptTouchEvent(ev);
        
    }
	
	public void setScrollBottomListener(AutoLoadCallBack callback){
		mCallback = callback;
	}

}
