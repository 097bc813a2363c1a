/*
 * Checks an article's big pictures and the image browser. The first test opens an article in the
 * online reader and hands the served page back as its loaded content, then follows the second
 * big_img link into BigImgScanPageActivity. There it waits for the real picture to load, saves it
 * to the image folder and expects the share failure toast. The second test loads an image URL into
 * ImageBrowserActivity and checks the zoom buttons against the image's layout width.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.obvirio.epaper.file.LocalFileManager;
import com.obvirio.epaper.magazine.R;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * An article's big pictures (pager, save, share) and the zooming image browser. (The test
 * host cannot load WallpaperManager, so the wallpaper button is not run.)
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest extends NewsTestBase {

	@Test
	public void bigPicturesFromAnArticle() throws Exception {
		OnlineNewsReaderActivity reader = OnlineNewsReaderActivityTest.openReader("城市公园春季开放");
		WebView web = (WebView) OnlineNewsReaderActivityTest.currentPage(reader).getView().findViewById(R.id.webview);
		// the article page as served, handed back by the page's script once loaded
		String article = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
		OnlineNewsReaderActivityTest.pageFinished(web, article);
		shadowOf(Looper.getMainLooper()).idle();
		// the reader taps the second picture of the article
		Matcher pictures = Pattern.compile("x_type=\"big_img\" href=\"([^\"]+)\"").matcher(article);
		assertTrue(pictures.find() && pictures.find());
		// Two finds leave group(1) on the second picture's href, passed to the WebViewClient as a
		// tapped link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pictures.group(1));
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(BigImgScanPageActivity.class.getName(), intent.getComponent().getClassName());

		BigImgScanPageActivity big = Robolectric.buildActivity(BigImgScanPageActivity.class, intent).setup().get();
		TextView index = (TextView) big.findViewById(R.id.tv_article_reader_page_index);
		// The index is 1-based over the article's two pictures.
		assertEquals("2/2", index.getText().toString());
		ViewPager pager = (ViewPager) big.findViewById(R.id.vp_article_reader_contents);
		waitFor(() -> {
			// Pager pages are tagged zero-based, so tag 1 is the second picture; the wait ends
			// once its drawable is a bitmap other than the default background, compared by
			// constant state.
			View page = pager.findViewWithTag(1);
			return page != null && ((ImageView) page).getDrawable() instanceof BitmapDrawable
					&& ((ImageView) page).getDrawable().getConstantState() != big.getResources()
							.getDrawable(R.drawable.img_default_bg).getConstantState();
		});

		big.findViewById(R.id.ib_article_reader_download).performClick();
		waitFor(() -> "图片已保存".equals(ShadowToast.getTextOfLatestToast()));
		File[] saved = new File(new LocalFileManager(big).getPath("key_image")).listFiles();
		// Exactly one non-empty .jpg must be in the image folder.
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
		big.findViewById(R.id.ib_article_reader_share).performClick();
		// Sharing is expected to report failure here.
		waitFor(() -> "分享失败！".equals(ShadowToast.getTextOfLatestToast()));

		pager.setCurrentItem(0);
		// The index follows the pager, so item 0 shows 1/2.
		assertEquals("1/2", index.getText().toString());
	}

	@Test
	public void imageBrowserZooms() {
		Intent intent = new Intent().putExtra("imageUrl", "http://magazine.example:881/files/img/news-101.png");
		ImageBrowserActivity browser = Robolectric.buildActivity(ImageBrowserActivity.class, intent).setup().get();
		ImageView image = (ImageView) browser.findViewById(R.id.imagev);
		// fetched off the main thread, then shown
		waitFor(() -> image.getBackground() != null);
		int width = image.getLayoutParams().width;
		ZoomControls zoom = (ZoomControls) browser.findViewById(R.id.zoomcontrols);
		// Child 1 of the ZoomControls is the zoom-in button and child 0 the zoom-out button.
		zoom.getChildAt(1).performClick();
		assertTrue(image.getLayoutParams().width > width);
		zoom.getChildAt(0).performClick();
		// One step in and one step out must return the width exactly to its starting value.
		assertEquals(width, image.getLayoutParams().width);
	}
}
