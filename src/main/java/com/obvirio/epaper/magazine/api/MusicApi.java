/*
 * Issues four asynchronous GET requests for music data and turns each parsed XML reply into a
 * result entity. Each public method builds its request address and parameters, then hands
 * action.asyncRequest an anonymous BaseAsyncResponseHandler. That handler's parseSucObj casts the
 * reply to the type matching the RESULT_TYPE it asked for (XmlPage, XmlRsp or XmlResponse) and
 * stores the entity in a copy of the result. A null reply marks that copy unsuccessful. Otherwise
 * an entity is always stored, even when the XML lacked the expected shape and left it empty.
 * getSongInfo routes its download addresses through convertPreviewUrl.
 */
package com.obvirio.epaper.magazine.api;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.api.entity.ListItemInfo;
import com.obvirio.epaper.magazine.api.entity.MusicRingDownloadResultInfo;
import com.obvirio.epaper.magazine.api.entity.MusicResultInfo;
import com.obvirio.epaper.magazine.api.entity.OnlineRankMusicListResultInfo;
import com.obvirio.epaper.magazine.api.entity.SongResultInfo;
import com.obvirio.epaper.magazine.async.AsyncResult;
import com.obvirio.epaper.magazine.async.BaseAsyncResponseHandler;
import com.obvirio.epaper.magazine.async.RequestListener;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact;
import com.obvirio.epaper.magazine.async.net.AsyncNetContact.HTTP_METHOD;
import com.obvirio.epaper.magazine.async.net.RequestParams;
import com.obvirio.epaper.magazine.utils.DESPlus;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlContent;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;
import com.obvirio.epaper.magazine.xmlparser.data.XmlResponse;
import com.obvirio.epaper.magazine.xmlparser.data.XmlRsp;
import com.obvirio.epaper.magazine.xmlparser.data.XmlSong;

import java.util.ArrayList;
import java.util.List;

public class MusicApi extends BaseApi{
	
