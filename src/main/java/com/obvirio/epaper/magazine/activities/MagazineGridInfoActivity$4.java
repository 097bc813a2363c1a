/*
 * Confirms a magazine subscription. It dismisses the dialog, flags the order list for update
 * through MyHost, and builds the subscribe URL from the phone number, magazine id, MMS choice and
 * a fixed channel id. It then appends the service id of the last XmlCanal in the current pay data,
 * if there is one. The URL goes to a SubscribeMagazineTask, and the activity's progress dialog is
 * shown while the task works.
 */
package com.obvirio.epaper.magazine.activities;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.CheckBox;

import com.obvirio.epaper.magazine.utils.MyHost;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.magazine.xmlparser.data.XmlCanal;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;

import java.util.Iterator;

class MagazineGridInfoActivity$4 implements
		DialogInterface.OnClickListener {
	final MagazineGridInfoActivity activity;
	/**
	 * Checkbox from the dialog; its state sets rec_mms, 1 when checked and 0 otherwise.
	 */
	private final CheckBox send;

	MagazineGridInfoActivity$4(MagazineGridInfoActivity occasion, CheckBox box) {
		this.activity = occasion;
		this.send = box;

	}

	public void onClick(DialogInterface d, int which) {
		d.dismiss();
		MyHost.getInstance().setUpdateOrderList(true);
		MagazineGridInfoActivity$SubscribeMagazineTask task = new MagazineGridInfoActivity$SubscribeMagazineTask(
				this.activity);
		// add canalId as request param

		String url = Utils
				.addPhoneNumber(this.activity,
						"http://subscribe.example:881/orderif/orderif/sub.do");
		int rec_mms = this.send.isChecked() ? 1 : 0;
		url = url + "&vpid=" + this.activity.magInfoItem.getId() + "&rec_mms="
				+ rec_mms + "&canalid=141";

		if (this.activity.cuttentPayXmlClass != null
				&& this.activity.cuttentPayXmlClass.getElements() != null) {
			XmlCanal xCanal = null;
			Iterator iter = this.activity.cuttentPayXmlClass.getElements()
					.iterator();

			// Each XmlCanal overwrites xCanal, so with several of them the last one supplies sid;
			// with none, no sid parameter is added.
			while (iter.hasNext()) {
				XmlObject ele = (XmlObject) iter.next();
				if (ele instanceof XmlCanal) {
					xCanal = (XmlCanal) ele;
				}
			}

			if (xCanal != null) {
				int serviceid = xCanal.getServiceId();
				url = url + "&sid=" + serviceid;
			}
		}

		if (Utils.isHoneycombOrHigher()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { url });
		} else {
			task.execute(new String[] { url });
		}

		// The progress dialog is shown after the task starts; when it is null the message step is
		// skipped.
		if (this.activity.mProgressDialog != null) {
			this.activity.mProgressDialog.setMessage(this.activity.getResources()
					.getText(2131296555));
			this.activity.mProgressDialog.show();
		}

	}

}
