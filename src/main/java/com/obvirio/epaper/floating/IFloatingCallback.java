/*
 * Callbacks for a floating player: playback events, page and settings navigation, closing, and
 * mini or standard layout.
 */
package com.obvirio.epaper.floating;

public interface IFloatingCallback {
	void onSongStart();
	void onSongPause();
    void updatePlayMusicState(String id, int playState, int progress);
	void onClosed();
	void onDisplayAlbumCover();
	void onDisplayAllSetting();
	void onDisplayOrderPage();
	void onStardardMode();
	void onMiniMode();
}