	/**
	 * Requests one song's details from url. The handler accepts only a page whose first element is
	 * a song-order block holding exactly one XmlSong, and from it fills the entity's name, singer,
	 * preview URL, image URL and content items.
	 */
	public void getMusicInfo(Context context, String url, String mbe, RequestListener listener){
		
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				MusicResultInfo info = new MusicResultInfo();
				// Any other page shape still stores an empty MusicResultInfo, and only a null
				// result clears success, so listeners must inspect the entity's fields rather than
				// rely on the flag.
				if (result != null) {					
					XmlPage xp = (XmlPage)result.getObj();
					if(xp!=null){
						if(xp.getElements().size()>0&& xp.getElements().get(0) instanceof XmlBlock)
						{
							XmlBlock xb = (XmlBlock)xp.getElements().get(0);
								if(xb!=null){
									if(xb.getBlockType()==XmlBlock.BLOCK_TYPE_SONG_ORDER){
										if(xb.getElements().size()==1){
										XmlSong xs = (XmlSong)xb.getElements().get(0);
										if(xs!=null){
											info.setSong_Name(xs.getSong_name());
											info.setSong_Singer(xs.getSinger());
											info.setSong_Preview_Url(xs.getSong_preview_url());
											info.setSongImageUrl(xs.getSongImageUrl());											
											//TODO:目前先获取最后一个
											List<XmlContent> list = xs.getElements();
											if(list!=null&&!list.isEmpty()){
												// Each XmlContent fills one slot by typeid: 0 fills
												// ringbackMusicItem and also copies the valid date,
												// 1 fills ringingItem, and 2 fills musicItem and
												// also copies the size. Other typeids are ignored. A
												// repeated typeid replaces the slot filled earlier,
												// so for contents typed 0, 2, 0 the second 0 is the
												// one kept.
												for(int i=0;i<list.size();i++){
													XmlContent xc = list.get(i);
													if(xc!=null){													
														if(xc.getTypeid()==0){
															info.ringbackMusicItem = new MusicResultInfo.RingbackMusicItem();
															info.ringbackMusicItem.setType(xc.getTypeid());
															info.ringbackMusicItem.setContentId(xc.getContentid());
															info.ringbackMusicItem.setCopyRight(xc.getCopyright());
															info.ringbackMusicItem.setOrderUrl(xc.getOrder_url());
															info.ringbackMusicItem.setPrice(xc.getPrice());
															info.ringbackMusicItem.setValid_date(xc.getValid_date());
														}else if(xc.getTypeid()==1){										
															info.ringingItem = new MusicResultInfo.RingingItem();
															info.ringingItem.setType(xc.getTypeid());
															info.ringingItem.setContentId(xc.getContentid());
															info.ringingItem.setCopyRight(xc.getCopyright());
															info.ringingItem.setOrderUrl(xc.getOrder_url());
															info.ringingItem.setPrice(xc.getPrice());
														}else if(xc.getTypeid()==2){													
															info.musicItem = new MusicResultInfo.MusicItem();
															info.musicItem.setType(xc.getTypeid());
															info.musicItem.setContentId(xc.getContentid());
															info.musicItem.setCopyRight(xc.getCopyright());
															info.musicItem.setOrderUrl(xc.getOrder_url());
															info.musicItem.setPrice(xc.getPrice());
															info.musicItem.setSize(xc.getSize());
														}
													}											
												}
											}	
										}
									}
								}
							}
						}
					}
					asyncResult.setObj(info);
				}else{
					asyncResult.setSuccess(false);
				}
				return asyncResult;
			}
		};
		RequestParams params = new RequestParams();
		// mbe is sent only when non-null, after passing through DESPlus.encode. With a null mbe
		// the request carries no parameters at all.
		if(mbe != null)
		{
			String descrypte_mbe = DESPlus.encode(mbe);
			params.put("mbe", descrypte_mbe);
		}
		// The third argument is null here, whereas getMusicRankList passes a file name there for
		// its first page.
		action.asyncRequest(context,
				AsyncNetContact.RESULT_TYPE.XMLPAGE,
				null,
				true,
				builder.toString(),
				params,
				null,
				HTTP_METHOD.GET,
				asyncResHanlder);
		
	}

	/**
	 * Loads one page of a ranked song list from item's URL, sending pageSize and pageNum as
	 * parameters. It copies the first block's num and current time onto the entity and collects
	 * every XmlSong of that block into info.mList.
	 */
	public void getMusicRankList(Context context, ListItemInfo item, RequestListener listener)
	{
		String cacheFile = null;
		// The name depends only on the URL's hashCode, so the same URL always maps to the same
		// name. hashCode may be negative, giving a name such as online_news_tab_-42.xml.
		if(item != null && !TextUtils.isEmpty(item.getUrl())){
			cacheFile = "online_news_tab_" + item.getUrl().hashCode() + ".xml";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append(item.getUrl());
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				OnlineRankMusicListResultInfo info =  new OnlineRankMusicListResultInfo();
				if (result != null) {
					XmlPage xp = (XmlPage)result.getObj();
					if(xp!=null){
						if(xp.getElements().size()>0&& xp.getElements().get(0) instanceof XmlBlock)
						{
							XmlBlock xb = (XmlBlock)xp.getElements().get(0);
							if(xb != null){
								info.setNum(xb.getNum());
								info.setCurrentTimeMills(xb.getCurrentTime());
							}
							if(xb!=null&&xb.getElements()!=null&&xb.getElements().size()>0)
							{
								// Every block element is cast to XmlSong, and one item is appended
								// for each, even when the element is null. List positions
								// therefore match block positions.
								for(int i=0;i<xb.getElements().size();i++)
								{
									XmlSong xs = (XmlSong)xb.getElements().get(i);
									OnlineRankMusicListResultInfo.MusicRankResultInfo item = new OnlineRankMusicListResultInfo.MusicRankResultInfo();
									if(xs!=null){
										item.setSong_Name(xs.getSong_name());
										item.setSong_Singer(xs.getSinger());
										item.setSong_Preview_Url(xs.getSong_preview_url());
										item.setSongImageUrl(xs.getSongImageUrl());
										//TODO:目前先获取最后一个
										List<XmlContent> list = xs.getElements();
										if(list!=null&&!list.isEmpty()){
											// This uses the same typeid mapping as getMusicInfo:
											// 0, 1 and 2 fill ringbackMusicItem, ringingItem and
											// musicItem. A later content with the same typeid
											// overwrites an earlier one.
											for(int j=0;j<list.size();j++){
												XmlContent xc = list.get(j);
												if(xc!=null){													
													if(xc.getTypeid()==0){
														item.ringbackMusicItem = new OnlineRankMusicListResultInfo.MusicRankResultInfo.RingbackMusicItem();
														item.ringbackMusicItem.setType(xc.getTypeid());
														item.ringbackMusicItem.setContentId(xc.getContentid());
														item.ringbackMusicItem.setCopyRight(xc.getCopyright());
														item.ringbackMusicItem.setOrderUrl(xc.getOrder_url());
														item.ringbackMusicItem.setPrice(xc.getPrice());
														item.ringbackMusicItem.setValid_date(xc.getValid_date());
													}else if(xc.getTypeid()==1){										
														item.ringingItem = new OnlineRankMusicListResultInfo.MusicRankResultInfo.RingingItem();
														item.ringingItem.setType(xc.getTypeid());
														item.ringingItem.setContentId(xc.getContentid());
														item.ringingItem.setCopyRight(xc.getCopyright());
														item.ringingItem.setOrderUrl(xc.getOrder_url());
														item.ringingItem.setPrice(xc.getPrice());
													}else if(xc.getTypeid()==2){													
														item.musicItem = new OnlineRankMusicListResultInfo.MusicRankResultInfo.MusicItem();
														item.musicItem.setType(xc.getTypeid());
														item.musicItem.setContentId(xc.getContentid());
														item.musicItem.setCopyRight(xc.getCopyright());;
														item.musicItem.setOrderUrl(xc.getOrder_url());
														item.musicItem.setPrice(xc.getPrice());
														item.musicItem.setSize(xc.getSize());
													}
												}											
											}
										}	
									}
									// mList is created lazily at the first song, so an empty or
									// missing block leaves it null rather than empty.
									if(info.mList == null){
										info.mList = new ArrayList<OnlineRankMusicListResultInfo.MusicRankResultInfo>();
									}
									info.mList.add(item);
								}
							}
						}
					}
					asyncResult.setObj(info);
				}else{
					asyncResult.setSuccess(false);
				}
				return asyncResult;
			}
		};
		RequestParams params = new RequestParams();
		params.put("pageSize", String.valueOf(item.getPageSize()));
		params.put("pageNum",String.valueOf(item.getPageNum()));
		// The file name is passed only when pageNum is 1, and every later page passes null. This
		// overload takes one more boolean (false) than the other calls in this class.
		action.asyncRequest(context,
				AsyncNetContact.RESULT_TYPE.XMLPAGE,
				item.getPageNum() == 1 ? cacheFile : null,
						true,
						false,
						builder.toString(),
						params,
						null,
						HTTP_METHOD.GET,
						asyncResHanlder);
	}
	
	/**
	 * Fetches a song reply from the address given as song_id, which is the whole request URL. It
	 * builds a SongResultInfo holding the reply code, the info text and a playable URL.
	 */
	public void getSongInfo(Context context, String song_id, RequestListener listener){
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@SuppressWarnings("unused")
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				SongResultInfo info = new SongResultInfo();
				// Parsing requires both a result and a non-null extra. Otherwise the result is
				// marked unsuccessful, even when an object is present.
				if (result != null && result.getExtra()!=null) {
					XmlRsp xr = (XmlRsp)result.getObj();
					info.setCode(xr.getCode());
					info.setInfo(xr.getInfo());
					boolean success = false;
					// info's success flag is set only for the exact code "000000". Any other code,
					// or a null code, leaves setSuccess uncalled.
					if(info.getCode()!=null){
						if(info.getCode().equals("000000")){
							success = true;
							info.setSuccess(success);
						}
					}
					String path = null;
					String url1 = xr.getDurl1();
					String url2 = xr.getDurl2();
					// durl1 wins when it is non-empty. durl2 is used when durl1 is null or empty
					// and durl2 is non-null, even if durl2 is empty. When both are null,
					// song_url_playing is never set.
					if(url1!=null&&url1.length()>0)
					{
						path = convertPreviewUrl(url1);
						info.setSong_url_playing(path);
					}
					else if(url2!=null)
					{
						path = convertPreviewUrl(url2);
						info.setSong_url_playing(path);
					}
					asyncResult.setObj(info);
				}else{
					asyncResult.setSuccess(false);
				}
				return asyncResult;
			}
		};
		RequestParams params = new RequestParams();
		
		action.asyncRequest(context,
						AsyncNetContact.RESULT_TYPE.XMLRSP,
						null,
						true,
						""+song_id,
						params,
						null,
						HTTP_METHOD.GET,
						asyncResHanlder);
		
	}
	
	/**
	 * Sends a request to url, with the encoded mbe when one is given. It wraps the XmlResponse
	 * into a MusicRingDownloadResultInfo holding the response code and download URL.
	 */
	public void openRingbackMusic(Context context, String url, String mbe, RequestListener listener){
		
		StringBuilder builder = new StringBuilder();
		builder.append(url);
		
		@SuppressWarnings("rawtypes")
		BaseAsyncResponseHandler asyncResHanlder = new BaseAsyncResponseHandler(listener) {
			@Override
			public AsyncResult parseSucObj(AsyncResult result) {
				AsyncResult asyncResult = new AsyncResult(result);
				if (result != null) {
					XmlResponse xp = (XmlResponse)result.getObj();
					MusicRingDownloadResultInfo info = new MusicRingDownloadResultInfo();
					info.setResponse_code(xp.getResponse_code());
					// Only response code 0 sets success. The download URL is copied whatever the
					// code is.
					if(xp.getResponse_code()==0){
						info.setSuccess(true);
					}
					info.setDownloadUrl(xp.getDownUrl());
					asyncResult.setObj(info);
				}else{
					asyncResult.setSuccess(false);
				}
			return asyncResult;
			}
		};
		RequestParams params = new RequestParams();
		if(mbe != null)
		{
			String descrypte_mbe = DESPlus.encode(mbe);
			params.put("mbe", descrypte_mbe);
		}
		action.asyncRequest(context,
				AsyncNetContact.RESULT_TYPE.XMLRESPONSE,
				null,
				true,
				builder.toString(),
				params,
				null,
				HTTP_METHOD.GET,
				asyncResHanlder);
		
	}

	final String convertPreviewUrl(String previewUrl){
		String path = "";
		if (previewUrl.contains(":8080")){
			path = previewUrl.replace(":8080", "");
		}else{
			path = previewUrl;
		}
		return path;
	}
}
