/*
 * Receives the nav bar's slider callbacks for MineTabActivity and reads that activity's
 * mHomeNavbar field each time the slider stops.
 */
package com.obvirio.epaper.magazine.activities;

import android.view.View;

import com.obvirio.epaper.widget.NavItemView;
import com.obvirio.epaper.widget.NavView;

/**
 * Shows the sub activity matching the nav item the slider stopped on.
 */
class NavMoveHandler implements NavView.MoveListener {
	MineTabActivity activity;

	NavMoveHandler(MineTabActivity act) {
		activity = act;
	}

	@Override
	public void moveEnd(View targetView) {
		NavItemView[] nivs = activity.mHomeNavbar.getNavItemViews();
		// If the target is not among the items, the index stays 0 and the magazine list is shown.
		// Index 1 shows music, and any later index changes nothing.
		int targetIndex = 0;
		for (int i = 0; i < nivs.length; i++) {
			if (targetView == nivs[i]) {
				targetIndex = i;
			}
		}
		if (targetIndex == 0) {
			activity.updateView(MyMagazineActivity.class, null);
		} else if (targetIndex == 1) {
			activity.updateView(MyMusicActivity.class, null);
		}
	}

	@Override
	public void moveStart(View target) {
	}
}
