/*
 * Shows one headline story of a category in a WebView, with up and down buttons that step through
 * the category's other stories and a share panel for Facebook, Twitter and email. onCreate reads
 * the category, story position and group position from the launching Intent, and closes the screen
 * at once if any is missing or the position is past the end. showStory is the one place that moves
 * the position, redraws the buttons, records the view and reloads the page. closeSharePanel is the
 * common first step of every share action and returns the story shown. When no Facebook session is
 * valid, the post waits for login through mFacebookPostAfterLogin and mFacebookPostAttachment.
 */
package com.cyvarix.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.broadcast.Globals.PageName;
import com.cyvarix.broadcast.data.Category;
import com.cyvarix.broadcast.data.HeadlinesArticle;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;

/**
 * A headline story, with up/down to the other stories of its category and
 * the share panel, as BlogDetailsActivity shows a blog post.
 */
public class HeadlineDetailsActivity extends Activity {
	/**
	 * The stories come from this category's article list, and each one is cast to HeadlinesArticle
	 * when it is read.
	 */
	private Category mCategory;
	/**
	 * Index into that list of the story shown; after onCreate checks it, only showStory changes
	 * it, keeping it within 0 to size - 1.
	 */
	private int mCurrentPosition;
	/**
	 * Set when Facebook needs a login first, so that LoginDialogListener posts once the login
	 * completes; it is cleared before that post.
	 */
	private boolean mFacebookPostAfterLogin = false;
	/**
	 * Attachment of the last Facebook share, kept for the post made after login.
	 */
	private String mFacebookPostAttachment;

