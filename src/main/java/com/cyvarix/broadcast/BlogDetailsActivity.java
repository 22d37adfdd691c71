/*
 * Shows one blog article at a time from a serialized category in a WebView, lets the user step up
 * and down through the category's article list, and offers a share panel for Facebook, Twitter and
 * email. onCreate reads the category, article index and group index from the launching intent,
 * sizes images from the screen metrics, renders the current article through setDetailsView, and
 * wires up the buttons. mCurrentPosition is the shared cursor: the up/down buttons move it and
 * re-render, and the Facebook, Twitter and email handlers read the article at it. While the share
 * panel is showing, an overlay swallows touches and the up/down buttons do nothing until a share
 * or cancel button hides it. Facebook sharing may log in first and then post from the login
 * callback; post results come back through a Handler as toasts.
 */
package com.cyvarix.broadcast;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvarix.broadcast.Globals.PageName;
import com.cyvarix.broadcast.data.BlogArticle;
import com.cyvarix.broadcast.data.Category;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BlogDetailsActivity extends Activity {
	private static final String TAG = "BlogDetailsActivity";

	
	/**
	 * Category passed in the intent; its article list is what the up/down buttons walk through.
	 */
	private Category mCategory;
	/**
	 * Index into the configured blog ad zones, so it picks which ad zone this screen requests.
	 */
	private int mGroupPosition;
	/**
	 * Index of the article now shown; it stays between 0 and the article list size minus one.
	 */
	private int mCurrentPosition;
	
	/**
	 * Set when a Facebook share needed a login first, so the login callback knows to post
	 * afterwards; cleared once used.
	 */
	private Boolean mFacebookPostAfterLogin = false;
	private LoginDialogListener mFbLoginListener;
	private PostDialogListener mFbPostListener;

	private RelativeLayout mBlogsTransOverlay;
	private RelativeLayout mBlogsDetailsMain;
	
	private LinearLayout mShareButtonsLayout;
	private RelativeLayout mFooter;
	private RelativeLayout mHeader;
	private ImageButton mUpButton;
	private ImageButton mDownButton;
	private WebView mWebView;
	
    private int mVideoWidth;
    private int mImgWidth;
    
    /**
     * Attachment built by the Facebook share click and read again by the login callback when the
     * post is delayed until login finishes.
     */
    private String mFacebookPostAttachment;

    
	private GoogleAdView adView;
	private DoubleClickSpec mAdSpec;
	private List<String> mAdZones;
	
	private int mDisplayWidth;
	/**
	 * Screen density, used to turn pixel widths into density-independent units for the HTML.
	 */
	private float mPixelDensity;
	
	private Stats mStats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStats = Stats.getInstance(getApplication());
        
        // Each of the three intent extras is required; a missing category, a missing or
        // out-of-range article index, or a missing group index calls finish().
        mCategory = (Category)getIntent().getSerializableExtra("com.cyvarix.broadcast.ARTICLE_LIST");
        if(mCategory == null)
        	finish();
        mCurrentPosition = getIntent().getIntExtra("com.cyvarix.broadcast.CHILD_POSITION", -1);
        if(mCurrentPosition == -1 || mCurrentPosition >= mCategory.getArticleList().size())
        	finish();
        mGroupPosition = getIntent().getIntExtra("com.cyvarix.broadcast.GROUP_POSITION", -1);
        if(mGroupPosition == -1)
        	finish();
        DisplayMetrics metrics = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
    	mDisplayWidth = metrics.widthPixels;
    	mPixelDensity = metrics.density;       
    	
        setContentView(R.layout.blog_details);
        
        TextView categoryView = (TextView)this.findViewById(R.id.category);      
        categoryView.setText(mCategory.getCategoryName());  
               
        mFooter = (RelativeLayout)findViewById(R.id.footer);
        mHeader = (RelativeLayout)findViewById(R.id.header);
    	mBlogsDetailsMain = (RelativeLayout)findViewById(R.id.blogs_details_main);
    	mBlogsTransOverlay = (RelativeLayout)findViewById(R.id.blogs_trans_overlay);    
    	// While the overlay is visible it consumes every touch, so the article and header under it
    	// cannot be used until the share panel is closed.
    	mBlogsTransOverlay.setOnTouchListener( new View.OnTouchListener()
        {
        	@Override
        	public boolean onTouch(View v, MotionEvent event)
        	{       	
        		{
        				if(mBlogsTransOverlay.getVisibility() == View.VISIBLE)
        					return true;
        				return false;
        		}         			
        	}
        });
        /*Ad Stuff*/
        adView = (GoogleAdView)findViewById(R.id.blogsadview);
        // The group position selects the ad zone, so it must be a valid index into this list or
        // get() throws.
        mAdZones = Broadcast.mConfiguration.getBlogsAdZones();
        mAdSpec = new DoubleClickSpec(mAdZones.get(mGroupPosition)); 
        adView.showAds(mAdSpec);
        
        // Only onFinishFetchAd does anything: the ad view is made visible once an ad has been
        // fetched.
        AdViewListener ad_view_listener = new AdViewListener()
        {
            public void onFinishFetchAd()
            {
                adView.setVisibility(View.VISIBLE);
            }

            public void onStartFetchAd()
            {

            }

            public void onClickAd()
            {

            }

        };
        adView.setAdViewListener(ad_view_listener);

        mWebView = (WebView)findViewById(R.id.body);
        WebSettings webSettings = mWebView.getSettings();    	
        webSettings.setJavaScriptEnabled(true);
    	// Zero is passed to Utils.getHtml as the video width on every render.
    	mVideoWidth = 0;
    	
        // Ninety percent of the screen width in density-independent units; for example a
        // 480-pixel-wide screen at density 1.5 gives 480 / 100 * 90 = 432, then 432 / 1.5 = 288.
        mImgWidth = (int) (mDisplayWidth / 100.0 * 90.0 / mPixelDensity);
      
        setDetailsView();
        
        mUpButton = (ImageButton)findViewById(R.id.up_button);
        mDownButton = (ImageButton)findViewById(R.id.down_button);
        updateUpDownButtonStates();
        
        mUpButton.setOnClickListener( new OnClickListener() {
        	// Navigation is ignored while the share panel is open, and the first article has
        	// nothing above it.
        	public void onClick(View v) {
        		if(mShareButtonsLayout.getVisibility() != View.VISIBLE)
        			if(mCurrentPosition != 0) {   
        				mCurrentPosition -= 1;
        				setDetailsView();
            			updateUpDownButtonStates();
        			}
        	}
        });
        
        mDownButton.setOnClickListener( new OnClickListener() {
        	// Ignored while the share panel is open; moves on only if a later article exists, then
        	// re-renders and refreshes both arrow states.
        	public void onClick(View v) {
        		if(mShareButtonsLayout.getVisibility() != View.VISIBLE)
        			if(mCurrentPosition < mCategory.getArticleList().size() - 1) {
        				mCurrentPosition += 1;
        				setDetailsView();
        				updateUpDownButtonStates();
        			}
        	}
        });
        
        ImageButton share = (ImageButton)findViewById(R.id.share_button);
        share.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		// Opening the panel shows it, slides it in, blocks clicks on the article and
        		// header, and shows the touch-eating overlay; every share and cancel handler
        		// undoes these steps.
        		if(mShareButtonsLayout.getVisibility() != View.VISIBLE) {
        			mShareButtonsLayout.setVisibility(View.VISIBLE);
        			runInAnimationOn(BlogDetailsActivity.this, mShareButtonsLayout);
        			mWebView.setClickable(false);

        			// no header taps while animating
        			mHeader.setClickable(false);
        			
        			mBlogsTransOverlay.setVisibility(View.VISIBLE);
        		}
        	}
        });
    
        // The listeners above refer to this field but only run after onCreate returns, by which
        // point it has been assigned and hidden.
        mShareButtonsLayout = (LinearLayout)findViewById(R.id.share_buttons_layout);
        mShareButtonsLayout.setVisibility(View.GONE);
        ImageButton facebook = (ImageButton)findViewById(R.id.facebook);
        ImageButton twitter = (ImageButton)findViewById(R.id.twitter);
        ImageButton email = (ImageButton)findViewById(R.id.email);
        ImageButton cancel = (ImageButton)findViewById(R.id.cancel);
        facebook.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		
        		// record stats for facebook share
        		mStats.recordPageView(PageName.StatsPageViewShareFacebook);
        		
        		// Every share and cancel handler first closes the panel and restores clickability
        		// before acting.
        		runOutAnimationOn(BlogDetailsActivity.this, mShareButtonsLayout);
        		mShareButtonsLayout.setVisibility(View.GONE);
        		mFooter.setClickable(true);
        		mWebView.setClickable(true);
        		
        		mHeader.setClickable(true);
        		
        		mBlogsTransOverlay.setVisibility(View.GONE);
        		String viewLink;
	        	String viewTitle;

	        	BlogArticle article = (BlogArticle)mCategory.getArticleList().get(mCurrentPosition);

                viewTitle = article.getMobileHeadline();
                viewLink = article.getLink();
                // Stored in a field rather than a local because the post may happen later, from
                // LoginDialogListener.
                mFacebookPostAttachment = FacebookHelper.getPostAttachment(viewTitle, viewLink);
                FacebookHelper mFacebookHelper = FacebookHelper.getInstance(BlogDetailsActivity.this);
                // Without a valid session, the post is deferred: the flag is set and login runs,
                // and LoginDialogListener.onComplete posts once login succeeds.
                if(!mFacebookHelper.isSessionValid()) {
	                mFacebookPostAfterLogin = true;
	        		mFacebookHelper.facebook_login(mFbLoginListener);
                }
                else {
                	mFacebookHelper.facebook_post(mFbPostListener, mFacebookPostAttachment);
                }
        	}
        });
        twitter.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		// Record stats for twitter share
        		mStats.recordPageView(PageName.StatsPageViewShareTwitter);
        		
        		runOutAnimationOn(BlogDetailsActivity.this, mShareButtonsLayout);
        		mShareButtonsLayout.setVisibility(View.GONE);        		
        		mFooter.setClickable(true);
        		mWebView.setClickable(true);
        		
        		mHeader.setClickable(true);
        		
        		mBlogsTransOverlay.setVisibility(View.GONE);
	        	String title;
	        	String link;
	        	
	        	BlogArticle article = (BlogArticle)mCategory.getArticleList().get(mCurrentPosition);

                title = article.getMobileHeadline();
                link = article.getLink();
                // The login/logout flag is false, so the Twitter screen gets the headline and link
                // to tweet; it starts with request code 1.
                Intent i = new Intent(BlogDetailsActivity.this, TwitterActivity.class);
                i.putExtra("TWITTER_LOGIN_LOGOUT_REQUEST", false);
                i.putExtra("TWEET_TITLE", title);
                i.putExtra("TWEET_LINK", link);
                startActivityForResult(i, 1);
        	}
        });
        email.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		
        		// record stats for email share
        		mStats.recordPageView(PageName.StatsPageViewShareEmail);
        		
        		runOutAnimationOn(BlogDetailsActivity.this, mShareButtonsLayout);
        		mShareButtonsLayout.setVisibility(View.GONE);
        		mFooter.setClickable(true);
        		mWebView.setClickable(true);
        		
        		mHeader.setClickable(true);
        		
        		mBlogsTransOverlay.setVisibility(View.GONE);
        		String url;
        		
        		BlogArticle article = (BlogArticle)mCategory.getArticleList().get(mCurrentPosition);
        		
        		url = article.getLink();
        		
        		// The link is wrapped in an anchor and converted with Html.fromHtml so the message
        		// text carries a clickable headline.
        		String body = "<html>" + "<a href=\"" +
                url + "\">" + article.getMobileHeadline() + "</a></html>";

        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("text/html");
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
                		article.getMobileHeadline());
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(body));
                startActivity(Intent.createChooser(emailIntent, "Email:"));
        	}
        });
        cancel.setOnClickListener( new OnClickListener() {
        	public void onClick(View v) {
        		runOutAnimationOn(BlogDetailsActivity.this, mShareButtonsLayout);
        		mShareButtonsLayout.setVisibility(View.GONE);
        		mFooter.setClickable(true);
        		mWebView.setClickable(true);
        		
        		mHeader.setClickable(true);
        		
        		mBlogsTransOverlay.setVisibility(View.GONE);
        	}
        });
		// Created last, but no share click can arrive before onCreate returns, so the Facebook
		// handler always sees them set.
		mFbLoginListener = new LoginDialogListener();
		mFbPostListener = new PostDialogListener();
    }
	
    /**
     * The WebView is paused and resumed alongside the activity through callHiddenWebViewMethod.
     */
    @Override
	protected void onPause() {
		callHiddenWebViewMethod("onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		callHiddenWebViewMethod("onResume");
		super.onResume();
	}
	
    /**
     * Looks up a public no-argument WebView method by name through reflection and invokes it on
     * mWebView. Lookup, access and invocation failures are only printed, so onPause and onResume
     * carry on either way; nothing happens before the WebView is assigned.
     */
    private void callHiddenWebViewMethod(String name)
    {
        if (mWebView != null)
        {
            try
            {
                Method method = WebView.class.getMethod(name);
                method.invoke(mWebView);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }
	/**
	 * Starts the slide-in animation on the view and returns it; the view's visibility is left to
	 * the caller.
	 */
	public static Animation runInAnimationOn(Activity ctx, View target){
    	Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.push_up_in);
    	target.startAnimation(animation); 
    	return animation;    	
    }
    /**
     * Starts the slide-out animation; callers set the view to GONE right after starting it.
     */
    public static Animation runOutAnimationOn(Activity ctx, View target){
    	Animation animation = AnimationUtils.loadAnimation(ctx, R.anim.push_up_out);
    	target.startAnimation(animation); 
    	return animation;   	
    }    
    
    /**
     * Up is enabled only when not at the first article, down only when not at the last, and both
     * only when the list has more than one article. For example, with three articles at index 2 up
     * is enabled and down disabled; with one article at index 0 both are disabled.
     */
    public void updateUpDownButtonStates() {
    	if(mCurrentPosition == 0) {
    		mUpButton.setClickable(false);
    		mUpButton.setImageResource(R.drawable.up_arrow_button_disabled);
    	}
    	else {
    		if(mCategory.getArticleList().size() > 1) {
    			mUpButton.setClickable(true);
    			mUpButton.setImageResource(R.drawable.up_button_selector);
    		}
    		else {
    			mUpButton.setClickable(false);
    			mUpButton.setImageResource(R.drawable.up_arrow_button_disabled);
    		}
    	}
    	if(mCurrentPosition >= mCategory.getArticleList().size() - 1) {
    		mDownButton.setClickable(false);
    		mDownButton.setImageResource(R.drawable.down_arrow_button_disabled);
    	}
    	else {
    		if(mCategory.getArticleList().size() > 1) {
    			mDownButton.setClickable(true);
    			mDownButton.setImageResource(R.drawable.down_button_selector);
    		}  
    		else {
    			mDownButton.setClickable(false);
    			mDownButton.setImageResource(R.drawable.down_arrow_button_disabled);
    		}  
    	}    	
    }
    
	/**
	 * Renders the article at mCurrentPosition: it hides and rewinds the scroll view, records an
	 * article view, builds an HTML fragment, wraps it through Utils.getHtml, loads it, shows the
	 * scroll view again and requests a fresh ad.
	 */
	private void setDetailsView() {
		 ScrollView scrollView = (ScrollView)findViewById(R.id.ScrollView01);
		 // Hidden while the new article loads and scrolled to the top so each article starts at
		 // its beginning.
		 scrollView.setVisibility(View.GONE);
		 scrollView.fullScroll(ScrollView.FOCUS_UP);
         String imageUrl = null;

         BlogArticle article = (BlogArticle)mCategory.getArticleList().get(mCurrentPosition);

         mStats.recordArticleView("Blogs", 
         		mCategory.getCategoryName(), 
         		article.getMobileHeadline());
         
         
         imageUrl = article.getAlternateThumbnail();		
         
         // clear the previous article
         mWebView.clearView();
         
         // Each section is appended only when its value is non-null: image, headline, creator,
         // timestamp, then the trimmed body at the user's font size setting.
         String body = "";
         
         if(imageUrl != null)
         	body += "<img src=\"" + imageUrl + "\">" + "<br>";
         
         if(article.getMobileHeadline() != null) {
         	body += "<h3>" + article.getMobileHeadline() + "</h3>";
         }
         if(article.getBlogCreator() != null) {
         	body += "<b><font size=2>" + article.getBlogCreator() + "</font>" + "</b>" +
         	 "<br><br>";
         }
         if(article.getTimeStampForDetailView() != null) {
         	body += "<font size=1>" + article.getTimeStampForDetailView() + "</font>" + "<br><br>";
         }
         if(article.getBody() != null) {
         	body += "<font size=" + Globals.Settings.fontSize + ">" + 
         	 article.getBody().trim() + "</font>";
         }
             
         // Utils.getHtml receives the fragment plus the video and image widths and returns the
         // full page loaded below.
         String html = Utils.getHtml(mVideoWidth, mImgWidth, body);
         mWebView.loadDataWithBaseURL("http://fake.fake", html, "text/html", "utf-8", null);
         scrollView.setVisibility(View.VISIBLE);
         adView.showAds(mAdSpec);	
	}
	/*
	 * Code for FB SDK login.
	 *	
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Posts only when this login was started by a share click; the flag is reset first so a
		 * later plain login does not post again.
		 */
		public void onComplete(Bundle values) {
			if(mFacebookPostAfterLogin) {
				mFacebookPostAfterLogin = false; // reset this!
				FacebookHelper mFacebookHelper = FacebookHelper.getInstance(BlogDetailsActivity.this);
				mFacebookHelper.facebook_post(mFbPostListener, mFacebookPostAttachment);
			}
		}

		/**
		 * Facebook errors, dialog errors and cancels are all reported through
		 * SessionEvents.onLoginError.
		 */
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
	 * Message 0 shows a success toast and 1 a failure toast; other values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(BlogDetailsActivity.this, "Facebook post successful", Toast.LENGTH_SHORT).show();
				break;
			case 1: 
				Toast.makeText(BlogDetailsActivity.this, "Facebook post failed", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A result counts as a successful post only when the dialog returns a post_id; anything else,
	 * including errors, sends message 1.
	 */
	public class PostDialogListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			final String postId = values.getString("post_id");
			if (postId != null) {
				mHandler.sendEmptyMessage(0);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onError(DialogError error) {
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void onFacebookError(FacebookError error) {
			mHandler.sendEmptyMessage(1);
		}
	}
}
