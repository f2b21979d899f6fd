/*
 * Shows a list of promoted keyboard apps, plus an optional single featured app, and keeps an ad
 * banner at the bottom. onCreate wires the views and starts DownloadCrossPromotionApps, which
 * parses the promotion data off the main thread. Its onPostExecute then fills the featured-app
 * panel and the list from the parser's fields, or shows the empty-list text on failure. The
 * checkLoading flag, which the task sets and clears, blocks the back button until loading ends.
 * The activity registers itself as the ad manager's listener, so banner and interstitial callbacks
 * come back here and can rebuild the banner or close the screen.
 */
package com.lantavel.template.db.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.lantavel.template.db.promotion.LatestAppListAdapter;
import com.lantavel.template.db.promotion.LatestAppsParser;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

public class MoreKeyboards extends Activity implements WebelinxAdManager.AdManagerListener {

    LatestAppListAdapter appAdapter;
    ListView keyboarListView;
    TextView emtyListView;
    LatestAppsParser appParser;
    RelativeLayout BannerHolder;
    /**
     * Event name/value pairs recorded when the user opens the featured app or a list entry.
     */
    Map<String, String> flurryParams;
    /**
     * Text of the last exception caught while parsing or binding the list; it is logged only when
     * the task reports failure.
     */
    String errorMessage = "";
    DisplayImageOptions options;

    // promo app stuff
    RelativeLayout oneAppLayout;
    View oneAppView;
    ImageView onePromoGraphicImage,backButton;
    TextView oneAppTitle;
    LinearLayout oneButton;

