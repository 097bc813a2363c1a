/*
 * Dialog button listener that starts an OpenPrivilegeTask for the href of the button last stored
 * in the activity's m_clickXmlBtn, which BtnOnClickLinstener sets on each click.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obvirio.epaper.magazine.utils.Utils;

class MagazineGridInfoActivity$10 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;

	MagazineGridInfoActivity$10(MagazineGridInfoActivity i) {
		this.activity = i;

	}

	public void onClick(DialogInterface d, int which) {
		// On Honeycomb or higher the task runs on the shared thread pool rather than the default
		// serial executor; earlier releases use plain execute.
		if (Utils.isHoneycombOrHigher()) {
			new MagazineGridInfoActivity$OpenPrivilegeTask(
					this.activity).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new String[] { this.activity.m_clickXmlBtn
							.getHref() });
		} else {
			new MagazineGridInfoActivity$OpenPrivilegeTask(
					this.activity).execute(new String[] { this.activity.m_clickXmlBtn
					.getHref() });
		}

	}

}
