/*
 * Provides the shared base for dialog fragments. In onCreate each instance is registered with
 * CallbackManager under getDialogTag and pushed on DialogManager's stack, and onDestroy undoes
 * both. Subclasses inflate a layout and pass it to setContentView, which stores rootView, finds
 * the content container, applies the background and width rules and wires the optional back and
 * close buttons; every lookup helper searches rootView, so setContentView must come first. The
 * class also counts in-flight requests to drive one shared loading dialog, exposes the current
 * UserInfo from UserController and offers an input filter for ASCII account fields. Subclasses
 * override onDismissRequested, shouldLimitWidth and onUserInfoRefreshed as hooks.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import util.DensityUtil;
import util.ResourceUtil;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.ColorRes;
import cn.sy233.sdk.view.DialogFactory;
import cn.sy233.sdk.view.InterceptDialog;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import usercenter.UserCenterSdk;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseDialogFragment extends DialogFragment implements InterceptDialog.BackPressInterceptor {

    /**
     * The view named popu_contentview, or the one with POPUP_CONTENT_ID; null when the layout has
     * neither, which skips the width rules.
     */
    private ViewGroup contentContainer;
    protected Dialog loadingDialog;
    protected View rootView;
    /**
     * Number of showLoading calls not yet matched by dismissLoadingDelayed; the loading dialog
     * closes only once this drops to zero or below.
     */
    private int pendingRequests = 0;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * resolve resources with it.
     */
    protected Activity activity;
    protected ContextThemeWrapper themeContext;
    protected PopupWindow popupWindow;
    private TextView headerView;
    /**
     * Fallback id for the content container when no view is named popu_contentview.
     */
    public static final int POPUP_CONTENT_ID = 3333;


    private TextView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, ResourceUtil.getStyle(activity, "hostdialog"));
        // Registering by tag lets replies sent with getDialogTag() reach this instance's
        // @CallbackMethad methods until onDestroy unregisters it.
        CallbackManager.getInstance().register(getDialogTag(), this);
        DialogManager.getInstance().pushDialog(this);
    }

    protected void updateBackground() {
        if (getDialog() != null) {
            // Only the bottom dialog of the stack gets the background colour, so dialogs opened on
            // top of it do not add another layer.
            if (DialogManager.getInstance().getStackSize() == 1) {
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(ColorRes.BACKGROUND));
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies a dialog that routes back presses through shouldIntercept below.
        InterceptDialog dialog = new InterceptDialog(getActivity(), getTheme());
        dialog.setInterceptor(this);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        themeContext = new ContextThemeWrapper(activity, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public boolean isDismissible() {
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closes the loading dialog so it does not stay on screen while the fragment is hidden.
        if (hidden) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations from onCreate and closes any loading dialog still open.
        CallbackManager.getInstance().unregister(getDialogTag());
        DialogManager.getInstance().popDialog(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public abstract String getDialogTag();

    public void setContentView(View view) {
        if (getDialog() != null) {
            // The animation style is resolved by name at run time; getIdentifier returns 0 when no
            // style has that name.
            int popwin_anim_style = activity.getResources().getIdentifier("sy233popwin_anim_style", "style", activity.getPackageName());
            getDialog().getWindow().setWindowAnimations(popwin_anim_style);
        }
        // rootView must be set before the lookups below and before subclasses call findViewByName.
        this.rootView = view;
        contentContainer = (ViewGroup) findViewById(ResourceUtil.getId(activity, "popu_contentview"));
        if (contentContainer == null) {
            contentContainer = (ViewGroup) findViewById(POPUP_CONTENT_ID);
        }
        updateBackground();
        updateLayoutWidth();

        setupButtons();
    }

    /**
     * Searches only rootView, so calling it before setContentView throws NullPointerException.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public int getResId(String idStr) {
        return ResourceUtil.getId(activity, idStr);
    }

    public View findViewByName(String idStr) {
        return rootView.findViewById(ResourceUtil.getId(activity, idStr));
    }

    @CallbackMethad(id = "onCloseAll")
    private void dismissOnCloseAll(Object... params) {
        dismiss();
    }

    public void setFullScreen(boolean isFullScreen) {
        // Sets or clears the fullscreen flag on the host activity's window, not on the dialog's
        // window.
        if (isFullScreen) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(params);
        } else {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(params);
        }
    }

    public boolean isPopupShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    public void setupButtons() {
        View backButton = findViewById(ResourceUtil.getId(activity, "back"));
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back button reports a back-style dismissal and closes only this dialog;
                    // the close button reports false and asks DialogManager to close every dialog.
                    onDismissRequested(true);
                    dismiss();
                }
            });
        }
        View closeButton = findViewById(ResourceUtil.getId(activity, "close"));
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onDismissRequested(false);
                    DialogManager.getInstance().dismissAll();
                }
            });
        }

        // Returns false for every key, so key events continue to default handling.
        rootView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });

    }

    public void setTitle(String title) {
        // The title view is optional; layouts without sy233title ignore the call.
        titleView = (TextView) findViewById(ResourceUtil.getId(activity, "sy233title"));
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Decrements first, then checks the count 80 ms later, so a showLoading made within that
     * window keeps the dialog up. For example, two requests start (count 2) and one finishes
     * (count 1), so the dialog stays; when the second finishes (count 0), it closes.
     */
    public void dismissLoadingDelayed() {
        pendingRequests--;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pendingRequests <= 0) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        }, 80);
    }

    /**
     * Uses the same 80 ms delay as dismissLoadingDelayed; the first call creates the dialog, and
     * later calls reuse it and only update its message text.
     */
    public void showLoading(final String msg) {
        pendingRequests++;
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogFactory.createLoadingDialog(activity, msg);
                } else {
                    TextView tipTextView = (TextView) loadingDialog.findViewById(ResourceUtil.getId(activity, "tipTextView"));
                    tipTextView.setText(msg);
                    DialogFactory.updateLoadingDialog(loadingDialog, activity);
                }
                loadingDialog.show();
            }
        }, 80);
    }


    public UserInfo getUserInfo() {
        // Reads through UserController on every call rather than caching, so callers see changes
        // saved by other dialogs.
        return UserController.getInstance(activity).getUserInfo();
    }

    public void saveUserInfo(UserInfo userInfo) {
        UserController.getInstance(activity).saveUserInfo(userInfo);
    }

    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    public void updateLayoutWidth() {
        if (contentContainer != null) {
            // The empty listener makes the container clickable, so taps on it are handled there
            // instead of passing through.
            contentContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });

            // Only landscape with shouldLimitWidth true gets a fixed 320 dp width; portrait and
            // any other orientation wrap content.
            boolean isHorizontal = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // only landscape limits the width
            boolean sw = isHorizontal;
            ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
            if (sw && shouldLimitWidth()) {
                layoutParams.width = DensityUtil.dpToPx(activity, 320.0F);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        }
    }

    public boolean shouldLimitWidth() {
        return true;
    }

    /**
     * Installs two filters, the custom one below and a 16-character length limit; a null EditText
     * is ignored.
     */
    public void applyInputFilter(EditText editText, final boolean startWithLetter) {
        if (editText != null) {
            InputFilter[] filters = new InputFilter[2];
            filters[0] = new InputFilter() {

                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // Each inserted chunk must be all ASCII and must not begin with a space; a
                    // rejected chunk is replaced with an empty string, and a toast explains why.
                    Pattern pattern = Pattern.compile("\\p{ASCII}*");
                    Matcher matcher = pattern.matcher(source);

                    boolean containsEmptySpace = TextUtils.isEmpty(source) ? false : source.charAt(0) == ' ';

                    if (containsEmptySpace) {
                        source = "";
                        showToast("不可输入空格");
                    } else if (!matcher.matches()) {
                        source = "";
                        showToast("不能输入中文");
                    } else if (startWithLetter && matcher.matches() && !containsEmptySpace) {// 必须字母开头
                        // The letter rule applies only while the field is empty, so only the first
                        // character is checked: typing 1 into an empty field is dropped, but a
                        // digit typed after a letter is kept.
                        if (!TextUtils.isEmpty(source) && TextUtils.isEmpty(dest)) {
                            char charAt = source.charAt(0);
                            boolean isStartWithLetter = (charAt >= 'A' && charAt <= 'Z') || (charAt >= 'a' && charAt <= 'z');
                            if (!isStartWithLetter) {
                                source = "";
                                showToast("只能输入字母开头");
                            }
                        }
                    }

                    return source;
                }
            };
            filters[1] = new InputFilter.LengthFilter(16);
            editText.setFilters(filters);
        }
    }

    public void onUserInfoRefreshed() {

    }


    /**
     * Drops the cached user info so autoLogin fetches fresh data; success calls the
     * onUserInfoRefreshed hook, while failure logs the SDK out and closes this dialog.
     */
    public void reloadUserInfo() {
        PublicCache.getInstance().remove("UserInfo");
        UserController.getInstance(activity).autoLogin(new UserController.LoginCallback() {

            @Override
            public void onSuccess(final UserInfo userinfo) {
                onUserInfoRefreshed();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                UserCenterSdk.getInstance().notifyLogout();
                dismiss();
            }
        });
    }

    @Override
    public boolean shouldIntercept() {
        onDismissRequested(true);

        return false;
    }

    /**
     * Hook with an empty default; true means the back button or back key, false means the close
     * button.
     */
    public void onDismissRequested(boolean isBackPressed) {

    }
}