	/**
	 * Shown together with the share panel; while it is visible it takes every touch, so the screen
	 * under it does not react.
	 */
	private RelativeLayout mTransOverlay;
	private LinearLayout mShareButtonsLayout;
	private ImageButton mUpButton;
	private ImageButton mDownButton;
	private WebView mWebView;
	private GoogleAdView mAdView;
	/**
	 * Built once from the ad zone of the group position and shown again with each story.
	 */
	private DoubleClickSpec mAdSpec;
	/**
	 * Width cap for images in the page, in density-independent pixels.
	 */
	private int mImgWidth;
	private Stats mStats;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStats = Stats.getInstance(getApplication());
		mCategory = (Category) getIntent().getSerializableExtra("com.cyvarix.broadcast.ARTICLE_LIST");
		mCurrentPosition = getIntent().getIntExtra("com.cyvarix.broadcast.CHILD_POSITION", -1);
		int groupPosition = getIntent().getIntExtra("com.cyvarix.broadcast.GROUP_POSITION", -1);
		// Missing extras read as null or -1. Any of them, or a position past the end of the list,
		// closes the screen before a layout is set.
		if (mCategory == null || mCurrentPosition == -1
				|| mCurrentPosition >= mCategory.getArticleList().size() || groupPosition == -1) {
			finish();
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Takes 90% of the screen width and converts it to density-independent pixels; for
		// example, 720 pixels at density 2.0 gives 720 / 100 * 90 / 2 = 324.
		mImgWidth = (int) (metrics.widthPixels / 100.0 * 90.0 / metrics.density);

		setContentView(R.layout.headlines_details);
		((TextView) findViewById(R.id.category)).setText(mCategory.getCategoryName());
		mTransOverlay = (RelativeLayout) findViewById(R.id.headlines_trans_overlay);
		mTransOverlay.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the touch, so touches are swallowed only while the
				// overlay is visible.
				return mTransOverlay.getVisibility() == View.VISIBLE;
			}
		});
		mAdView = (GoogleAdView) findViewById(R.id.headlinesadview);
		mAdSpec = new DoubleClickSpec(Broadcast.mConfiguration.getNewsAdZones().get(groupPosition));
		mWebView = (WebView) findViewById(R.id.body);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mShareButtonsLayout = (LinearLayout) findViewById(R.id.share_buttons_layout);
		// Must be hidden before showStory below, which refuses to move while the panel is visible.
		mShareButtonsLayout.setVisibility(View.GONE);
		mUpButton = (ImageButton) findViewById(R.id.up_button);
		mDownButton = (ImageButton) findViewById(R.id.down_button);
		// A step of 0 shows the story at the starting position, setting the button images and
		// loading the first page, so the buttons must already be found.
		showStory(0);

		mUpButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showStory(-1);
			}
		});
		mDownButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showStory(1);
			}
		});
		findViewById(R.id.share_button).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A second tap while the panel is open does nothing.
				if (mShareButtonsLayout.getVisibility() != View.VISIBLE) {
					mShareButtonsLayout.setVisibility(View.VISIBLE);
					BlogDetailsActivity.runInAnimationOn(HeadlineDetailsActivity.this, mShareButtonsLayout);
					mTransOverlay.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.facebook).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Records the share and hides the panel, then builds the post from the story
				// shown.
				HeadlinesArticle article = closeSharePanel(PageName.StatsPageViewShareFacebook);
				mFacebookPostAttachment = FacebookHelper.getPostAttachment(article.getMobileHeadline(),
						article.getUrl());
				FacebookHelper facebookHelper = FacebookHelper.getInstance(HeadlineDetailsActivity.this);
				// Without a valid session the post is deferred: the flag makes LoginDialogListener
				// post the stored attachment after login.
				if (!facebookHelper.isSessionValid()) {
					mFacebookPostAfterLogin = true;
					facebookHelper.facebook_login(new LoginDialogListener());
				} else {
					facebookHelper.facebook_post(new PostDialogListener(), mFacebookPostAttachment);
				}
			}
		});
		findViewById(R.id.twitter).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HeadlinesArticle article = closeSharePanel(PageName.StatsPageViewShareTwitter);
				Intent i = new Intent(HeadlineDetailsActivity.this, TwitterActivity.class);
				// false makes TwitterActivity show the tweet editor after login instead of
				// finishing.
				i.putExtra("TWITTER_LOGIN_LOGOUT_REQUEST", false);
				i.putExtra("TWEET_TITLE", article.getMobileHeadline());
				i.putExtra("TWEET_LINK", article.getUrl());
				startActivityForResult(i, 1);
			}
		});
		findViewById(R.id.email).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				HeadlinesArticle article = closeSharePanel(PageName.StatsPageViewShareEmail);
				// Html.fromHtml turns this into text whose link carries the story URL.
				String body = "<html><a href=\"" + article.getUrl() + "\">"
						+ article.getMobileHeadline() + "</a></html>";
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, article.getMobileHeadline());
				emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
				startActivity(Intent.createChooser(emailIntent, "Email:"));
			}
		});
		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				closeSharePanel(null);
			}
		});
	}

	/**
	 * Hides the share panel, records the page view (none for a cancel) and
	 * gives the story shown.
	 */
	private HeadlinesArticle closeSharePanel(PageName pageName) {
		// A null pageName comes from the cancel button, which records nothing.
		if (pageName != null) {
			mStats.recordPageView(pageName);
		}
		BlogDetailsActivity.runOutAnimationOn(this, mShareButtonsLayout);
		mShareButtonsLayout.setVisibility(View.GONE);
		mTransOverlay.setVisibility(View.GONE);
		return (HeadlinesArticle) mCategory.getArticleList().get(mCurrentPosition);
	}

	/**
	 * Moves by step stories within the category, unless the share panel is
	 * open or the move leaves the category, and shows the story.
	 */
	private void showStory(int step) {
		// Example: with 5 stories and position 4, a step of 1 gives 5, which is out of range, so
		// nothing changes. The same holds for any step while the panel is open.
		int position = mCurrentPosition + step;
		if (mShareButtonsLayout.getVisibility() == View.VISIBLE || position < 0
				|| position >= mCategory.getArticleList().size()) {
			return;
		}
		mCurrentPosition = position;
		((ScrollView) findViewById(R.id.ScrollView01)).fullScroll(ScrollView.FOCUS_UP);
		// The up button is enabled after the first story and the down button before the last; with
		// a single story both show disabled.
		boolean up = position > 0;
		boolean down = position < mCategory.getArticleList().size() - 1;
		mUpButton.setImageResource(up ? R.drawable.up_button_selector : R.drawable.up_arrow_button_disabled);
		mDownButton.setImageResource(down ? R.drawable.down_button_selector : R.drawable.down_arrow_button_disabled);

		HeadlinesArticle article = (HeadlinesArticle) mCategory.getArticleList().get(position);
		// Every story shown is recorded, the first one included.
		mStats.recordArticleView("Headlines", mCategory.getCategoryName(), article.getMobileHeadline());
		// Each part the article lacks (null) is left out of the page, and the body's font size
		// follows the settings.
		String body = "";
		if (article.getAlternateThumbnail() != null) {
			body += "<img src=\"" + article.getAlternateThumbnail() + "\"><br>";
		}
		if (article.getMobileHeadline() != null) {
			body += "<h3>" + article.getMobileHeadline() + "</h3>";
		}
		if (article.getByLine() != null) {
			body += "<b><font size=2>" + article.getByLine() + "</font></b><br><br>";
		}
		if (article.getTimeStampForDetailView() != null) {
			body += "<font size=1>" + article.getTimeStampForDetailView() + "</font><br><br>";
		}
		if (article.getBody() != null) {
			body += "<font size=" + Globals.Settings.fontSize + ">" + article.getBody() + "</font>";
		}
		// A video width of 0 adds no video style, so only images are capped, at mImgWidth.
		mWebView.loadDataWithBaseURL("http://fake.fake", Utils.getHtml(0, mImgWidth, body),
				"text/html", "utf-8", null);
		mAdView.showAds(mAdSpec);
	}

	/**
	 * Login errors and a cancelled login are passed to SessionEvents as messages; only a completed
	 * login with a pending share goes on to post.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			if (mFacebookPostAfterLogin) {
				// Cleared first, so a later login does not post this attachment again.
				mFacebookPostAfterLogin = false;
				FacebookHelper.getInstance(HeadlineDetailsActivity.this)
						.facebook_post(new PostDialogListener(), mFacebookPostAttachment);
			}
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	/**
	 * Reports the post with a toast: a result with a post_id counts as a success. A cancelled
	 * dialog shows nothing, because BaseDialogListener ignores it.
	 */
	private final class PostDialogListener extends BaseDialogListener {
		public void onComplete(final Bundle values) {
			// runOnUiThread shows the toast on the UI thread, whatever thread makes the callback.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(HeadlineDetailsActivity.this, values.getString("post_id") != null
							? "Facebook post successful" : "Facebook post failed", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// A post without an id: "Facebook post failed".
		public void onFacebookError(FacebookError error) {
			onComplete(new Bundle());
		}

		/**
		 * A dialog error also becomes an empty result, so it reports failure too.
		 */
		public void onError(DialogError error) {
			onComplete(new Bundle());
		}
	}
}
