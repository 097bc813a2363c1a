/*
 * Runs an auto-advancing image carousel: a ViewFlow is fed by a ViewFlowAdapter that loads images
 * through Universal Image Loader, and a CircleFlowIndicator shows the position. initView finds the
 * views, builds the shared display options and ties the timer to window attachment: detaching
 * stops it, and attaching restarts it from the first item. The click listener reaches the adapter
 * only inside setData, so it must be set before setData is called.
 */
package com.obvirio.epaper.widget.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvirio.epaper.R;
import com.obvirio.epaper.magazine.adapter.ViewFlowAdapter;
import com.obvirio.epaper.magazine.core.OnMagBtnClickListener;
import com.obvirio.epaper.widget.viewflow.CircleFlowIndicator;
import com.obvirio.epaper.widget.viewflow.ViewFlow;

import java.util.ArrayList;

@Deprecated
public class ViewFlowController extends ViewBaseController {
    ViewFlow mViewFlow;
    ViewFlowAdapter mViewFlowAdapter;
    OnMagBtnClickListener mViewFlowImgOnClickListener;
    DisplayImageOptions mOptions;
    CircleFlowIndicator indic;

    public ViewFlowController(Activity a, View rootView, boolean orientation) {
        // When orientation is true the control_viewflow layout goes to the base controller;
        // otherwise -1 is passed in its place.
        super(a, rootView, R.id.fl_xl_viewflow, (orientation ? R.layout.control_viewflow
                : -1));
    }

    public void endFlow() {
        mViewFlow.stopAutoFlowTimer();
    }

    public OnMagBtnClickListener getmViewFlowImgOnClickListener() {
        return mViewFlowImgOnClickListener;
    }

    @Override
    protected void initView() {
        mViewFlow = (ViewFlow) mView.findViewById(R.id.viewflow);
        indic = (CircleFlowIndicator) mView.findViewById(R.id.cp_viewflow_indic);

        mViewFlowAdapter = new ViewFlowAdapter(mActivity);

        // One placeholder covers loading, empty URI and failure; RGB_565 uses 2 bytes per pixel
        // instead of ARGB_8888's 4 and has no alpha.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.m_holder_h48).showImageForEmptyUri(R.drawable.m_holder_h48)
                .showImageOnFail(R.drawable.m_holder_h48).resetViewBeforeLoading(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // Restart the auto flow when the view is attached, stop it when detached
        mViewFlow.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewDetachedFromWindow(View v) {
                endFlow();
            }

            @Override
            public void onViewAttachedToWindow(View v) {
                // Stopping first means every attach calls startFlow on a stopped timer.
                endFlow();
                startFlow();
            }
        });
    }

    /**
     * datas must not be null, since its size is read; the side buffer is set to the item count, so
     * 5 images give a buffer of 5.
     */
    public void setData(ArrayList datas) {
        if (mViewFlowImgOnClickListener != null) {
            mViewFlowAdapter.setImgOnClickListener(mViewFlowImgOnClickListener);
        }
        mViewFlowAdapter.init(datas, ImageLoader.getInstance(), mOptions);
        mViewFlowAdapter.notifyDataSetChanged();
        mViewFlow.setAdapter(mViewFlowAdapter);
        mViewFlow.setmSideBuffer(datas.size());
        mViewFlow.setFlowIndicator(indic);
    }

    public void setmViewFlowImgOnClickListener(
            OnMagBtnClickListener mViewFlowImgOnClickListener) {
        this.mViewFlowImgOnClickListener = mViewFlowImgOnClickListener;
    }

    public void startFlow() {
        mViewFlow.setFlowIndicator(indic);
        // Each slide stays for 4000 ms, i.e. 4 seconds, and selecting 0 makes every start begin at
        // the first image.
        mViewFlow.setTimeSpan(4000L);
        mViewFlow.setSelection(0);
        mViewFlow.startAutoFlowTimer();
    }
}
