/*
 * Shows a short "logging in" screen for a known user and, unless the user acts first, logs that
 * user in automatically two seconds after the view is built. A Timer fires a "textProgress" event
 * every 400 ms through CallbackManager, and once onResume has registered the dialog, that event
 * reaches onTextProgress, which cycles the animated dots. The shared finished flag lets a button
 * click or a dismiss request stop the pending auto-login. Guests can bind a phone: they log in
 * first, and BindPhoneDialog's "onBind" callback then clears the user and reopens login. Other
 * users can switch account, which logs out and restarts the SDK login.
 */
package app.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.UserInfo;
import com.drararia.custom_library.view.CircleImageView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import image.ImageLoader;
import usercenter.UserCenterSdk;
import util.ClickGuard;
import util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class PrepareLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private UserInfo userInfo;
    private TextView usernameView;
    private TextView usernameAnimView;
    private TextView usernameAnimView2;
    private TextView bindAlertView;
    private Button bindPhoneButton;
    private TextView switchLoginView;
    private UserController.LoginCallback loginCallback;
    public static final String TAG = "PrepareLoginDialog";
    private Handler handler;
    private Timer progressTimer;
    /**
     * Set by onClick and onDismissRequested and read by the delayed runnable, so any user action
     * before the 2-second mark cancels the automatic login.
     */
    private boolean finished = false;
    /**
     * Incremented on every tick and taken modulo dots.length, so the label cycles ".", "..",
     * "...", "" (tick 4 gives 4 % 4 = 0, the empty string).
     */
    int dotIndex = 0;
    String[] dots = new String[]{"", ".", "..", "..."};

    public PrepareLoginDialog(UserController.LoginCallback loginCallback, UserInfo userInfo) {
        this.loginCallback = loginCallback;
        this.userInfo = userInfo;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handler() binds to the Looper of the thread running onCreate, so the delayed auto-login
        // later runs on that same UI thread.
        handler = new Handler();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is found by name at runtime through ResourceUtil; initViews must run after
        // setContentView, because it looks up its views in this root.
        rootView = inflater.inflate(ResourceUtil.getLayoutId(activity, "sy233activity_prepare_login"), null);
        setContentView(rootView);
        initViews();
        // Runs once after 2000 ms; showLoading and doLogin are skipped if the user has already
        // clicked or dismissed by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    showLoading("请稍等...");
                    doLogin();
                }
            }
        }, 2000);

        progressTimer = new Timer();
        // The TimerTask runs on the Timer's own thread, first after 400 ms and then every 400 ms,
        // until onDestroy cancels the Timer.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The event reaches onTextProgress only after onResume has registered this dialog
                // under TAG.
                CallbackManager.getInstance().dispatch("textProgress", true);
            }
        }, 400, 400);

        return rootView;
    }

    private void doLogin() {
        // Passes null callback ids and an inline callback instead. Either outcome closes the
        // loading view, dismisses this dialog, then forwards the result to the caller's
        // loginCallback.
        UserController.getInstance(activity).login(getDialogTag(), this.userInfo.loginModel, null, null, new UserController.LoginCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                dismissLoadingDelayed();
                dismiss();
                loginCallback.onSuccess(userInfo);
            }

            @Override
            public void onError(int errorCode, String message) {
                dismissLoadingDelayed();
                dismiss();
                loginCallback.onError(errorCode, message);
            }
        });
    }

    /**
     * Updates whichever animated label initViews made visible: the first label for guests, the
     * second for everyone else.
     */
    @CallbackMethad(id = "textProgress")
    private void onTextProgress(Object... args) {
        dotIndex++;
        if (userInfo.isGuest()) {
            usernameAnimView.setText(dots[dotIndex % dots.length]);
        } else {
            usernameAnimView2.setText(dots[dotIndex % dots.length]);
        }
    }

    public void initViews() {
        usernameAnimView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username_anim"));
        usernameAnimView2 = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username_anim2"));
        usernameView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_username"));
        bindAlertView = (TextView) findViewById(ResourceUtil.getId(activity, "tv_bind_alert"));
        bindPhoneButton = (Button) findViewById(ResourceUtil.getId(activity, "bt_bind_phone"));
        switchLoginView = (TextView) findViewById(ResourceUtil.getId(activity, "bt_switch_login"));

        bindPhoneButton.setOnClickListener(this);
        switchLoginView.setOnClickListener(this);

        // The default icon is set first, so the avatar shows something when there is no icon URL
        // or before the remote image arrives.
        CircleImageView avatar = (CircleImageView) findViewById(ResourceUtil.getId(activity, "avatar"));
        avatar.setImageResource(ResourceUtil.getDrawableId(activity, "sy233default_icon"));
        if (!TextUtils.isEmpty(this.userInfo.loginModel.usericon)) {
            ImageLoader.getInstance(1, ImageLoader.TaskOrder.LIFO).display(this.userInfo.loginModel.usericon, avatar, true);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("欢迎, ");
        String role = "";
        UserInfo.SubAccount subAccount = this.userInfo.getCurrentSubAccount();
        if (subAccount != null) {
            role = " (" + subAccount.nickname + ")";
        }

        // Login types 1 and 2 mask a phone-like nickname: "13812345678" splits into 138, 1234 and
        // 5678 and becomes "138****5678". A nickname without eleven consecutive digits is left
        // unchanged. Any login type with no case here adds only the greeting and role, and the
        // views keep their layout defaults.
        switch (this.userInfo.getLoginType()) {
            case 1:
            case 2:
                // mask the middle four digits of a phone number
                stringBuilder.append(this.userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                usernameView.setText(this.userInfo.nickname.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));
                bindPhoneButton.setText(ResourceUtil.getString(activity, "sy233switch_account"));
                usernameAnimView.setVisibility(View.GONE);
                usernameAnimView2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在登录");
                break;
            // Type 3 shows the nickname unmasked and hides the switch-login link, the same as
            // types 1 and 2.
            case 3:
                stringBuilder.append(this.userInfo.nickname);
                usernameView.setText(this.userInfo.nickname);
                bindPhoneButton.setText(ResourceUtil.getString(activity, "sy233switch_account"));
                usernameAnimView.setVisibility(View.GONE);
                usernameAnimView2.setVisibility(View.VISIBLE);
                switchLoginView.setVisibility(View.INVISIBLE);
                bindAlertView.setText("正在使用QQ登录");
                break;
            // For a guest the button keeps its bind-phone label and the switch-login link stays
            // visible, so onClick sends the button to the bind flow.
            case 4:
                stringBuilder.append("游客登录");
                usernameView.setText("游客登录");
                bindAlertView.setText(ResourceUtil.getString(activity, "sy233bind_alert"));
                bindPhoneButton.setText(ResourceUtil.getString(activity, "sy233bind_phone"));
                usernameAnimView.setVisibility(View.VISIBLE);
                usernameAnimView2.setVisibility(View.GONE);
                break;
        }

        // The full greeting plus the sub-account role overwrites the text that each case put in
        // usernameView.
        stringBuilder.append(role);
        usernameView.setText(stringBuilder);
    }

    @Override
    public void onResume() {
        super.onResume();

        CallbackManager.getInstance().register(PrepareLoginDialog.TAG, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the 400 ms ticks. progressTimer is created in onCreateView, so this assumes that
        // view was built.
        progressTimer.cancel();
    }

    @Override
    public String getDialogTag() {
        return PrepareLoginDialog.TAG;
    }

    @Override
    public void onDismissRequested(boolean jumpLogin) {
        super.onDismissRequested(jumpLogin);
        finished = true;
        if (loginCallback != null) {
            loginCallback.onError(-2, "取消登录");
        }
    }

    /**
     * Invoked under the "onBind" id that onClick hands to BindPhoneDialog. After a bind, the saved
     * user is cleared and the login screen is shown again before this dialog closes.
     */
    @CallbackMethad(id = "onBind")
    private void onBindSuccess(int bindType) {
        UserController.getInstance(activity).clearUserInfo();
        UserController.getInstance(activity).showLogin(activity, false);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Set before anything else, so a click during the first two seconds always cancels the
        // auto-login.
        finished = true;
        if (v.getId() == ResourceUtil.getId(activity, "bt_bind_phone")) {
            // Only guests see the bind label on this button. For other users it reads "switch
            // account" and behaves like the switch-login link.
            if (userInfo.isGuest()) {
                showLoading("...");
                // The guest is logged in first, and BindPhoneDialog opens only after that
                // succeeds. On failure a toast shows the message and this dialog stays open.
                UserController.getInstance(activity).login(getDialogTag(), this.userInfo.loginModel, null, null, new UserController.LoginCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        dismissLoadingDelayed();

                        BindPhoneDialog.newInstance("onBind", false, true).show(activity.getFragmentManager(), "BindOrUnbindPhoneDialog");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        dismissLoadingDelayed();
                        showToast(message);
                    }
                });
            } else {
                switchAccount();

            }
        } else if (v.getId() == ResourceUtil.getId(activity, "bt_switch_login")) {
            switchAccount();

        }
    }

    /**
     * Resets the click guard, logs out and starts a fresh SDK login with no callback, then closes
     * this dialog.
     */
    private void switchAccount() {
        ClickGuard.reset();
        UserController.getInstance(activity).logout();
        UserCenterSdk.getInstance().login(activity, (ILoginCallback) null);
        dismiss();
    }

}
