/*
 * Holds and drives the shared page chrome: a toolbar whose parts are shown by a bit mask, a
 * status-bar spacer, and a load layout that switches between a GIF spinner and an error and retry
 * panel. A page or activity first calls bindToolbar and bindLoadingView with its root so the view
 * fields are looked up; the show, state, alpha and badge methods then act on those fields and need
 * the bindings first. Clicks on back, commit, search icon, hint, clear, and retry with an empty
 * tag go to the OnViewClickListener given to the constructor; retry with a tag goes to
 * CallbackManager, and the download button opens DownloadManagerActivity. toolbarFlags and
 * toolbarColor are kept for the later badge and alpha calls.
 */
package com.drararia.sy233.home.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.download.DownloadManagerActivity;

import app.imageload.ImageLoader;
import app.util.DensityUtils;
import app.util.Logger;

/**
 * 页面控件视图
 */
public class PageViewHelper {

    public Context context;


    public RelativeLayout toolbar;
    public View statusBarProxy;
    public RelativeLayout backLayout;
    public ImageView backIcon;
    public ImageView backIcon2;
    public TextView titleText;
    public TextView commitText;
    /**
     * Stored only on the first bindToolbar; setUnreadCount checks its 0x10 bit before showing the
     * badge.
     */
    private int toolbarFlags;// Toolbar样式模式

    public RelativeLayout downloadLayout;
    public TextView downloadCountText;
    public ImageView downloadIcon;
    public ImageView downloadIcon2;
    public ImageView searchIcon;
    public FrameLayout searchBar;
    public LinearLayout hintLayout;
    public TextView searchHintText;
    public EditText searchEdit;
    public LinearLayout searchContainer;
    public ImageView clearSearchIcon;
    public View gradientView;//渐变view

    /**
     * Opaque white by default; the alpha methods keep its RGB and replace its alpha byte.
     */
    private int toolbarColor = 0xffffffff;//自定义背景颜色

    public View rootLoadLayout;
    public View loadingView;
    private ImageView loadingImage;
    //错误
    public View retryLayout;
    public ImageView errorImage;
    public TextView errorText;
    public TextView retryButton;


    /**
     * May be null when the single-argument constructor is used; every click handler checks before
     * calling it.
     */
    public OnViewClickListener listener;

    public interface OnViewClickListener {
        void onViewClickListener(View view);
    }

    public PageViewHelper(Context context) {
        this(context, null);
    }

