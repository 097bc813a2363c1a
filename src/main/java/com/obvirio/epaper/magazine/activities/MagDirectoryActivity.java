/*
 * Lists the entry names of the page behind a magazine's directory button. The button's href is
 * fetched by CacheXmlAsynTask under the cache name "mag_directory.xml", and that task calls back
 * handleResult on this screen. The page's blocks are walked and each XmlItem adds one row. With no
 * button or no href nothing is loaded, and the empty view stays visible.
 */
package com.obvirio.epaper.magazine.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvirio.epaper.magazine.R;
import com.obvirio.epaper.magazine.core.AsyncTaskResult;
import com.obvirio.epaper.magazine.core.CacheXmlAsynTask;
import com.obvirio.epaper.magazine.core.IAsyncTaskHandler;
import com.obvirio.epaper.magazine.xmlparser.data.XmlBlock;
import com.obvirio.epaper.magazine.xmlparser.data.XmlButton;
import com.obvirio.epaper.magazine.xmlparser.data.XmlItem;
import com.obvirio.epaper.magazine.xmlparser.data.XmlObject;
import com.obvirio.epaper.magazine.xmlparser.data.XmlPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 期刊目录：加载刊名图标按钮（extra "button"，XmlButton）的链接页面，列出其中各项的名称。
 */
public class MagDirectoryActivity extends BaseActivity implements IAsyncTaskHandler {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mag_directory);
		XmlButton button = (XmlButton) getIntent().getSerializableExtra("button");

		showBackHeader(R.string.mag_directory_title);
		mListView = (ListView) findViewById(R.id.mag_directory_list);
		mListView.setEmptyView(findViewById(R.id.mag_directory_empty));
		if (button != null && !TextUtils.isEmpty(button.getHref())) {
			new CacheXmlAsynTask(this, this, "mag_directory.xml", true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, button.getHref());
		}
	}

	@Override
	public void handleResult(AsyncTaskResult result) {
		// Results that arrive after the screen starts finishing, failed results, and answers that
		// are not an XmlPage are dropped, so the list is never filled from them.
		if (isFinishing() || result == null || !result.isSuccess() || !(result.getXmlObject() instanceof XmlPage)) {
			return;
		}
		List<String> names = new ArrayList<String>();
		List<?> blocks = ((XmlPage) result.getXmlObject()).getElements();
		// Page elements that are not blocks are skipped, and a null element list at either level
		// counts as empty.
		for (int i = 0; blocks != null && i < blocks.size(); i++) {
			if (!(blocks.get(i) instanceof XmlBlock)) {
				continue;
			}
			List<?> items = ((XmlBlock) blocks.get(i)).getElements();
			for (int j = 0; items != null && j < items.size(); j++) {
				XmlObject obj = (XmlObject) items.get(j);
				if (obj instanceof XmlItem) {
					XmlItem item = (XmlItem) obj;
					// The row shows the title, or the name when the title is empty. For example,
					// an item with title "" and name "Vol 3" shows "Vol 3".
					names.add(TextUtils.isEmpty(item.getTitle()) ? item.getName() : item.getTitle());
				}
			}
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
