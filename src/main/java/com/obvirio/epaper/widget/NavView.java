/*
 * Horizontal tab bar that builds one NavItemView per adapter item in a scrollable row, plus a
 * matching row of slider images that shows only under the selected item. setAdapter stores the
 * adapter and start position, then rebuilds both rows. Taps, moveNextNav and moveToNav all go
 * through updateView, which finds the item's index and refreshes every item's state. It then
 * scrolls the bar to center that item and moves the slider, either at once or with a 200 ms slide.
 * mCurPosition and mPrePosition are shared by these steps, and a MoveListener hears the start and
 * end of moves.
 */
package com.obvirio.epaper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.log.Log;

public class NavView extends FrameLayout {
    private static final String TAG_NV = "nv";

    /**
     * moveStart is called on every move, while moveEnd is called only when an animated slide
     * finishes.
     */
    public static interface MoveListener {
        public void moveEnd(View v);

        public void moveStart(View v);
    }

    private HorizontalScrollView bar;
    private FrameLayout barFrame;
    private BaseAdapter mBaseAdapter;
    private View[] slider;
    private Drawable mSliderBg;
    private LinearLayout nav_container;
    private LinearLayout slider_container;
    private NavItemView[] mNavItemViews;
    private Context mContext;

    /**
     * At most four cells fit across the bar. With more items, each cell keeps a quarter of the
     * width and the rest are reached by scrolling.
     */
    final private int CELLSIZE = 4;

    /**
     * Replaced by the screen width from ConfigManager in the attribute constructor.
     */
    private int screenWidth = 480;

    /**
     * Index the slide animation starts from. It catches up with mCurPosition at once on a jump, or
     * when an animated slide ends.
     */
    int mPrePosition = 0;

    int mCurPosition = 0;

    MoveListener mMoveListener;
    private ImageView indicator_right;
    private ImageView indicator_edit;

    private ConfigManager mConfigureManager;

    public NavView(Context context) {
        super(context);
    }

