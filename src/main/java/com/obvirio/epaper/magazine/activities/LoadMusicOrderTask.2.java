package com.obvirio.epaper.magazine.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.AccountManager;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.xmlparser.IXmlParser;
import com.obvirio.epaper.magazine.xmlparser.PageTypeXmlParser;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;

import java.io.InputStream;
import java.util.List;

/**
 * Loads the order page for one song and fills in the colour ring, ringtone and download entries of
 * MusicFullscreenActivity.
 */
class LoadMusicOrderTask extends AsyncTask<String, Integer, XmlPage> {

    final MusicFullscreenActivity activity;
    String url;

    public LoadMusicOrderTask(MusicFullscreenActivity activity, Context context) {
        super();
        this.activity = activity;
        // The constructor touches views, so the task must be created on the UI thread. It hides
        // the entries and shows the loading text until the result arrives.
        activity.mLayoutInfo.setVisibility(View.GONE);
        activity.mErrorInfoTV.setText(R.string.text_loading);
        activity.mErrorInfoTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected XmlPage doInBackground(String... params) {
        XmlPage songPage = null;
        url = params[0];
        Log.d("mfa", "LoadMusicOrderTask doInBackground url = " + url);
        String userPhone = AccountManager.getUserPhone(activity.mActivity);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(url);
        // Appends the user's encoded number as mbe. A URL without '?' gets "?mbe=", and one that
        // already has a query gets "&mbe=".
        if (stringBuilder.indexOf("?") == -1) {
            stringBuilder.append("?");
        } else {
            stringBuilder.append("&");
        }
        stringBuilder.append("mbe=");
        // An empty number is sent as "mbe=". A null number becomes "mbe=null", because
        // StringBuilder appends null as that text.
        if (!TextUtils.isEmpty(userPhone))
            stringBuilder.append(DESPlus.encode(userPhone));
        else
            stringBuilder.append(userPhone);
        NetConnection connection = new NetConnection(activity.mActivity);
        try {
            InputStream is = Common.printInputStream(connection.requestGetInputStream(stringBuilder.toString()));
            IXmlParser parser = new PageTypeXmlParser();
            Log.d("mfa", "LoadMusicOrderTask doInBackground is = " + is);
            if (is != null)
                songPage = (XmlPage) parser.parse(is);
        } catch (ConnectionException e) {
            Log.d("mfa", "LoadMusicOrderTask doInBackground ConnectionException e = " + e.getMessage());
            e.printStackTrace();
            songPage = null;
        } catch (Exception e) {
            Log.d("mfa", "LoadMusicOrderTask doInBackground Exception e = " + e.getMessage());
            e.printStackTrace();
            songPage = null;
        }
        return songPage;
    }

    @Override
    protected void onPostExecute(XmlPage result) {
        // The failure text is set first, so every early return below leaves an error message in
        // the error view, which is still visible.
        activity.mErrorInfoTV.setText(R.string.text_loading_failure);
        if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing())
            activity.mProgressDialog.dismiss();
        // A finishing activity gets no view updates.
        if (activity.mActivity.isFinishing()) {
            Log.w(new StringBuilder(getClass().getName()).append(" is finishing.").toString());
            return;
        }
        Log.d("mfa", "LoadMusicOrderTask onPostExecute url = " + url);
        Log.d("mfa", "LoadMusicOrderTask onPostExecute result = " + result);
        if (result != null) {
            List<XmlObject> list = result.getElements();
            // Exactly one element is accepted. It is cast to XmlBlock, so any other element type
            // throws on the UI thread.
            if (list == null || list.isEmpty() || list.size() != 1) {
                Log.w("mfa", "list invalid list = " + list);
                activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
            } else {
                XmlBlock xmlBlock = (XmlBlock) list.get(0);
                // Only block type 40 carries songs. Any other type leaves the failure text
                // showing.
                if (xmlBlock.getBlockType() == 40) {
                    //提取歌曲列表 现在应该只有一首歌
                    List<XmlObject> songs = xmlBlock.getElements();
                    // Exactly one song is expected. Otherwise the method returns without the
                    // preview check below.
                    if (songs == null || songs.isEmpty() || songs.size() != 1) {
                        Log.w("mfa", "songs invalid songs = " + songs);
                        return;
                    } else {
                        activity.mXmlSong = (XmlSong) songs.get(0);
                        if (activity.mXmlSong != null) {
                            List<XmlObject> contents = activity.mXmlSong.getElements();
                            if (contents == null || contents.isEmpty()) {
                                Log.w("mfa", "xmlsong invalid xmlsong = " + activity.mXmlSong);
                                activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
                                return;
                            } else {
                                Log.d("mfa", "LoadMusicOrderTask onPostExecute contents.size() = " + contents.size());
                                // 0 彩铃 	1 设铃声  2 下载
                                XmlContent xmlContent;
                                // Typeid 0 is the colour ring, 1 the ringtone and 2 the download.
                                // Other typeids are ignored, and a later entry with the same
                                // typeid replaces the earlier one.
                                for (int i = 0; i < contents.size(); i++) {
                                    xmlContent = (XmlContent) contents.get(i);
                                    if (xmlContent != null) {
                                        if (xmlContent.getTypeid() == 0) {
                                            activity.mOrderColorRingXmlContent = xmlContent;
                                            activity.mOrderColorRingLayout.setVisibility(View.VISIBLE);
                                            activity.mOrderColorRingPrice = xmlContent.getPrice();
                                            activity.mOrderColorRingPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                            activity.mOrderColorRingTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                        } else if (xmlContent.getTypeid() == 1) {
                                            activity.mSetAsIncomingRingXmlContent = xmlContent;
                                            activity.mSetAsIncomingRingLayout.setVisibility(View.VISIBLE);
                                            activity.mSetAsIncomingRingPrice = xmlContent.getPrice();
                                            activity.mSetAsIncomingRingPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                            activity.mSetAsIncomingRingTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                        } else if (xmlContent.getTypeid() == 2) {
                                            activity.mDownloadMusicXmlContent = xmlContent;
                                            activity.mDownloadMusicLayout.setVisibility(View.VISIBLE);
                                            // A local file needs no download, so the entry is
                                            // hidden even though its content is stored.
                                            if (activity.mMusicFile.isLocalFile()) {
                                                //更新为LayoutGone
                                                activity.mDownloadMusicLayout.setVisibility(View.GONE);
                                            } else if (activity.mMusicFileShelfManager.hasOnlineSongDownloaded(activity.mMusicFile)) {
                                                // For an already downloaded song the label shows the
                                                // finished text, but a click still places an order.
                                                activity.mDownloadMusicPrice = xmlContent.getPrice();
                                                activity.mDownloadMusicPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                activity.mDownloadMusicTv.setText(R.string.text_download_finish);
                                                activity.mDownloadMusicTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                            } else {
                                                activity.mDownloadMusicPrice = xmlContent.getPrice();
                                                activity.mDownloadMusicPriceTv.setText(activity.createPriceText(xmlContent.getPrice()));
                                                activity.mDownloadMusicTv.setOnClickListener(new BtnOrderListener(activity, activity.mXmlSong.getSong_name(), xmlContent));
                                            }
                                        }
                                    }
                                }
                                // The info area shows only for one to three entries. With more
                                // entries the error view stays.
                                if (contents.size() == 1) {
                                    activity.mErrorInfoTV.setVisibility(View.GONE);
                                    activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                } else if (contents.size() == 2) {
                                    activity.mErrorInfoTV.setVisibility(View.GONE);
                                    activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                    XmlObject ot1 = contents.get(0);
                                    XmlObject ot2 = contents.get(1);
                                    ot1.getType();
                                    ot2.getType();
                                } else if (contents.size() == 3) {
                                    activity.mErrorInfoTV.setVisibility(View.GONE);
                                    activity.mLayoutInfo.setVisibility(View.VISIBLE);
                                } else if (contents.size() == 0) {
                                    activity.mErrorInfoTV.setText(R.string.text_loading_failure_noorder);
                                }
                            }
                        }
                    }
                }
                // A limit of 0 disables the play button and shows the no-preview text.
                if (activity.mSongLimit == 0) {
                    activity.updatePlayStateForNotSupportPreview();
                }
            }
        } else {
            Log.d("mfa", "LoadMusicOrderTask onPostExecute song page = null ");
        }
    }

}
