/*
 * Downloads one xeb file over HTTP into a local file, resuming from a byte offset that is kept
 * both in the handler and on its MagazineXebTask. run() first skips work if the file on disk
 * already matches the known size; otherwise it corrects the offset from the file's real length,
 * requests the rest with a Range header, and appends the response to the file. While copying, it
 * updates the task's range and speed and reports status, progress, break point or error through
 * the notify methods of AbstractDownloadHandler. The loop runs only while the task exists and its
 * status is downloading, so release() or a status change ends it.
 */
package com.obvirio.epaper.magazine.download;

import android.content.Context;
import android.text.TextUtils;

import com.obvirio.epaper.magazine.ConfigManager;
import com.obvirio.epaper.magazine.download.task.ITaskStatus;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.net.ConnectionException;
import com.obvirio.epaper.magazine.net.NetConnection;
import com.obvirio.epaper.magazine.utils.Common;
import com.obvirio.epaper.magazine.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class DownloadXebPaperHandler extends AbstractDownloadHandler
{

    /**
     * Upper bound on the requested span; with range 1000 the header becomes
     * "bytes=1000-204800999".
     */
    private final long SIZE_MAX=204800000L;
	/**
	 * Byte offset to resume from, which is also the count of bytes already in the file; it grows
	 * by each chunk written.
	 */
	private long range;
	private NetConnection mNetConnection;
	private boolean isComplete;
	private String filePath;
	private Context mContext;
	private static final String TAG_DXPH="dxph";
	

	public DownloadXebPaperHandler(Context context,MagazineXebTask currTask, IDownloadListener currListener)
	{
		super(currTask, currListener);
		mContext=context;
		range = currTask.getRange();
		filePath=currTask.getFilePath();
		mNetConnection = new NetConnection(mContext);
	}
	
	// 本地文件长度等于已知文件大小时视为已下载完成
	private boolean isDownloadCompletedTask(MagazineXebTask task)
	{
		boolean isComplete=false;
		if(task!=null){
			File file = new File(task.getFilePath());
			if(task.getFileSize()>0 && file.length()==task.getFileSize()){
				isComplete=true;
			}
		}
		return isComplete;
	}
	
	/**
	 * 检查xeb文件是否存在
	 */
	private boolean isXebFileExists(MagazineXebTask xebTask){
		if(xebTask==null||(!new File(xebTask.getFilePath()).exists()))
			return false;
		return true;
	}
	
	
	/**
	 * Aligns range with the bytes really on disk, so a stored range of 5000 with a 4096-byte file
	 * resumes from 4096 and the task is updated to match.
	 */
	private void validateDownloadRange(MagazineXebTask xebTask){
		if(xebTask!=null){
			File xebFile=new File(xebTask.getFilePath());
			if(xebFile.exists()){
				long filesize=xebFile.length();
				if(filesize!=range){
					range=filesize;
					xebTask.setRange(range);
				}
			}
		}
	}
	
	@Override
	public void release()
	{	
		// Clearing task also ends the copy loop in run(), which tests task != null on every pass.
		task = null;
		listener = null;
	}
	
	@Override
	public void run() 
	{
		Log.d(TAG_DXPH,"DownloadXebPaperHandler run() = ");
		if(isDownloadCompletedTask((MagazineXebTask)task)){
			notifyChanged(ITaskStatus.STATUS_COMPLETE);
			Log.d(TAG_DXPH,"Check download task is complete, notify complete.");
		}else{
			HttpURLConnection conn = null;
			OutputStream os = null;
			InputStream is = null;
			try {
				if(!Common.isExternalStorageAvailable()){
				    Log.w(TAG_DXPH,"------the sdcard is unavailable------");
				    // Caught below and reported as an error with the exception's own message type.
				    throw new ConnectionException(1015);
				}
				validateDownloadRange((MagazineXebTask)task);
				Log.i(TAG_DXPH,">>>>> the download is start connecting -> range=" + range);
				
				if(!isXebFileExists((MagazineXebTask) task)){
					Log.w(TAG_DXPH, "xeb file not exist");
					//文件不存在时已记录的range已失效，故将此range清除，期望重新下载。
					if(range > 0){
						range = 0L;
						Log.e(TAG_DXPH, "reset range and redownload");
					}
				}
				
				notifyChanged(ITaskStatus.STATUS_CONNECTING);
				
				StringBuilder rangeForHeader = new StringBuilder();
				rangeForHeader.append("bytes=").
					append(range).append("-").
					append(range+SIZE_MAX-1);
				conn=mNetConnection.requestURLConnection(url);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Range", rangeForHeader.toString());
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.connect();
				int responseCode = conn.getResponseCode();
				Log.i(TAG_DXPH," The response code of the http request is -> "+responseCode);					
				// 1xx to 3xx count as success and 4xx and 5xx map to errors 1001 and 1002; any
				// other code goes on without a status change.
				if(responseCode/100==1 ||  responseCode/100==2|| responseCode/100==3){
					notifyChanged(ITaskStatus.STATUS_DOWNLOADING);
				}else if(responseCode/100==4){
					notifyError(1001);
					return;
				}else if(responseCode/100==5){
					notifyError(1002);
					return;
				}
					
				long totalSize=conn.getContentLength();
				Log.i(TAG_DXPH," the response content length is -> "+totalSize);
				if(totalSize<=0){
					notifyError(1005);
				}else{

					// The full file size is taken from the part of Content-Range after "/", so
					// "bytes 500-999/1000" gives 1000; without that header it stays 0 and a break
					// point is reported.
					totalSize = 0;
					String mFileDownload = conn.getHeaderField("Content-Range");
					Log.d(TAG_DXPH, "Content-Range = " + mFileDownload);
					if (!TextUtils.isEmpty(mFileDownload)) {
						String strSize = mFileDownload.split("/")[1];
						if (!TextUtils.isEmpty(strSize)) {
							totalSize = Integer.parseInt(strSize);
							if(task != null){
								((MagazineXebTask)task).setFileSize(totalSize);
							}
						}
					}
					
					//totalSize为0意味着content-range头部出错和conn.getContentLength()意外返回负值【出现这种情况时相当于返回数据错误】
					if(totalSize<= 0) {
						notifyBreakPoint();
						Log.w(TAG_DXPH,"unexpected total size <= 0");
					}
					else {
						File dFile = new File(filePath);
		                // Creates the file only if it is absent, so bytes from an earlier session
		                // stay in place.
		                dFile.createNewFile();
		                if(dFile.exists()){
		                    Log.d(TAG_DXPH,">>>>>check agian, the download file is exists");
		                }else{
		                    Log.e(TAG_DXPH,">>>>>check agian, the downloadfile is not exists");
		                    throw new IOException("create new file failure");
		                }
		                
		                is = conn.getInputStream();
						// Opened in append mode so new bytes land after the existing range bytes,
						// matching the offset asked of the server.
						os = new FileOutputStream(dFile, true);					
		                
						byte[] buffer = new byte[102400];
						long size = 0;
						int len = 0;
						long time_start = System.currentTimeMillis();
						long time_notify = time_start;
						int temp = 0;
						while (task != null && task.getStatus()==ITaskStatus.STATUS_DOWNLOADING) {
							// The setting is re-read for every chunk. Turning auto download off
							// stops the transfer and the task, keeping its range.
							boolean autoDownloadMag = new ConfigManager(mContext).isAutoDownloadMag();
							if (Utils.isManual || autoDownloadMag) {
								if ((len = is.read(buffer)) > 0) {
									os.write(buffer, 0, len);
									os.flush();
									
									range += len;
									size += len;
									// Percent of the whole file, not of this session: range 512000
									// of 1024000 gives 50.
									int current = (int) ((range * 100) / totalSize);
									// The first chunk only records the starting percent, so
									// nothing is reported until the percent changes.
									if (temp == 0) temp = current;
									if (temp != current) {
										int speed = 0;
										long delta = System.currentTimeMillis() - time_start;
										if (delta > 0) {
											// Average bytes per second for this session only:
											// 204800 bytes in 2000 ms gives 102400.
											speed = (int) (1000 * size / delta);  								
										}
										if(task != null){
											((MagazineXebTask)task).setRange(range);
											((MagazineXebTask)task).setSpeed(speed);
										}
										// Progress is sent at most once per 600 ms, except below 5
										// or above 95 percent, where every change is sent.
										if (System.currentTimeMillis() - time_notify > 600 ||
												current < 5 || current > 95) 
										{
										    time_notify = System.currentTimeMillis();
											notifyProcess(current);
										}
										
										temp=current;
									}
								}else{
									// When the stream ends, the download is complete only if the
									// offset has reached the full size; otherwise it counts as a
									// break point.
									if(range<totalSize){
										isComplete=false;
									}else{
										isComplete=true;
									}
									
									break;
								}
							} 							
							else {
								((MagazineXebTask)task).setRange(range);
								// The range is saved before stopping so a later run resumes at
								// this offset.
								stop();
								break;
							}	
						}
						
						Log.d(TAG_DXPH,"download size this time size = " + size);
						// Final status is reported only if the task is still downloading, so a
						// stopped or released task sends nothing here.
						if((task != null) && (task.getStatus()==ITaskStatus.STATUS_DOWNLOADING)){
						    if(isComplete){
						        Log.d(">>>>> the download task is finish -> totalSize=" + totalSize + " range=" + range);
						        notifyChanged(ITaskStatus.STATUS_COMPLETE);	
						        // The flag is cleared only after a finished download.
						        Utils.isManual = false;
						    }else{
						        Log.d(">>>>> the download task is stop for break point -> totalSize=" + totalSize + " range=" + range);
						        if(task != null){
						            ((MagazineXebTask)task).setRange(range);
						        }
						        notifyBreakPoint();
						    }
						}
					}					
				}
		    }catch (ConnectionException ce) {
                notifyError(ce.getMsgType());     
                ce.printStackTrace();
				Log.w(TAG_DXPH,"ConnectionException e.getMessage" +ce.getMessage()+" url = "+url);
			}catch(Exception e){
				notifyError(1021);
				e.printStackTrace();
				Log.w(TAG_DXPH,"Exception e.getMessage" +e.getMessage()+" url = "+url);
			}finally{
				// The connection and both streams are closed on every path, including the early
				// returns after 4xx and 5xx codes.
				if (conn != null) {
					conn.disconnect();
					Log.e("-----connection disconnect-----");
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(os!=null){
					try {
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
