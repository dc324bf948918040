/*
 * Shows one stored article as HTML and lets the user swipe to the next older or newer one. Three
 * WebViews in a ViewFlipper form a ring: currentWebView is the slot showing currentId, and the
 * slots before and after it (wrapping 0 and 2) are preloaded with the older and newer articles
 * found through DataHelper, where an id of 0 or less means there is none. go_forward and go_back
 * turn the ring one step, update currentId and the hasOlderPost/hasNewerPost flags, preload the
 * slot beyond the new one, and mark the new article read. Each article is rendered by filling the
 * asset template html/article.html through String.format, and swipes are detected both by the
 * activity's GestureDetector and by each MyWebView's own timing check.
 */
package com.pelmevan.FeedMasterLibrary.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.pelmevan.FeedMasterLibrary.Data.DataHelper;
import com.pelmevan.FeedMasterLibrary.Data.FeedMasterAPI;
import com.pelmevan.FeedMasterLibrary.MyActivity;
import com.pelmevan.FeedMasterLibrary.MyAdMob;
import com.pelmevan.FeedMasterLibrary.R;
import com.pelmevan.FeedMasterLibrary.RSS.Article;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ShowDescription extends MyActivity {

    DataHelper dh;

    private ViewFlipper viewFlipper;

    /**
     * Gate go_forward and go_back; each is true only while a neighbouring article in that
     * direction has been preloaded.
     */
    private Boolean hasOlderPost = false;
    private Boolean hasNewerPost = false;

    /**
     * Index 0 to 2 into mWebView of the slot showing currentId; starts at slot 0.
     */
    private int currentWebView = 0;

    private int currentId;

    private Animation slideLeftIn;

    private Animation slideLeftOut;

    private Animation slideRightIn;

    private Animation slideRightOut;

    private GestureDetector gestureDetector;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.showdescription);

        dh = DataHelper.getDataHelper(getApplicationContext());

        Intent startingIntent = getIntent();

        if (startingIntent != null) {

            Bundle b = startingIntent
                    .getBundleExtra(Intent.EXTRA_INTENT);
            if (b == null) {
                theStory = "bad bundle?";
            } else {
                // The id that FeedList put into the bundle; the ad keywords, the first story and
                // the neighbour lookups all depend on it.
                currentId = b.getInt("id");
            }
        } else {
            theStory = "Information Not Found."; // Something went terribly wrong here.
        }

        boolean disableAds = FeedMasterAPI.Instans(this).LoadSettings().getBoolean("disableAds", false);

        // Must run after currentId is read, since setupAds looks up that article's keywords.
        if (!disableAds) {
            setupAds();
        }

        // One web view per layout container, so index i of mWebView lives in container i+1.
        mWebView.add(new MyWebView(this));
        mWebView.add(new MyWebView(this));
        mWebView.add(new MyWebView(this));

        LinearLayout view1 = (LinearLayout) findViewById(R.id.webview1);
        LinearLayout view2 = (LinearLayout) findViewById(R.id.webview2);
        LinearLayout view3 = (LinearLayout) findViewById(R.id.webview3);

        view1.addView(mWebView.get(0));
        view2.addView(mWebView.get(1));
        view3.addView(mWebView.get(2));

        SetupWebView(mWebView.get(0));
        SetupWebView(mWebView.get(1));
        SetupWebView(mWebView.get(2));

        SetStory(currentWebView, currentId);

        // Only the shown article is marked read; preloaded neighbours are marked when they are
        // swiped to.
        dh.updateIsReadFromId(currentId, true); //Mark story as read.

        viewFlipper = (ViewFlipper) findViewById(R.id.flipper);

        slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils
                .loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this,
                R.anim.slide_right_out);

        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        // With currentWebView 0, the older article goes into slot 2 and the newer one into slot 1,
        // one step either side in the ring.
        int olderid = GetOlderId(currentId);
        if (olderid > 0) { // Look for an older item than this
            hasOlderPost = true;
            int wv = GetOlderWebViewId(currentWebView);
            SetStory(wv, olderid);
        }

        int newerid = GetNextId(currentId);
        if (newerid > 0) {
            hasNewerPost = true;
            int wv = GetNewerWebViewId(currentWebView);
            SetStory(wv, newerid);
        }

    }

    private void setupAds() {
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adContainer);

        MyAdMob adView = new MyAdMob(this);
        adContainer.addView(adView);

        // Uses the current article's keywords, capped at 200 characters for the ad request.
        String keywords = dh.getKeywordsOfId(currentId);

        if (keywords.length() > 200) {
            keywords = keywords.substring(0, 200);
        }
        AdRequest request = new AdRequest();
        request.addKeyword(keywords);
        request.addTestDevice(AdRequest.TEST_EMULATOR); // Emulator

        adView.loadAd(request);
    }

    private int GetNextId(int _currentId) {
        return dh.GetNextId(_currentId);
    }

    private int GetOlderId(int _currentId) {
        return dh.GetPrevId(_currentId);
    }

    private int GetNewerWebViewId(int _currentWebView) {
        // Steps one slot forward with wrap-around: 0 to 1, 1 to 2, 2 to 0.
        return (_currentWebView == 2) ? 0 : _currentWebView + 1;
    }

    private int GetOlderWebViewId(int _currentWebView) {
        // Steps one slot back with wrap-around: 2 to 1, 1 to 0, 0 to 2.
        return (_currentWebView == 0) ? 2 : _currentWebView - 1;
    }

    private void SetStory(int wvid, int StoryId) {
        // theStory keeps the HTML last rendered into any slot, not necessarily the shown one.
        theStory = GetStory(StoryId);
        // The asset html folder is the base URL, so relative references in the template resolve
        // against bundled assets.
        mWebView.get(wvid).loadDataWithBaseURL("file:///android_asset/html/",
                theStory, "text/html", "utf-8", null);
    }

    private String GetStory(int id) {
        Article story = dh.getPostById(id);
        String direction = getString(R.string.text_direction);

        // getColor returns an ARGB int; dropping the first two hex digits removes alpha, so
        // 0xFF333333 gives "ff333333" and then "333333". This needs an alpha of at least 0x10 so
        // the hex string has all 8 digits.
        final String text_hex_color = Integer.toHexString(getResources().getColor(R.color.text)).substring(2, 8);

        final String css = getString(R.string.article_css);
        final String extra_htmlheader = getString(R.string.article_extra_header);
        String headline = story.getTitle();
        CharSequence datef = DateFormat.format(getString(R.string.app_date_format),
                story.getPubDate());
        String teaser = story.getEncodedContent();
        String readMore = story.getUrl().toString();
        String read_more_text = getString(R.string.read_more);
        String html = "";


        try {
            // If the template cannot be opened, html stays "" and the method returns an empty
            // string.
            InputStream is = getAssets().open("html/article.html");
            html = readTextFile(is);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }

        // The nine values go in this fixed order (direction, color, css, extra header, title,
        // date, content, link, link text), so the template's format specifiers must use the same
        // order.
        return String.format(html, direction, text_hex_color, css,
                extra_htmlheader, headline, datef, teaser, readMore, read_more_text);
    }

    /**
     * Copies the stream 1 KB at a time and decodes the bytes with the platform default charset; on
     * an IOException it returns whatever was read before the failure.
     */
    private String readTextFile(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte buf[] = new byte[1024];
        int len;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {

        }
        return outputStream.toString();
    }

    private void SetupWebView(WebView mWebView) {

        // Transparent so the layout behind each web view shows through the article.
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // Configure the web settings of the webView
        final WebSettings webSettings = mWebView.getSettings();

		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(false); // The feed's HTML runs no scripts
		webSettings.setSupportZoom(false); // disables zoom
		webSettings.setUseWideViewPort(false); // disables wide viewport
		webSettings.setLoadWithOverviewMode(false);

		webSettings.setPluginState(WebSettings.PluginState.OFF);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * Handle when menu item is clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.share) {
            share(currentId);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds a plain-text ACTION_SEND with the title and link put into the share_title and
     * share_message format strings, and lets the user pick the target app from a chooser.
     */
    private void share(int id) {

        Article article = dh.getPostById(id);

        String headline = article.getTitle();
        String openMore = article.getUrl().toString();


        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, String.format(getString(R.string.share_title), headline));
        i.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_message), openMore));

        startActivity(Intent.createChooser(i, "Share"));
    }

    private void go_forward() {
        if (hasNewerPost == true) {
            // The article being left becomes the older neighbour, so going back is possible again.
            hasOlderPost = true;

            viewFlipper.setInAnimation(slideLeftIn);
            viewFlipper.setOutAnimation(slideLeftOut);
            viewFlipper.showNext();

            // currentId is advanced first, because the next lookup searches for the article newer
            // than the new current one.
            currentId = GetNextId(currentId);
            // Example: from slot 1 the current slot becomes 2, and the new newer article loads
            // into slot 0, which held the article two steps back.
            currentWebView = GetNewerWebViewId(currentWebView);

            int newerid = GetNextId(currentId);
            if (newerid > 0) {
                hasNewerPost = true;
                int newerWV = GetNewerWebViewId(currentWebView);
                SetStory(newerWV, newerid);
            } else {
                // At the newest article, hasNewerPost turns false and further forward swipes do
                // nothing.
                hasNewerPost = false;
            }

            dh.updateIsReadFromId(currentId, true);
        }
    }

    private void go_back() {

        if (hasOlderPost == true) {
            // Mirror of go_forward: the article being left becomes the newer neighbour.
            hasNewerPost = true;

            viewFlipper.setInAnimation(slideRightIn);
            viewFlipper.setOutAnimation(slideRightOut);
            viewFlipper.showPrevious();

            currentId = GetOlderId(currentId);
            currentWebView = GetOlderWebViewId(currentWebView);

            int olderid = GetOlderId(currentId);
            if (olderid > 0) { // Look for an older item than this
                hasOlderPost = true;
                // Example: from slot 0 the current slot becomes 2, and the next older article
                // loads into slot 1.
                int olderWV = GetOlderWebViewId(currentWebView);
                SetStory(olderWV, olderid);
            } else {
                hasOlderPost = false;
            }

            dh.updateIsReadFromId(currentId, true);
        }

    }

    /**
     * Accepts a fling only if it stays within 250 px vertically and travels over 120 px
     * horizontally at more than 200 px/s; right-to-left moves to the newer article, left-to-right
     * to the older. Any exception, such as a null start event, is swallowed, and the fling is
     * never reported as consumed.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;

                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    go_forward();
                }
                // left to right swipe
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    go_back();
                }
            } catch (Exception e) {
                // nothing
            }
            return false;
        }
    }

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    View.OnTouchListener gestureListener;
    /**
     * The three ring slots, indexed by currentWebView.
     */
    ArrayList<WebView> mWebView = new ArrayList<WebView>();

    private String theStory;

    MotionEvent evt;

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        // Receives touches that no child view consumed and passes them to the fling detector.
        return gestureDetector.onTouchEvent(evt);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each web view runs its own swipe check, so swipes over the article content switch articles
     * too.
     */
    public class MyWebView extends WebView {


        private boolean hasMoved = false;
        float downXValue;
        long downTime;
        private float lastTouchX;
        private float lastTouchY;

        public MyWebView(Context context) {
            super(context);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // The WebView's own handling runs first, so scrolling and link taps keep working
            // alongside the swipe check.
            boolean handled = super.onTouchEvent(evt);
            if (this.isClickable()) {
                switch (evt.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // record the starting x, y value for comparison later
                        lastTouchX = evt.getX();
                        lastTouchY = evt.getY();
                        downXValue = evt.getX();
                        // record the starting time
                        downTime = evt.getEventTime();

                        hasMoved = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        hasMoved = moved(evt);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // record the x value again
                        float currentX = evt.getX();
                        // record the time difference since pressed
                        long currentTime = evt.getEventTime();
                        // a quick, long enough horizontal swipe switches the article

                        float difference = Math.abs(downXValue - currentX);

                        long time = currentTime - downTime;

                        Log.i("Touch Event:", "Distance: " + difference
                                + "px Time: " + time + "ms");

                        // A swipe counts only if it is under 220 ms and over 100 px horizontally.
                        // Example: down at x=300, up at x=150 after 180 ms gives a difference of
                        // 150, so go_forward runs; the sign of the move picks the direction, so at
                        // most one branch fires.
                        if (downXValue < currentX && time < 220
                                && difference > 100) {
                            go_back();
                        }
                        if (downXValue > currentX && time < 220
                                && difference > 100) {
                            go_forward();
                        }


                        break;
                    }
                    default:
                }
            }
            // Returning true whenever the view is clickable keeps the rest of the gesture's events
            // arriving, so ACTION_UP is seen.
            return handled || this.isClickable();
        }

        private boolean moved(MotionEvent evt) {

            // Once set, the flag stays true until the next ACTION_DOWN; the threshold is more than
            // 10 px on either axis from the down point.
            if (hasMoved || (Math.abs(evt.getX() - lastTouchX) > 10)
                    || (Math.abs(evt.getY() - lastTouchY) > 10)) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public boolean useLogo() {
        return false;
    }

    @Override
    public boolean showHomeUp() {
        return true;
    }

    @Override
    public int getMenu() {
        return R.menu.article_menu;
    }
}
