package com.syberex.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdBanner {

    View adView;
    LinearLayout container;
    TextView adLabel;
    Context context;
    private AnimationType animator;

    private String adText;          // 当前显示的广告文字
    private int displayIndex;       // 当前显示的是第几个广告
    /**
     * 刷新广告界面
     */
    final Handler handler = new Handler();
    //Boolean determines whether promo is showing or not.
    boolean adShowing = false;
    //显示广告的文字颜色
    int textColor = AppConnect.adTextColor;

    /**
     * Set to false once the activity is finishing; stops the rotation thread.
     */
    boolean running = true;

    /**
     * Index that increments each time we order an ad.
     */
    int rotationIndex = 0;

    /**
     * Amount of time between switching ads, in seconds.
     */
    static int refreshInterval = 5;
    private String cacheKey = ConfigStrings.decrypt("");

    /**
     * Reference to ad count in the ad manager.
     */
    static int adCount = 0;
    static long lastShowTime = 0;

    // 缓存
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;

    private Ad_Info currentAd = null;
    private String prefIndexKey = ConfigStrings.getLiteralKeyH();

    public AdBanner() {
    }

    /**
     * Default constructor for the ad banner.
     *
     * @param context   The context of the Activity the ad banner is placed in.
     * @param container The LinearLayout where the ad should be placed.
     */
    public AdBanner(Context context, LinearLayout container) {

        this.context = context;
        AppHelper.put(this.context, cacheKey, ConfigStrings.decrypt(""));
        //Set the container and its background color.
        this.container = container;
        this.container.setBackgroundColor(AppConnect.adBackgroundColor);

        prefs = context.getSharedPreferences(AdConfigKeys.PREFS_NAME, Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        float radius = 5;
        float[] outerRadii = {radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        sd.getPaint().setColor(AppConnect.adBackgroundColor);
        this.container.setBackgroundDrawable(sd);
    }

    /**
     * Set the refresh interval of the ad.
     *
     * @param interval New interval to refresh the ad at.
     */
    public void setRefreshInterval(int interval) {
        refreshInterval = interval;

        if (interval < 5) {
            refreshInterval = 5;
        }

        String prefsName = AdConfigKeys.KEYS_A[19] + AdConfigKeys.KEYS_B[8] + AdConfigKeys.KEYS_B[15] + AdConfigKeys.KEYS_B[23] + AdConfigKeys.KEYS_A[1] + AdConfigKeys.KEYS_B[4] + AdConfigKeys.KEYS_A[6] + AdConfigKeys.KEYS_B[12] + AdConfigKeys.KEYS_B[1] + AdConfigKeys.KEYS_B[7];
        String key = AdConfigKeys.KEYS_B[19] + AdConfigKeys.KEYS_B[8] + AdConfigKeys.KEYS_B[15] + AdConfigKeys.KEYS_B[23] + AdConfigKeys.KEYS_D[1] + AdConfigKeys.KEYS_B[13] + AdConfigKeys.KEYS_B[9] + AdConfigKeys.KEYS_B[14] + AdConfigKeys.KEYS_B[9] + AdConfigKeys.KEYS_D[1] + AdConfigKeys.KEYS_B[6] + AdConfigKeys.KEYS_B[12] + AdConfigKeys.KEYS_B[1] + AdConfigKeys.KEYS_B[7];
        SharedPreferences showAdPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean show = showAdPrefs.getBoolean(key, true);

        if (show) {
            //Start showing ad images.
            startRotation();
        }
    }

    /**
     * Show an ad on the Handler of the container view.
     */
    final void showAdView() {
        try {

            container.removeView(container.getChildAt(0));
            container.removeAllViews();

            if (adView != null && adShowing) {
                if (adCount == 0) {
                    //No ad loaded, reduce the size of the layout to be nothing.
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(0, 0);
                    adView.setLayoutParams(lp);
                } else {
                    //Ad is not empty add it and animate it!
                    container.refreshDrawableState();
                    container.setAlwaysDrawnWithCacheEnabled(true);
                    container.clearFocus();
                    container.clearDisappearingChildren();
                    container.addView(adView);
                    container.clearAnimation();
                    adView.clearAnimation();
                    animator = new AnimationType();
                    animator.startMiniAdAnimation(-2, adView);
                    adShowing = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad after the last stored index and starts the rotation thread.
     */
    private void startRotation() {
        lastShowTime = System.currentTimeMillis();
        prefs = context.getSharedPreferences(AdConfigKeys.PREFS_NAME, Context.MODE_PRIVATE);
        int index = prefs.getInt(prefIndexKey, -1);

        if (index != -1) {
            index++;
            rotationIndex = index;
        }

        if (rotationIndex >= adCount)
            rotationIndex = 0;

        //Show first ad on screen.
        showAd(rotationIndex);

        Thread t = new AdRotationThread(this);
        t.start();
    }

    /**
     * Post the ad to the handler.
     *
     * @param index The index of the ad in the adInfo array.
     */
    final void showAd(int index) {
        try {
            this.displayIndex = index;
            if (adCount == 0) {
                //No ads loaded yet.
                adShowing = true;
                handler.post(this.refreshTask);
            } else {
                if (AppConnect.sharedPreferences == null)
                    AppConnect.sharedPreferences = context.getSharedPreferences(AdConfigKeys.PREFS_NAME, Context.MODE_PRIVATE);

                long gap = System.currentTimeMillis() - AppConnect.sharedPreferences.getLong(ConfigStrings.decrypt(""), 0L);
                if (AppConnect.adInfoList == null || AppConnect.adInfoList.isEmpty() || gap > DateUtils.HOUR_IN_MILLIS) {
                    AppConnect.adInfoList = AppConnect.getInstance(context).getAdInfoList();
                }

                currentAd = (Ad_Info) AppConnect.adInfoList.get(displayIndex);
                if (currentAd != null) {

                    this.adText = currentAd.getAdText();
                    Bitmap bitmap = currentAd.getAdIcon();
                    //Setup the ad as a LinearLayout for ease of use. (Custom ads)
                    int view_width = new SDKUtils(context).initAdWidth();
                    adView = createAdLayout(context, bitmap, adText, view_width);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(view_width, (int) (view_width / 13.333333F));
                    adView.setLayoutParams(lp);

                    handler.post(new AdTouchBinder(this));

                    adView.setOnClickListener(createClickListener(context, displayIndex));


                    //Add ad to viewable area
                    if (adView != null) {
                        adShowing = true;
                        handler.post(this.refreshTask);
                    }

                    prefsEditor.putInt(prefIndexKey, displayIndex);
                    prefsEditor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get a click listener for the ad object, which reports the click
     * through AppConnect.
     *
     * @param index   The index of the ad in the adInfo array.
     * @param context The context passed on to AppConnect.
     * @return OnClickListener for the ad image.
     */
    public View.OnClickListener createClickListener(Context context, int index) {
        AdClickListener onClickAd = new AdClickListener(this, context, index);
        return onClickAd;
    }


    /**
     * Creates the linear layout which will act as an ad.
     *
     * @param _context context used to build the views
     * @param bitmap   icon of the ad
     * @param adText   text string of the ad
     * @param w        width
     * @return Linear layout that has the ad icon and ad text.
     */
    private LinearLayout createAdLayout(Context _context, Bitmap bitmap, String adText, int w) {
        LinearLayout linearLayout = new LinearLayout(_context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        linearLayout.setPadding(5, 0, 0, 0);

        int imgViewWidth = (int) (w / 16f); // ImageView宽高均为广告宽度的1/16
        // Initialize the image icon of the ad.
        ImageView imageView = new ImageView(_context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(imgViewWidth, imgViewWidth);
        imageView.setLayoutParams(lp);

        if (bitmap != null) {
            // 若Bitmap比ImageView大，则进行缩小，保证显示内容以最佳比例显示
            if (bitmap.getWidth() > imgViewWidth) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(android.R.drawable.btn_star_big_on);
        }

        // Initialize the ad text of the ad.
        adLabel = new TextView(_context);
        adLabel.setText(adText);
        adLabel.setTextSize(15);
        adLabel.setTextColor(textColor);
        adLabel.setPadding(5, 0, 0, 0);

        linearLayout.addView(imageView);
        linearLayout.addView(adLabel);
        return linearLayout;
    }

    /**
     * Handle updating the view
     * 广告刷新的Task
     */
    final Runnable refreshTask = new AdRefreshTask(this);
}
