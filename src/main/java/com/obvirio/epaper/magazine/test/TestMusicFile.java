/*
 * Builds MusicFileTask objects with placeholder text fields for tests. A static counter, shared by
 * every instance, chooses which variant each call returns.
 */
package com.obvirio.epaper.magazine.test;

import com.obvirio.epaper.magazine.download.task.MusicFileTask;

public class TestMusicFile {
	static int c = 0;

	// 交替返回两种测试音频任务
	public MusicFileTask getMusicFileTask(){
		MusicFileTask task = new MusicFileTask();
		// Even counts, such as the first call with c = 0, give file size 3225334 and type 1. Odd
		// counts give size 2323102 and leave the type unset.
		if(c%2==0){
			task.setSong_name("");
			task.setSinger("");
			task.setId("");
			task.setContentid("");
			task.setCopyright("");
			task.setCreateTaskTime(System.currentTimeMillis());
			task.setFinishDownloadTime(0);
			task.setFailureTimes(0);
			task.setFileSize(3225334);
			task.setUrl("");
			task.setType(1);
		}else{
			task.setSong_name("");
			task.setSinger("");
			task.setId("");
			task.setContentid("");
			task.setCopyright("");
			task.setCreateTaskTime(System.currentTimeMillis());
			task.setFinishDownloadTime(0);
			task.setFailureTimes(0);
			task.setFileSize(2323102);
			task.setUrl("");
		}
		c++;
		return task;
	}
}
