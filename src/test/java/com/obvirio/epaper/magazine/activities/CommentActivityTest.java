/*
 * Checks the comments screen against the test server. It loads the list from topicUrl and ignores
 * a text made only of spaces. A user who is not signed in is sent to sign in while the text is
 * kept. Once signed in, the comment is posted and the list reloaded, and leaving returns the new
 * count. A second test posts a comment straight over HTTP and shows the refresh button picking it
 * up. As the checks after posting show, server.commentTexts lists a topic's comments newest first.
 */
package com.obvirio.epaper.magazine.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvirio.epaper.account.activities.AccountManagementActivity;
import com.obvirio.epaper.magazine.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Comments: the list, an empty text refused, posting behind the login, the new count back. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest extends NewsTestBase {

	@Test
	public void listAndPostComment() {
		// the reader opens the comments with the article's topic and comment addresses
		Intent intent = new Intent().putExtra("topicUrl", server.baseUrl() + "/sif/comments.do?topic=101")
				.putExtra("commentUrl", server.baseUrl() + "/sif/comment.do?topic=101");
		ActivityController<CommentActivity> c = Robolectric.buildActivity(CommentActivity.class, intent).setup();
		CommentActivity comments = c.get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list_view);
		// Topic 101 starts with two comments on the server.
		waitFor(() -> list.getCount() == 2);
		settle(100);
		assertEquals(server.commentTexts("101").get(0),
				((TextView) list.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());
		assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.comment_author)).getText().toString().startsWith("读者"));

		EditText text = (EditText) comments.findViewById(R.id.edittext_comment);
		// nothing but spaces is not sent
		text.setText("   ");
		comments.findViewById(R.id.btn_comment_send).performClick();
		// a new user is sent to sign in; the text stays
		text.setText("公园很好");
		comments.findViewById(R.id.btn_comment_send).performClick();
		// peek leaves the intent in place, so the next line can take it together with its request
		// code.
		waitFor(() -> shadowOf(comments).peekNextStartedActivity() != null);
		ShadowActivity.IntentForResult login = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(AccountManagementActivity.class.getName(), login.intent.getComponent().getClassName());
		// 12288 is the request code the comment screen uses when it starts the sign-in.
		assertEquals(12288, login.requestCode);
		// Still two comments: nothing was posted without a user.
		assertEquals(2, server.commentTexts("101").size());

		// signed in, the comment is posted and the list reloaded
		signIn();
		// The same click now posts the text that was kept from the refused attempt.
		comments.findViewById(R.id.btn_comment_send).performClick();
		waitFor(() -> list.getCount() == 3);
		List<String> texts = server.commentTexts("101");
		assertEquals("公园很好", texts.get(0));
		// A successful post clears the input field.
		assertEquals("", text.getText().toString());

		// leaving hands the new count back to the reader
		comments.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
		// num carries the total after posting, 3 here. A missing extra would read as the default 0
		// and fail the check.
		assertEquals(3, shadowOf(comments).getResultIntent().getIntExtra("num", 0));
		assertTrue(comments.isFinishing());
	}

	@Test
	public void refreshShowsCommentsPostedMeanwhile() throws Exception {
		String topic = server.baseUrl() + "/sif/comments.do?topic=201";
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("topicUrl", topic)).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.comment_list_view);
		waitFor(() -> list.getCount() == 1);
		// another reader comments
		HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "/sif/comment.do?topic=201").openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write("comment=%E5%A5%BD".getBytes());
		assertEquals(200, post.getResponseCode());
		// A refresh reloads topic 201, which now has its first comment and this one.
		comments.findViewById(R.id.btn_comment_refresh).performClick();
		waitFor(() -> list.getCount() == 2);
	}
}