    /**
     * True while the promotion task runs, from onPreExecute until the end of onPostExecute;
     * onBackPressed ignores back presses while it is set.
     */
    boolean checkLoading = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_keyboards);
        // Creates the ad manager singleton only if none exists yet, so any instance and listener
        // set up earlier are kept.
        if(WebelinxAdManager.getInstance() == null)
            new WebelinxAdManager(getApplicationContext());

        if(WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().setAdManagerListener(this);

        BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);

        keyboarListView = (ListView) findViewById(R.id.keyboard_list_view);
        emtyListView = (TextView) findViewById(R.id.emptyListText);
        flurryParams = new HashMap<String, String>();

        backButton = (ImageView) findViewById(R.id.more_apps_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        oneAppLayout = (RelativeLayout) findViewById(R.id.promo_app);
        // The featured-app panel stays hidden until onPostExecute confirms that the parser found a
        // featured app.
        oneAppLayout.setVisibility(View.GONE);
        oneAppView = findViewById(R.id.one_app_promo_layer);
        onePromoGraphicImage = (ImageView) oneAppView.findViewById(R.id.one_app_promo_feature);
        oneAppTitle = (TextView) oneAppView.findViewById(R.id.one_app_title);
        oneButton = (LinearLayout) oneAppView.findViewById(R.id.one_app_button);

        // The parse starts before the banner is added; the two do not depend on each other.
        new DownloadCrossPromotionApps().execute();

        initBannerAM();
    }

    /**
     * Adds the ad manager's banner view to the holder once, at creation. When no manager exists,
     * it looks the holder up again and clears it, and the inner check leaves it empty.
     */
    private void initBannerAM() {
        if(BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else{
                BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
                BannerHolder.removeAllViews();
                if(WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }


    @Override
    public void onInterstitialLoaded(String requestingView) {

    }

    @Override
    public void onInterstitialClose(String requestingView) {
        // The interstitial is shown from onBackPressed, so closing it completes that back
        // navigation.
        finish();
    }

    @Override
    public void onInterstitialShow(String requestingView) {

    }

    @Override
    public void onBannerClicked() {
        // The old AdView is destroyed before it is removed, and a fresh banner takes its place.
        // The cast assumes the holder's first child is the AdView added by initBannerAM.
        if(BannerHolder.getChildCount()> 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null)
            BannerHolder.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBannerFailedToLoad() {
        if(BannerHolder != null)
            BannerHolder.setVisibility(View.GONE);
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nad) {

    }

    @Override
    public void onNativeClicked() {

    }

    public void onBackPressed() {
        // Finishes directly only when loading is done, a manager exists, and showAd returns false.
        // When showAd returns true, onInterstitialClose finishes the activity later instead.
        if(!checkLoading && WebelinxAdManager.getInstance() != null &&!WebelinxAdManager.getInstance().showAd(this.getString(R.string.CustomizeKbBack)))
            finish();

    }

    /**
     * Runs the parse in doInBackground and returns 1 on success or -1 on any exception.
     * onPostExecute reads the parser's public fields on the UI thread to build the screen.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {

        View loadingView;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            emtyListView.setVisibility(View.GONE);
            // Starts with the list visible and the empty text hidden; only a failed result swaps
            // them.
            keyboarListView.setVisibility(View.VISIBLE);

            loadingView = findViewById(R.id.loadingPromo);

            // Blocks back navigation until onPostExecute finishes.
            checkLoading = true;
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // A new parser is created on each run and assigned to the shared field, because the
            // click listeners set up later read from it.
            appParser = new LatestAppsParser(getApplicationContext(), 0);
            try {
                Log.v("XML_TEST", "usao u try parse u klasi");
                appParser.parseXML(getApplicationContext());
            } catch (Exception e) {
                // Prefers the exception's message. If there is none, the exception's type name is
                // used instead, for example "NullPointerException".
                if (e.getMessage() != null)
                    errorMessage = e.getMessage();
                else if (e instanceof NullPointerException)
                    errorMessage = "NullPointerException";
                else if (e instanceof IOException)
                    errorMessage = "IOException";
                else if (e instanceof MalformedURLException)
                    errorMessage = "MalformedURLException";
                else
                    errorMessage = "Exception";
                // -1 sends onPostExecute into the failure branch that shows the empty-list text.
                return -1;
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == 1) {

                // load and display promo graphic for promo app
                if (appParser != null && appParser.oneAppExists == 1) {

                    try {
                        // The image loader is configured here with a 1 MB memory cache (1 * 1024 *
                        // 1024 = 1,048,576 bytes) and hash-code names for disk-cached files.
                        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(MoreKeyboards.this)
                                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()).build();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.init(config);
                        // The loading drawable is used for all three states: while loading, for an
                        // empty URI and on failure.
                        options = new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.loading)
                                .showImageForEmptyUri(R.drawable.loading)
                                .showImageOnFail(R.drawable.loading)
                                .cacheInMemory(true).build();
                        ImageLoader.getInstance().displayImage(appParser.onePromoGraphic, onePromoGraphicImage, options);
                        oneAppTitle.setText(appParser.oneTitle);
                        oneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the featured app's market link with ACTION_VIEW. If no
                                // activity can handle it, a toast is shown instead of crashing.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(appParser.oneMarketLink));
                                flurryParams.put("one_app_promo", "link_opened");
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException ane) {
                                    Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // Reached only if every step above succeeded; any exception falls to the
                        // catch, which keeps the panel hidden.
                        oneAppLayout.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        // hide promo app - exception occurred
                        oneAppLayout.setVisibility(View.GONE);
                    }
                } else {
                    // hide promo app - no app exists
                    oneAppLayout.setVisibility(View.GONE);
                }

                if (appParser != null && appParser.appTitles != null) {
                    try {
                        // The adapter receives three parallel lists, so row pos matches index pos
                        // in titles, icon links and market links.
                        appAdapter = new LatestAppListAdapter(getApplicationContext(), appParser.appTitles, appParser.appIconLinks, appParser.appMarketLinks);
                        keyboarListView.setAdapter(appAdapter);
                        // The click listener is attached only when the icon-link list is
                        // non-empty; otherwise rows show but do nothing when tapped.
                        if (keyboarListView != null && appParser != null &&
                                appParser.appMarketLinks != null && appParser.appTitles != null &&
                                appParser.appIconLinks.size() > 0) {

                            keyboarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                                    // Rows with a null market link ignore taps. Otherwise the
                                    // title is recorded and the link is opened in the same way as
                                    // the featured app.
                                    if (appParser.appMarketLinks.get(pos) != null) {
                                        flurryParams.put("open_keyboard", appParser.appTitles.get(pos));

                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(appParser.appMarketLinks.get(pos)));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException ane) {
                                            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // A failure while binding the list is recorded in errorMessage only; the
                        // list area keeps its current state.
                        if (e.getMessage() != null)
                            errorMessage = e.getMessage();
                        else if (e instanceof NullPointerException)
                            errorMessage = "NullPointerException";
                        else if (e instanceof IOException)
                            errorMessage = "IOException";
                        else if (e instanceof MalformedURLException)
                            errorMessage = "MalformedURLException";
                        else
                            errorMessage = "Exception";
                    }
                } else
                    Log.e("XML_TEST", "Titles list null");
            } else {
                Log.e("XML_TEST", "res je -1");
                Log.e("XML_TEST", errorMessage);
                // On failure the empty text replaces the list, which onPreExecute had made
                // visible.
                emtyListView.setVisibility(View.VISIBLE);
                keyboarListView.setVisibility(View.GONE);
            }

            // Runs on both outcomes, so the loading indicator always disappears and back
            // navigation is allowed again.
            loadingView.setVisibility(View.GONE);
            checkLoading = false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad manager's inApp flag is true only while this activity is between onResume and
        // onPause.
        WebelinxAdManager.inApp = true;

        // Only when the holder reference is null is it looked up again and a new banner attached;
        // the usual path relies on the banner added in onCreate.
        if(BannerHolder == null) {
            BannerHolder = (RelativeLayout) findViewById(R.id.adsdkContent);
            BannerHolder.removeAllViews();

            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner's AdView is destroyed together with the activity; the cast assumes the first
        // child is that AdView.
        if(BannerHolder.getChildCount()> 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();
    }

}
