/*
 * Base fragment for pages that need the shared toolbar, loading and error views from
 * PageViewHelper, a reusable progress dialog and soft-keyboard helpers. onCreate builds the helper
 * with this fragment as its click listener, so toolbar back clicks and retry clicks come back
 * through onViewClickListener, which calls onBackPressed or the overridable onRetry. A subclass
 * must call bindToolbar and bindLoadingView with its inflated root before the show and state
 * methods, because those act on views the helper looks up only then. Each showProgressDialog locks
 * the dialog against cancelling and posts a ten-second callback that unlocks it; dismissing the
 * dialog or onDestroy removes that callback.
 */
package com.drararia.sy233.home.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.usercenter.model.UserInfo;


/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment implements PageViewHelper.OnViewClickListener {

    /**
     * Set in onCreate and never reset, so isCreated reports whether onCreate has run, not whether
     * a view currently exists.
     */
    private boolean created = false;

    /**
     * Static, so one Handler serves every instance; each fragment removes only its own callback by
     * passing its enableCancelRunnable.
     */
    private static Handler handler = new Handler();
    private PageViewHelper pageHelper;

    /**
     * Created on the first showProgressDialog and reused by later calls.
     */
    protected Dialog progressDialog;
    private Runnable enableCancelRunnable;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses getActivity() as the helper's context, so the fragment must already be attached,
        // which holds once onCreate runs.
        pageHelper = new PageViewHelper(getActivity(), this);
        created = true;
        // Posted ten seconds after each show; it makes the dialog cancellable only if the fragment
        // is not detached and the dialog is still showing.
        enableCancelRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isDetached() && progressDialog != null) {
                    if (progressDialog.isShowing())
                        progressDialog.setCancelable(true);
                }
            }
        };
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 获取用户登录的信息
     *
     * @return 当为null时, 表示未登录
     */
    public UserInfo getUserInfo() {
        // Reads the same PublicCache key that PageViewHelper.isUserLoggedIn checks.
        return (UserInfo) PublicCache.getInstance().get("UserInfo");
    }

    /**
     * 判断UI是否已创建
     */
    public boolean isCreated() {
        return created;
    }

    public PageViewHelper getPageHelper() {
        return pageHelper;
    }

    /**
     * 初始化Toolbar
     *
     * @param root       根{@link View}
     * @param title      标题
     * @param hint       搜索框文字
     * @param btnText    提交按钮文字
     * @param verifyType 样式模式(按位组合):
     *                   0x01 返回, 0x04 搜索框, 0x08 搜索图标,
     *                   0x10 下载, 0x20 搜索提示, 0x40 提交按钮
     */
    protected void bindToolbar(View root, String title, String hint, String btnText, int verifyType) {
        // Only the first call looks up the toolbar views and stores the style mask; later calls
        // only reapply visibility and texts.
        pageHelper.bindToolbar(root, title, hint, btnText, verifyType);
    }

    /**
     * 初始化加载进度条View
     *
     * @param root 根{@link View}
     */
    protected void bindLoadingView(View root) {
        pageHelper.bindLoadingView(root);
    }

    /**
     * 初始化状态栏占位高度
     *
     * @param contentView 根{@link View}
     */
    protected void applyStatusBar(View contentView, boolean checkView) {
        // checkView true gives the status-bar spacer the status-bar height and shows it while the
        // content sits at the top of the screen; false hides it.
        pageHelper.applyStatusBarPadding(contentView, getActivity(), checkView);
    }

    public void setLightStatusBar(boolean dark) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so on older systems nothing
        // changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getActivity().getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; //设置状态栏黑色字体
                } else {
                    // Clears only this bit, so any other system UI flags already set are kept.
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 显示-网络错误
     */
    protected void showNetError() {
        pageHelper.showNetError();
    }

    /**
     * 显示-总错误
     *
     * @param drawbaleId 图像id
     * @param errorMsg   错误信息
     * @param showTry    是否显示重试按钮
     */
    protected void showError(int drawbaleId, String errorMsg, boolean showTry) {
        pageHelper.showError(drawbaleId, errorMsg, showTry);
    }

    /**
     * A non-empty tag sends the retry click to CallbackManager under that key instead of to
     * onRetry.
     */
    protected void showErrorWithRetry(int drawbaleId, String msg, boolean showTry, String tryText, String tag) {
        pageHelper.showErrorWithRetry(drawbaleId, msg, showTry, tryText, tag);
    }

    /**
     * 设置是否显示加载进度条
     *
     * @param show 是否显示
     */
    protected void setLoadingState(boolean show) {
        // Delegates to the helper's setContentState, which shows the GIF spinner and hides the
        // error panel when show is true.
        pageHelper.setContentState(show);
    }

    /**
     * 设置是否显示错误重试布局
     *
     * @param show 是否显示
     */
    protected void setContentState(boolean show) {
        // Delegates to the helper's setLoadingState, which shows the error and retry panel and
        // hides the spinner when show is true.
        pageHelper.setLoadingState(show);
    }


    @Override
    public void onResume() {
        super.onResume();
        DataManager dataManager = DataManager.getInstance(getActivity());
        // Refreshes the download badge from DataManager each time the page comes back to the
        // front.
        setUnreadCount(dataManager.getDownloadCount());
    }

    /**
     * 设置下载的任务数量
     *
     * @param count 任务数量
     */
    public void setUnreadCount(int count) {
        pageHelper.setUnreadCount(count);
    }

    /**
     * 是否登录过
     *
     * @return false: 未登录
     */
    public boolean isUserLoggedIn() {
        return pageHelper.isUserLoggedIn();
    }

    public void setToolbarTranslationY(int offsetY) {
        // Moves only the helper's retry layout, not the toolbar itself.
        pageHelper.setContentTranslationY(offsetY);
    }


    /**
     * The keyboard is requested 300 ms after focus, on the main thread, if the page is still shown.
     */
    protected void requestFocusAndShowKeyboard(final View view) {
        view.requestFocus();
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) showSoftInput(view);
            }
        }, 300);
    }

    public void showSoftInput(View view) {
        // getActivity() must be non-null here; a missing input method service is skipped.
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Empty by default; runs when the retry button is clicked and its tag is empty.
     */
    protected void onRetry() {

    }


    public void showProgressDialog(String message) {
        // The dismiss listener added once here removes the pending unlock callback whenever the
        // dialog goes away.
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(getActivity(), message);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    handler.removeCallbacks(enableCancelRunnable);
                }
            });
        } else {
            // Reuse path: the dialog's text view tipTextView gets the new message before the
            // dialog is refreshed.
            TextView text = (TextView) progressDialog.findViewById(R.id.tipTextView);
            text.setText(message);
            DialogUtils.refreshDialog(progressDialog, getActivity());
        }
        // Every show starts non-cancellable; 10 * 1000 = 10000 ms later the runnable may unlock
        // it.
        progressDialog.setCancelable(false);
        handler.postDelayed(enableCancelRunnable, 10 * 1000);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onViewClickListener(View view) {
        // Ids other than the back layout and the retry button fall through with no action.
        switch (view.getId()) {
            case R.id.rl_toolbar_back_layout:
                getActivity().onBackPressed();
                break;
            case R.id.show_error_retry:
                onRetry();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the unlock callback from the shared static handler so it does not run after this
        // fragment is destroyed.
        handler.removeCallbacks(enableCancelRunnable);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
