/*
 * Receives the playback states of a MusicFile: load, start, pause, resume, completion, error with
 * a code, and count updates. Only the stop callback carries no file.
 */
package com.obvirio.epaper.magazine.service;

import com.obvirio.epaper.magazine.entity.MusicFile;

public abstract interface IPlayMusicListener
{
	public abstract void onPlayMusicStart(MusicFile musicFile);

	public abstract void onPlayMusicPause(MusicFile musicFile);

	public abstract void onPlayMusicResume(MusicFile musicFile);

	public abstract void onPlayMusicStop();

	public abstract void onPlayMusicLoad(MusicFile musicFile);

	public abstract void onPlayMusicComplete(MusicFile musicFile);

	public abstract void onPlayMusicError(MusicFile musicFile,int errorCode);
	
	public abstract void onPlayMusicCountListener(MusicFile musicFile,
			int count);
}
