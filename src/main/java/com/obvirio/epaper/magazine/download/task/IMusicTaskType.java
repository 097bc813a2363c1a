/*
 * Music task type codes; MUSIC_FILE_TYPE labels them by index, with index 0 as the unknown label.
 */
package com.obvirio.epaper.magazine.download.task;

/**
 * 音乐文件下载任务类型
 */
public interface IMusicTaskType {
	public static final String[] MUSIC_FILE_TYPE = {"未知(彩铃)","振铃","歌曲","在线试听"};
	public static final int MUSICTYPE_RING = 1; //铃音
	public static final int MUSICTYPE_SONG = 2; //全曲
	public static final int MUSICTYPE_AUDITION = 3; //试听
}