    public NavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mConfigureManager = new ConfigManager(mContext);
        screenWidth = mConfigureManager.getWidthPixels();
        initView(attrs);
    }

    /**
     * mCurPosition must index an existing item, because the last step selects
     * mNavItemViews[mCurPosition]. Old children are removed first so repeated setAdapter calls do
     * not stack rows.
     */
    private void UpdateView() {
        if (mBaseAdapter != null) {
            int count = mBaseAdapter.getCount();
            mNavItemViews = new NavItemView[count];
            slider = new View[count];
            if (slider_container.getChildCount() > 0) {
                slider_container.removeAllViews();
            }

            if (nav_container.getChildCount() > 0) {
                nav_container.removeAllViews();
            }

            int tmp;
            if (count <= CELLSIZE) {
                bar.setPadding(0, 0, 0, 0);
                tmp = count;
            } else {
                bar.setPadding(0, 0, 0, 0);
                tmp = CELLSIZE;
                // The right arrow signals items beyond the screen edge. This method never hides it
                // again; updateIndicator does.
                indicator_right.setVisibility(View.VISIBLE);
            }

            // While the edit icon is visible, the bar gets right padding so items do not sit under
            // it.
            if (indicator_edit != null && indicator_edit.getVisibility() == View.VISIBLE) {
                int width = getResources().getDimensionPixelOffset(R.dimen.nav_view_padding_right);
                Log.d(TAG_NV, "width = " + width);
                bar.setPadding(0, 0, width, 0);
            }

            // width of one visible nav cell
            int cellWidth = (screenWidth - barFrame.getPaddingLeft() - barFrame.getPaddingRight()) / tmp;

            // cellWidth divides the width inside the frame's padding by the visible cell count. On
            // a 480 px screen with no padding, that gives 160 for three items and 120 for six, of
            // which four show at once.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(cellWidth / 2,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params2.gravity = Gravity.CENTER;

            for (int i = 0; i < count; i++) {
                mNavItemViews[i] = (NavItemView) mBaseAdapter.getView(i,
                        null, nav_container);
                mNavItemViews[i].setOnClickListener(new NavOnClick());
                mNavItemViews[i].setLayoutParams(params);
                nav_container.addView(mNavItemViews[i]);

                slider[i] = new ImageView(mContext);
                // Sliders use the same params as the items, so slider i lines up with item i,
                // which moveSliderNav relies on.
                slider[i].setLayoutParams(params);
                ((ImageView) slider[i]).setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The slider drawable must be set before setAdapter, because sliders already built
                // are not restyled later.
                if (null != mSliderBg) {
                    ((ImageView) slider[i]).setBackgroundDrawable(mSliderBg);
                }
                slider_container.addView(slider[i]);
            }
            // Selects the starting item on the instant path, with no slide.
            updateView(mNavItemViews[mCurPosition], true);
        }
    }

    private void initView(AttributeSet attrs) {
        initView();
        // Reads the "sliderBg" attribute without a namespace; 0 means it is absent.
        int sliderImageId = attrs.getAttributeResourceValue(null, "sliderBg", 0);
        if (sliderImageId > 0) {
            setSliderImage(getResources().getDrawable(sliderImageId));
        }
    }

    /**
     * flg true places the slider at once, and false slides the current slider in from the previous
     * slider's position. Either way, only the current slider is visible, and it is disabled while
     * the others are enabled.
     */
    private void moveSliderNav(final View v, boolean flg) {
        if (flg) {
            mPrePosition = mCurPosition;
            for (int i = 0; i < slider.length; i++) {
                if (i == mCurPosition) {
                    slider[i].setVisibility(View.VISIBLE);
                    slider[i].setEnabled(false);
                } else {
                    slider[i].setVisibility(View.INVISIBLE);
                    slider[i].setEnabled(true);
                }
            }
            slider[mCurPosition].requestFocus();
            if (mMoveListener != null) {
                mMoveListener.moveStart(v);
            }
        } else {
            // Because sliders share the items' widths and order, v's left equals the current
            // slider's left. With the previous slider at 120 and the current one at 360, offset is
            // 240, so the animation starts 240 px to the left, over the previous slider, and ends
            // in place.
            int offset = v.getLeft() - slider[mPrePosition].getLeft();
            Animation an = new TranslateAnimation(0 - offset, 0, 0, 0);
            an.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    if (mMoveListener != null) {
                        mMoveListener.moveStart(v);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // mPrePosition advances only once the slide is complete.
                    mPrePosition = mCurPosition;
                    if (mMoveListener != null) {
                        mMoveListener.moveEnd(v);
                    }
                }
            });
            an.setDuration(200);
            slider[mCurPosition].startAnimation(an);
            for (int i = 0; i < slider.length; i++) {
                if (i == mCurPosition) {
                    slider[i].setVisibility(View.VISIBLE);
                    slider[i].setEnabled(false);
                } else {
                    slider[i].setVisibility(View.INVISIBLE);
                    slider[i].setEnabled(true);
                }
            }
        }
    }

    /**
     * Matches children by identity and returns -1 for a view that is not in the row.
     */
    private int searchView(View view) {
        int ret = -1;
        for (int i = 0; i < nav_container.getChildCount(); i++) {
            if (view == nav_container.getChildAt(i)) {
                return i;
            }
        }

        return ret;

    }

    private void smothScrollView(View v, boolean flg) {

        // move is the item's center within the visible part of the bar, and move1 is this
        // NavView's center in its parent. With the NavView at 0..480, scrollX 0 and an item at
        // 360..480, move is 420, move1 is 240 and moveTo is 180, so scrolling by 180 centers the
        // item.
        int move = (v.getLeft() + v.getRight()) / 2 - bar.getScrollX();
        int move1 = (this.getLeft() + this.getRight()) / 2;

        int moveTo = getLeft() + move - move1;
        if (flg) {
            bar.scrollBy(moveTo, 0);

        } else {
            bar.smoothScrollBy(moveTo, 0);
        }
    }

    final void updateView(View v, boolean flg) {
        int position = searchView(v);

        // Selecting the current item again forces the instant path, so no slide runs.
        if (position == mCurPosition) {
            flg = true;
        }
        mCurPosition = searchView(v);

        int count = mNavItemViews.length;
        for (int i = 0; i < count; i++) {
            // Every item is updated so the previously selected one returns to its unselected look.
            if (mNavItemViews[i] instanceof NavItemView) {
                mNavItemViews[i].updateState(count, i, mCurPosition);
            }
        }
        // The bar scrolls before the slider moves, and both use the same flg.
        smothScrollView(v, flg);
        moveSliderNav(v, flg);

    }

    /**
     * Hides the current slider and enables the current item, leaving mCurPosition unchanged.
     */
    public void clearSelfFoucs() {
        slider[mCurPosition].setVisibility(View.INVISIBLE);
        mNavItemViews[mCurPosition].setEnabled(true);
    }

    public BaseAdapter getAdapter() {
        return mBaseAdapter;
    }

    public int getCurrentPosition() {
        return mCurPosition;
    }

    public View getCurrentView() {
        // Returns null instead of indexing past the end of the item array.
        if (mNavItemViews != null && mCurPosition < mNavItemViews.length) {
            return mNavItemViews[mCurPosition];
        } else {
            return null;
        }
    }

    public NavView.MoveListener getMoveListener() {
        return mMoveListener;
    }

    public NavItemView[] getNavItemViews() {
        return mNavItemViews;
    }

    /**
     * Inflates nav_view_layout into this view and caches the parts the other methods use.
     */
    public void initView() {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nav_view_layout, this, true);
        bar = (HorizontalScrollView) findViewById(R.id.hScrollView);
        barFrame = (FrameLayout) findViewById(R.id.mainFrame);
        slider_container = (LinearLayout) findViewById(R.id.slider_container);
        nav_container = (LinearLayout) findViewById(R.id.nav_container);
        indicator_right = (ImageView) findViewById(R.id.more_indicator_right);
        indicator_edit = (ImageView) findViewById(R.id.edit_tab_item_id);

    }

    /**
     * Animated move, the same path a tap takes.
     */
    public void moveNextNav(View view) {
        updateView(view, false);
    }

    /**
     * Instant move with no slide.
     */
    public void moveToNav(View view) {
        updateView(view, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class NavOnClick implements android.view.View.OnClickListener {

        private NavOnClick() {
        }

        @Override
        public void onClick(View view) {
            updateView(view, false);
        }

    }

    /**
     * Removes only the child views. mNavItemViews and slider still hold the old objects until
     * setAdapter rebuilds them.
     */
    public void refreshNavView() {
        if (nav_container != null) {
            nav_container.removeAllViews();
        }
        if (slider_container != null) {
            slider_container.removeAllViews();
        }
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        setAdapter(baseAdapter, 0);
    }

    /**
     * Rebuilds both rows immediately, so currentPosition must be below the adapter's count.
     */
    public void setAdapter(BaseAdapter baseadpter, int currentPosition) {

        mBaseAdapter = baseadpter;
        mCurPosition = currentPosition;
        UpdateView();
    }

    public void setEditIndicatorClickListener(OnClickListener l) {
        indicator_edit.setOnClickListener(l);
    }

    public void setMoveListener(NavView.MoveListener moveListener) {
        mMoveListener = moveListener;
    }

    public void setNavItemViews(NavItemView[] navItemViews) {
        mNavItemViews = navItemViews;
    }

    public void setPaddingBarFrame(int left, int top, int right, int bottom) {
        barFrame.setPadding(left, top, right, bottom);
    }

    public void setSliderBgDown() {
        if (mConfigureManager != null && slider_container != null) {
            // Bottom padding is 2.5% of the screen height, for example 20 px on an 800 px screen.
            // Bottom gravity keeps the sliders at the foot of their row.
            int margin_bottom = (int) (mConfigureManager.getHeightPixels() * 0.025);
            slider_container.setPadding(-1, margin_bottom, -1, -1);
            slider_container.setGravity(Gravity.BOTTOM);
        }

    }

    public void setSliderImage(Drawable drawable) {
        // A null drawable is ignored and the earlier one is kept.
        if (null != drawable) {
            mSliderBg = drawable;
        }

    }

    public void showEditIndicator(boolean isShow) {
        if (indicator_edit != null) {
            if (isShow) {
                indicator_edit.setVisibility(View.VISIBLE);
            } else {
                // UpdateView pads the bar only while the edit icon is VISIBLE, so this setting
                // takes effect on the next rebuild.
                indicator_edit.setVisibility(View.GONE);
            }
        }
    }

    public void updateIndicator() {
        // With four or fewer items everything fits, so the arrow is left as it is.
        if (mBaseAdapter == null || mBaseAdapter.getCount() <= 4) {
            return;
        }

        // The arrow hides within the last two items. For six items the limit is 6 - 1 - 2 = 3, so
        // positions 4 and 5 hide it and positions 0 to 3 show it.
        if (mCurPosition < 0
                || mCurPosition > mBaseAdapter.getCount() - 1 - 2) {
            indicator_right.setVisibility(View.INVISIBLE);
        } else {
            indicator_right.setVisibility(View.VISIBLE);
        }
    }
}