    public PageViewHelper(Context context, OnViewClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void reset() {


    }

    /**
     * 初始化Toolbar
     *
     * @param root       根{@link View}
     * @param title      标题
     * @param hint       搜索提示
     * @param btnText    提交按钮字段
     * @param verifyType 样式模式(按位组合):
     *                   0x01 返回, 0x04 搜索框, 0x08 搜索图标,
     *                   0x10 下载, 0x20 搜索提示, 0x40 提交按钮
     */
    public void bindToolbar(View root, String title, String hint, String btnText, int verifyType) {
        // Views, click handlers and the style mask are set only while toolbar is still null, so a
        // later call with a different mask does not change toolbarFlags.
        if (toolbar == null) {
            toolbarFlags = verifyType;
            toolbar = (RelativeLayout) root.findViewById(R.id.toolbar);
            statusBarProxy = root.findViewById(R.id.proxy_status_view);
            titleText = (TextView) root.findViewById(R.id.toolbar_title);
            commitText = (TextView) root.findViewById(R.id.toolbar_commit);

            backIcon = (ImageView) root.findViewById(R.id.toolbar_back);
            backIcon2 = (ImageView) root.findViewById(R.id.toolbar_back2);
            backLayout = (RelativeLayout) root.findViewById(R.id.rl_toolbar_back_layout);

            downloadLayout = (RelativeLayout) root.findViewById(R.id.toolbar_download);
            downloadIcon = (ImageView) root.findViewById(R.id.iv_toolbar_down);
            downloadIcon2 = ((ImageView) root.findViewById(R.id.iv_toolbar_down2));
            downloadCountText = (TextView) root.findViewById(R.id.tv_toolbar_dcount);
            searchIcon = (ImageView) root.findViewById(R.id.toolbar_search);
            searchBar = (FrameLayout) root.findViewById(R.id.search_bar);
            hintLayout = (LinearLayout) root.findViewById(R.id.ll_toolbar_hnit);
            searchHintText = (TextView) root.findViewById(R.id.tv_search_hint);
            searchEdit = (EditText) root.findViewById(R.id.et_search);
            searchContainer = (LinearLayout) root.findViewById(R.id.ll_search);
            clearSearchIcon = (ImageView) root.findViewById(R.id.iv_search_clean);
            gradientView = root.findViewById(R.id.vw_gradient);
            //全局事件
            downloadLayout.setOnClickListener(downloadClickListener);
            //动态设置事件
            bindClickToParent(commitText);
            // These views, and commitText just above, forward their clicks to listener;
            // downloadLayout uses downloadClickListener instead.
            bindClickToParent(searchIcon);
            bindClickToParent(hintLayout);
            bindClickToParent(backLayout);
            bindClickToParent(clearSearchIcon);
        }
        // A mask of 0 leaves every visibility as it already is. Example 0x19 (0x01 | 0x08 | 0x10):
        // both back icons, the search icon and download shown; 0x20 clear, so the hint is hidden,
        // and 0x04 clear, so the title shows while search bar, search box and commit are hidden.
        if (verifyType != 0) {
            backIcon.setVisibility((verifyType & 0x01) == 0x01 ? View.VISIBLE : View.GONE);
            backIcon2.setVisibility((verifyType & 0x01) == 0x01 ? View.VISIBLE : View.GONE);
            // Hint mode 0x20 takes precedence over 0x04: it hides the title and the editable
            // search box, shows the bar with the hint text, and leaves the commit button's
            // visibility as it was.
            if ((verifyType & 0x20) == 0x20) {
                searchContainer.setVisibility(View.GONE);
                titleText.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.VISIBLE);
                searchHintText.setText(hint);
            } else {
                hintLayout.setVisibility(View.GONE);
                searchContainer.setVisibility((verifyType & 0x04) == 0x04 ? View.VISIBLE : View.GONE);
                titleText.setVisibility((verifyType & 0x04) == 0x04 ? View.GONE : View.VISIBLE);
                commitText.setVisibility((verifyType & 0x40) == 0x40 ? View.VISIBLE : View.GONE);
                searchBar.setVisibility((verifyType & 0x04) == 0x04 ? View.VISIBLE : View.GONE);

            }
            searchIcon.setVisibility((verifyType & 0x08) == 0x08 ? View.VISIBLE : View.GONE);
            // The badge just below is hidden on every non-zero bind; setUnreadCount shows it again
            // when there is a count.
            downloadLayout.setVisibility((verifyType & 0x10) == 0x10 ? View.VISIBLE : View.GONE);
            //fragment不默认刷新是否显示小红点
            downloadCountText.setVisibility(View.GONE);
        }

        //有输入内容时显示清除按钮
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Whitespace-only text counts as empty, so the clear icon stays hidden for spaces.
            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim()))
                    clearSearchIcon.setVisibility(View.GONE);
                else
                    clearSearchIcon.setVisibility(View.VISIBLE);
            }
        });
        // Texts are set on every call, even when the title or commit view is hidden.
        titleText.setText(title);
        commitText.setText(btnText);
    }

    /**
     * 初始化Toolbar
     *
     * @param activity   根{@link BaseActivity}
     * @param title      标题
     * @param hint       搜索提示
     * @param btnText    提交按钮字段
     * @param verifyType 样式模式(按位组合):
     *                   0x01 返回, 0x04 搜索框, 0x08 搜索图标,
     *                   0x10 下载, 0x20 搜索提示, 0x40 提交按钮
     */
    public void bindToolbar(BaseActivity activity, String title, String hint, String btnText, int verifyType) {
        // The activity form uses android.R.id.content as the root.
        bindToolbar(activity.findViewById(android.R.id.content), title, hint, btnText, verifyType);
    }

    /**
     * 初始化加载进度条View
     *
     * @param root 根{@link View}
     */
    public void bindLoadingView(View root) {
        // Without rl_root_load in root every load field stays null, and the show and state methods
        // then have nothing to act on.
        rootLoadLayout = root.findViewById(R.id.rl_root_load);
        if (rootLoadLayout != null) {
            loadingView = rootLoadLayout.findViewById(R.id.baseLoadingView);
            loadingImage = (ImageView) rootLoadLayout.findViewById(R.id.iv_loading);
            retryLayout = rootLoadLayout.findViewById(R.id.retry_layout);
            errorImage = (ImageView) rootLoadLayout.findViewById(R.id.show_error_img);
            errorText = (TextView) rootLoadLayout.findViewById(R.id.show_error_text);
            retryButton = (TextView) rootLoadLayout.findViewById(R.id.show_error_retry);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty or null tag, as showNetError sets, goes to listener; any other tag
                    // is dispatched to CallbackManager with true.
                    String backKey = (String) view.getTag();
                    if (TextUtils.isEmpty(backKey)) {
                        if (listener != null)
                            listener.onViewClickListener(view);
                    } else {
                        CallbackManager.getInstance().dispatch(backKey, true);
                    }
                }
            });
        }
    }

    private void bindClickToParent(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onViewClickListener(v);
            }
        });
    }

    /**
     * 初始化加载进度条View
     *
     * @param activity 根{@link BaseActivity}
     */
    public void bindLoadingView(BaseActivity activity) {
        bindLoadingView(activity.findViewById(android.R.id.content));
    }

    /**
     * 初始化状态栏占位高度
     *
     * @param activity 根{@link BaseActivity}
     * @param init     是否显示状态栏占位View
     */
    public void applyStatusBar(BaseActivity activity, boolean init) {
        applyStatusBarPadding(activity.findViewById(android.R.id.content), activity, init);
    }

    /**
     * Runs on each global layout pass until removed. While the content's top is at screen y 0 it
     * sizes and shows the spacer (or hides it when checkView is false); the first pass with a
     * non-zero top hides the spacer and the next pass removes the listener. Example: y stays 0, so
     * the spacer is set on passes 1 to 7 and the listener is removed on pass 8; y becomes 75 on
     * pass 2, so it is hidden there and removed on pass 3.
     */
    public void applyStatusBarPadding(final View contentView, final Context context, final boolean checkView) {
        final int statusBarHeight = DensityUtils.getStatusBarHeight(context);
        // One array reused for the screen position on every pass.
        final int loc[] = new int[2];
        final View proxyView = contentView.findViewById(R.id.proxy_status_view);//占位View
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isDet = true;
            int counter = 0;

            @Override
            public void onGlobalLayout() {
                counter++;
                contentView.getLocationOnScreen(loc);
                Logger.log("fragment:loacl:" + this + "____" + loc[1]);
                if (!isDet || counter >= 8) {
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    if (loc[1] == 0) { //内容位于屏幕顶部时设置占位高度
                        setViewHeight(proxyView, statusBarHeight, checkView);
                    } else {
                        isDet = false;
                        if (proxyView != null) {
                            proxyView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }


    /**
     * 设置Toolbar颜色值
     *
     * @param color 颜色值
     */
    public void setToolbarColor(int color) {
        toolbarColor = color;
    }

    /**
     * 控制Toolbar透明与否
     *
     * @param transparent true: 透明
     */
    public void fadeToolbar(boolean transparent) {
        // On/off switch: transparent shows the first back and download icons and hides their
        // second variants, the title and the spacer; opaque does the reverse. Needs bindToolbar
        // first, since statusBarProxy is used without a null check.
        toolbar.setBackgroundColor(transparent ? Color.parseColor("#00ffffff") : toolbarColor);
        statusBarProxy.setAlpha(transparent ? 0 : 1);
        downloadIcon.setAlpha(transparent ? 1 : 0);
        downloadIcon2.setAlpha(transparent ? 0 : 1);
        backIcon.setAlpha(transparent ? 1 : 0);
        backIcon2.setAlpha(transparent ? 0 : 1);
        titleText.setAlpha(transparent ? 0 : 1);
        if (gradientView != null) {
            gradientView.setAlpha(transparent ? 0 : 1);
        }
    }

    /**
     * 通过透明属性，控制altert属性变化
     *
     * @param alpha 0-1
     */
    public void setToolbarAlpha(float alpha) {
        // Keeps toolbarColor's RGB and sets alpha to alpha * 255 truncated: with 0xffffffff and
        // 0.5 that is 127, shifted to 0x7f000000, giving 0x7fffffff. The expected range is 0 to 1.
        int color = toolbarColor & 0x00ffffff;
        int al = (int) (alpha * 255);
        al = al << 24;
        color = color | al;
        Logger.log("一:" + Integer.toHexString(color));
        Logger.log("一:" + Integer.toHexString((int) (alpha * 255)));
        toolbar.setBackgroundColor(color);
        // Cross-fade: the first icon set fades out as the second set fades in.
        downloadIcon.setAlpha(1 - alpha);
        downloadIcon2.setAlpha(alpha);
        backIcon.setAlpha(1 - alpha);
        backIcon2.setAlpha(alpha);
        titleText.setAlpha(alpha);//有点不合理，要用渐变的
        // The spacer stays invisible until alpha passes 0.96: 0.9 gives 0, 0.97 gives 0.97.
        statusBarProxy.setAlpha(alpha > 0.96f ? alpha : 0);
        if (gradientView != null) {
            gradientView.setAlpha(alpha);
        }
    }

    /*普通Icon*/
    public void setToolbarAlphaLight(float alpha) {
        // Same background math as setToolbarAlpha, but icons and title are left as they are.
        int color = toolbarColor & 0x00ffffff;
        int al = (int) (alpha * 255);
        al = al << 24;
        color = color | al;
        Logger.log("一:" + Integer.toHexString(color));
        Logger.log("一:" + Integer.toHexString((int) (alpha * 255)));
        toolbar.setBackgroundColor(color);
        if (gradientView != null) {
            gradientView.setAlpha(alpha);
        }
    }

    public void setToolbarTransparent(boolean transparent){
        // Changes only the background and gradient, not icon or title alpha.
        toolbar.setBackgroundColor(transparent ? Color.parseColor("#00ffffff") : toolbarColor);
        if (gradientView != null) {
            gradientView.setAlpha(transparent ? 0 : 1);
        }
    }


    /**
     * 设置View高度并显示，或将其隐藏
     */
    private void setViewHeight(View view, int height, boolean isShow) {
        // With isShow false the height is ignored and the view is only hidden; a null view is a
        // no-op either way.
        if (isShow) {
            if (view != null) {
                ViewGroup.LayoutParams lpTitle = view.getLayoutParams();
                lpTitle.height = height;
                view.setLayoutParams(lpTitle);
                view.setVisibility(View.VISIBLE);
            }
        } else {
            if (view != null)
                view.setVisibility(View.GONE);
        }
    }

    /**
     * 显示-网络错误
     */
    public void showNetError() {
        // Fixed image and button text with a null tag, so its retry click goes to listener and
        // onRetry.
        showErrorWithRetry(R.mipmap.net_error, "网络不给力，请稍后刷新", true, "点击刷新", null);
    }

    /**
     * 显示-总错误
     *
     * @param drawbaleId 图像id
     * @param errorMsg   错误信息
     * @param showTry    是否显示重试按钮
     */
    public void showError(int drawbaleId, String errorMsg, boolean showTry) {
        // Leaves the retry button's text and tag as last set, so a tag from an earlier
        // showErrorWithRetry still sends the click to CallbackManager.
        errorImage.setImageResource(drawbaleId);
        errorText.setText(errorMsg);
        retryButton.setVisibility(showTry ? View.VISIBLE : View.GONE);
        setLoadingState(true);
    }

    /**
     * 显示-总错误
     *
     * @param drawbaleId 图像id
     * @param msg        错误信息
     * @param showTry    是否显示重试按钮
     * @param tryText    重试按钮文字
     * @param tag        重试按钮的回调键
     */
    public void showErrorWithRetry(int drawbaleId, String msg, boolean showTry, String tryText, String tag) {
        errorImage.setImageResource(drawbaleId);
        errorText.setText(msg);
        retryButton.setText(tryText);
        retryButton.setTag(tag);//可以使用其做为缓存按键
        retryButton.setVisibility(showTry ? View.VISIBLE : View.GONE);
        setLoadingState(true);
    }


    /**
     * 设置是否显示错误重试布局
     *
     * @param show 是否显示
     */
    public void setLoadingState(boolean show) {
        // true shows the root and the error panel; false hides the whole root. The spinner is
        // hidden in both cases.
        rootLoadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(View.GONE);
        retryLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * 设置是否显示加载进度条
     *
     * @param show 是否显示
     */
    public void setContentState(boolean show) {
        // Spinner mode: the loading GIF is requested into loadingImage on every call, including
        // show false.
        rootLoadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        ImageLoader.with(context)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .fitCenter()
                .transition(com.drararia.sy233.utils.ImageLoader.getFadeTransition())
                .priority(Priority.HIGH)
                .load(Integer.valueOf(R.mipmap.loading))
                .into(loadingImage);
    }


    /**
     * Public so other code can attach it; only the toolbar_download id acts.
     */
    public View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.toolbar_download:
                    context.startActivity(new Intent(context, DownloadManagerActivity.class));
                    break;
            }
        }
    };


    /**
     * 设置下载的任务数量
     *
     * @param count 任务数量
     */
    public void setUnreadCount(int count) {
        // Does nothing before bindToolbar. Counts from 1 to 9 show as is and 10 or more as 9+,
        // e.g. 3 gives 3 and 12 gives 9+; the badge shows only if the stored mask has 0x10, and a
        // count of 0 or less hides it.
        if (downloadCountText != null) {
            if (count > 0) {
                downloadCountText.setText(count >= 10 ? "9+" : "" + count);
                if ((toolbarFlags & 0x10) == 0x10) {
                    downloadCountText.setVisibility(View.VISIBLE);
                }
            } else {
                downloadCountText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否登录
     *
     * @return false: 未登录
     */
    public boolean isUserLoggedIn() {
        // Logged in means PublicCache holds any value under UserInfo.
        if (PublicCache.getInstance().get("UserInfo") == null) {
            return false;
        }
        return true;
    }

    /**
     * 设置整体Y修正
     *
     * @param offsetY 偏移量
     */
    public void setContentTranslationY(int offsetY) {
        // Only the retry layout moves; the spinner view keeps its place.
        retryLayout.setTranslationY(offsetY);
    }
}
