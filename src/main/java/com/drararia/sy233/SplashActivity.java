/*
 * Runs the launch screen: onCreate asks for phone-state and storage permissions, and the allowed
 * callback either shows a privacy-consent dialog or goes straight to onDragStart. onDragStart
 * records the device id, may close early inside an existing task, opens the guide on first run or
 * after a version change, and otherwise shows a cached splash ad. The ad ends in HomeActivity
 * through the countdown, the skip text, a failed load or a two-second timeout, while tapping the
 * ad passes a game id on. Consent, guide and version flags share the private "config" preferences,
 * and ad state lives in PublicCache.
 */
package com.drararia.sy233;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.app.CustomApplication;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.SplashADModel;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.DeviceIdUtils;

import app.account.AccountManager;
import app.imageload.ImageLoader;

import request.LoadOptions;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import analytics.ReportManager;

/**
 * 功能描述:  闪屏页
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private ImageView adImage;
    private TextView skipText;
    private SplashADModel splashAd;
    private boolean adLoaded;
    public FrameLayout tipDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        setContentView(R.layout.activity_splash);
        adImage = (ImageView) findViewById(R.id.iv_ad_img);
        skipText = (TextView) findViewById(R.id.tv_skip);
        tipDialog = (FrameLayout) findViewById(R.id.fl_tip_dialog);
        findViewById(R.id.bt_ok).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
        // The order of this array matters, because required[] below is indexed in the same order.
        PermissionRequest pr = askPermissions(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, SplashActivity.this);
        // Index 0 is READ_PHONE_STATE, so only that permission is marked not required, while both
        // storage permissions keep their flag.
        pr.required[0] = false;
        requestPermission(pr);
    }

    /**
     * Returns true when the dialog has been scheduled, so the caller must not continue on its own.
     * Consent counts only when acceptPrivacy is true and privacyVersion equals 1. For example, an
     * accepted flag stored with version 0 still brings the dialog back.
     */
    private boolean showPrivacyIfNeeded(final Context context) {
        SharedPreferences sp = this.getSharedPreferences("config", Context.MODE_PRIVATE);
        int privacyVersion = sp.getInt("privacyVersion", 0);
        if (!sp.getBoolean("acceptPrivacy", false) || privacyVersion != 1) {
            // The dialog is posted 100 ms later through CallbackManager rather than shown inside
            // the permission callback.
            CallbackManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog(context);
                }
            }, 100);
            return true;
        }
        return false;
    }

    /**
     * Builds a text with clickable link spans that open H5 pages at positions 273 and 274. In the
     * dialog, a which value of 0 counts as agreement and any other value as refusal.
     */
    private void showPrivacyDialog(final Context context) {
        ClickableSpan spanUserProvision = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openH5Page(context, 273);
            }
        };
        ClickableSpan spanUserYinSi = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openH5Page(context, 274);
            }
        };

        SpannableStringBuilder string = new SpannableStringBuilder();
        appendSpan(string, "《用户协议》", spanUserProvision, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers the last 6 characters, which is exactly the six-character link text
        // appended just before, so only the link is colored.
        applySpanBeforeEnd(string, 6, new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.append("");
        appendSpan(string, "", spanUserYinSi, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        applySpanBeforeEnd(string, 6, new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.append("请您在使用之前仔细阅读并了解。若您同意上述用户协议和隐私政策，请点击“同意”并开始使用我们的产品服务，我们必会竭尽全力保护您的隐私和信息安全。");
        DialogUtils.createDialog(this, "", string, "", "", false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences privacyConfig = getSharedPreferences("config", Context.MODE_PRIVATE);
                        if (which == 0) {
                            // Writing version 1 matches the check in showPrivacyIfNeeded, so the
                            // dialog stays hidden on later launches. initAfterPrivacy and
                            // onDragStart run only after consent is stored.
                            privacyConfig.edit().putBoolean("acceptPrivacy", true).putInt("privacyVersion", 1).commit();
                            ((CustomApplication) getApplication()).initAfterPrivacy();
                            onDragStart();
                        } else {
                            // Refusal stores false and closes the splash, so the dialog appears
                            // again on the next launch.
                            privacyConfig.edit().putBoolean("acceptPrivacy", false).commit();
                            finish();
                        }
                    }
                }).show();
    }

    /**
     * The int is passed as the "urlPosition" extra, not as an address.
     */
    private void openH5Page(Context context, int url){
        Intent intent = new Intent(context, ShowH5Activity.class);
        intent.putExtra("urlPosition", url);
        intent.putExtra("activityName", "");
        startActivity(intent);
    }

    /**
     * The start is taken before appending, so the span covers exactly the new text. For example,
     * at length 10 a six-character text gets the span 10 to 16. The same builder is returned for
     * chaining.
     */
    public SpannableStringBuilder appendSpan(SpannableStringBuilder builder, CharSequence text, Object what, int flags) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(what, start, builder.length(), flags);
        return builder;
    }

    /**
     * The span covers the last beforeEnd characters. beforeEnd must not exceed the current length,
     * otherwise the start is negative and setSpan throws.
     */
    public SpannableStringBuilder applySpanBeforeEnd(SpannableStringBuilder builder, int beforeEnd, Object what, int flags) {
        builder.setSpan(what, builder.length() - beforeEnd, builder.length(), flags);
        return builder;
    }

    /**
     * Tagged with the callback id "onAllow". It runs the privacy check and continues to
     * onDragStart only when no dialog was scheduled.
     */
    @CallbackMethad(id = "onAllow")
    public void onPermissionAllowed(Object... obj) {
        if (!showPrivacyIfNeeded(this)) onDragStart();
    }

    /**
     * Tagged with the callback id "onNeedReject". The splash simply closes.
     */
    @CallbackMethad(id = "onNeedReject")
    public void onPermissionRejected(Object... obj) {
        finish();
    }


    private void onDragStart() {
        //使用自定义类统一管理应用内信息
        String uuid_config = (String) PublicCache.getInstance().getOrDefault("HeaderUUID", "");
        String uuid_new = DeviceIdUtils.getDeviceId(this);
        PublicCache.getInstance().put("HeaderUUID", uuid_new);
        ReportManager.getInstance(this).registerDevice(uuid_config.equals(uuid_new));
        // When this activity is not the root of its task and was started by the launcher's main
        // intent, it closes at once and nothing below runs.
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            if (mainIntent != null) {
                String action = mainIntent.getAction();
                if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }

        // autoLogin runs with no callback, so its result is not awaited here.
        if (isStateShown()) {
            AccountManager.getInstance(this).autoLogin((AccountManager.LoginCallback) null);
        }

        ReportManager.getInstance(this).setExitAfterUpload(false);

        setSlideBackEnabled(false);
        try {
            SharedPreferences guide = getSharedPreferences("config", Context.MODE_PRIVATE);
            String config_version = guide.getString("version", "");
            String nowVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // The guide opens when the "show" flag was never set, or when the installed
            // versionName is non-empty and differs from the stored one. The flags are written
            // after the guide starts, and HomeFirstData is dropped from the cache first.
            if (!guide.getBoolean("show", false) || (!nowVersion.equals("") && !nowVersion.equals(config_version))) {
                PublicCache.getInstance().remove("HomeFirstData");
                startActivity(new Intent(this, GuideActivity.class));
                guide.edit().putBoolean("show", true).putString("version", nowVersion).commit();
                finish();
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        splashAd = (SplashADModel) PublicCache.getInstance().get("SplashAD");
        // A cached ad whose timeMillis gives a non-zero DateUtils.dayOffset resets ADCount to 0.
        if (splashAd != null && DateUtils.dayOffset(splashAd.timeMillis) != 0) {
            PublicCache.getInstance().put("ADCount", 0);
        }
        Integer adCount = (Integer) PublicCache.getInstance().get("ADCount");
        adCount = adCount == null ? 0 : adCount;
        //广告计数超过10后当天不再展示闪屏广告
        if (splashAd == null || adCount > 10) {
            skipText.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);
            onDragEnd();
            finish();
            return;
        }
        // The count is raised before loading. Counts 0 through 10 let the ad show, and the
        // eleventh display stores 11, which makes the check above skip the ad afterwards.
        adCount++;
        PublicCache.getInstance().put("ADCount", adCount);
        ImageLoader.with(this)
                .asDrawable()
                .apply(LoadOptions.create())
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .load(splashAd.adPicPath)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        // Setting adLoaded stops the two-second fallback from opening HomeActivity
                        // a second time.
                        adLoaded = true;
                        skipText.setVisibility(View.VISIBLE);
                        adImage.setVisibility(View.VISIBLE);
                        skipText.setOnClickListener(SplashActivity.this);
                        adImage.setOnClickListener(SplashActivity.this);
                        //避免缺失展示时长
                        if (splashAd.adTimes <= 0) splashAd.adTimes = 3;
                        adImage.setImageDrawable(resource);
                        skipText.setText(splashAd.adTimes + "");
                        // For example, a missing adTimes of 0 becomes 3, the skip text shows "3",
                        // and the timer runs 3000 ms.
                        startCountDown(splashAd.adTimes * 1000);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        adLoaded = true;
                        onDragEnd();
                        finish();
                    }
                });
        // If neither image callback has set adLoaded within 2000 ms, the splash goes to
        // HomeActivity without the ad.
        findViewById(android.R.id.content).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!adLoaded) {
                    onDragEnd();
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    public String getPageTitle() {
        return "";
    }


    /**
     * Only starts HomeActivity, so every caller finishes the splash itself.
     */
    private void onDragEnd() {
        startActivity(new Intent(this, HomeActivity.class));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the user from leaving the splash before it moves on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The ad and skip listeners are attached only in onResourceReady, just before
            // startCountDown, so countDownTimer is set whenever these two cases run.
            case R.id.iv_ad_img:
                if (splashAd != null) {
                    countDownTimer.cancel();
                    GameInfo info = new GameInfo();
                    info.gameId = splashAd.gameId;
                    // The chosen game is handed over through PublicCache under "DetailGameInfo",
                    // and the quickJump extra of 1 marks this path for HomeActivity.
                    PublicCache.getInstance().put("DetailGameInfo", info);
                    Intent intent = new Intent(this, HomeActivity.class);
                    intent.putExtra("quickJump", 1);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_skip:
                countDownTimer.cancel();
                onDragEnd();
                finish();
                break;
            case R.id.bt_ok:
                openAppSettings();
                tipDialog.setVisibility(View.GONE);
                finish();
                break;
            case R.id.bt_cancel:
                tipDialog.setVisibility(View.GONE);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
    }

    private AdCountDownTimer countDownTimer;

    /**
     * The timer is created once with the first duration and then only restarted, so a later call
     * with a different time keeps the first length.
     */
    private void startCountDown(long time) {
        if (countDownTimer == null) {
            countDownTimer = new AdCountDownTimer(time, 1000);
        }
        countDownTimer.start();
    }


    public class AdCountDownTimer extends CountDownTimer {

        public AdCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division gives whole seconds. For example, 2400 ms left shows "2".
            long time = millisUntilFinished / 1000;
            skipText.setText(time + "");
        }

        @Override
        public void onFinish() {
            // Reaching the end behaves like the skip path, except that no cancel is needed.
            skipText.setText("");
            onDragEnd();
            finish();
        }
    }
}
