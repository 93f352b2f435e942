/*
 * Runs a one-tap phone-number login through the JVerification SDK and reports the outcome through
 * OneKeyLoginCallback. startOneKeyLogin checks the environment and calls preLogin. On code 7000,
 * showLoginAuthPage builds the SDK's authorization page with extra views, and a 6000 result there
 * hands the returned message to AccountManager.oneClickLogin. That answer arrives through
 * CallbackManager, registered under TAG in the constructor, at the methods tagged "loginSuccess"
 * and "loginError", so release must be called to drop the registration. The shared finishOnCancel
 * flag lets the custom views close the page without the 6002 branch finishing the activity.
 */
package com.drararia.sy233.home.usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.VerifyListener;
import cn.sy233.sdk.view.DialogFactory;

import app.account.AccountManager;
import app.util.DensityUtils;
import app.util.Logger;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.usercenter.accountmanager.EditPwdActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;

public class OneKeyLogin {

    /**
     * Used both as the CallbackManager registration tag and as the tag passed to oneClickLogin, so
     * the login answer is routed back to this object.
     */
    private String TAG = "OneKeyLoginUtils";

    private Activity activity;
    private OneKeyLoginCallback callback;
    /**
     * Bound to the looper of the thread that constructs this object; used to delay opening the
     * auth page.
     */
    private Handler handler;
    /**
     * Created only in the 6000 branch of loginAuth. Both login callbacks dismiss it, so they rely
     * on that branch having run first.
     */
    private Dialog loadingDialog;

    /**
     * Starts true so that a 6002 result finishes the activity. Each custom view click sets it to
     * false before dismissing the page.
     */
    private boolean finishOnCancel = true;

    public OneKeyLogin(Activity activity, OneKeyLoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
        CallbackManager.getInstance().registerByTag(TAG, this);
        handler = new Handler();
    }

    /**
     * 一键登录
     */
    public void startOneKeyLogin() {
        // Fails fast through the callback when the SDK reports one-tap verification unavailable,
        // before any dialog is shown.
        if (!JVerificationInterface.checkVerifyEnable(activity)) {
            callback.onLoginFailed("当前网络环境不支持免密登录");
            return;
        }

        final Dialog dialog = DialogUtils.createProgressDialog(activity, "");
        dialog.show();

        // The progress dialog covers preLogin and is dismissed on every result. Code 7000 opens
        // the auth page 100 ms later through handler, and any other code goes to onLoginFailed.
        JVerificationInterface.preLogin(activity, 10000, new PreLoginListener() {
            @Override
            public void onResult(int code, final String message) {
                Logger.log(code + message);
                dialog.dismiss();
                if (7000 == code) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoginAuthPage();
                        }
                    }, 100);
                } else {
                    callback.onLoginFailed(message);
                    Log.e("", "code" + code);
                }
            }
        });
    }

    /**
     * 显示登录授权页
     */
    private void showLoginAuthPage() {


        // Button width in dp: the screen width minus 30 dp on each side, converted back from
        // pixels. For example, a 1080 px screen at density 3 gives 30 dp = 90 px, and 1080 - 180 =
        // 900 px, which is 300 dp at that density.
        int width = DensityUtils.pxToDp(activity, DensityUtils.getScreenWidth(activity)
                - dpToPx(activity, 30) * 2);

        ImageView qqIcon = new ImageView(activity);
        qqIcon.setImageResource(R.mipmap.qq);
        RelativeLayout.LayoutParams qqParams = new RelativeLayout.LayoutParams(dpToPx(activity, 40), dpToPx(activity, 40));
        // Places the icon 210 dp above the screen height. The text row below uses 160 dp, so it
        // sits 50 dp lower.
        qqParams.topMargin = DensityUtils.getScreenHeight(activity) - dpToPx(activity, 210);
        qqParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        qqIcon.setLayoutParams(qqParams);


        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        linearLayout.setLayoutParams(layoutParams);
        // Set after setLayoutParams, but on the same params object, so the margin still applies at
        // layout time.
        layoutParams.topMargin = DensityUtils.getScreenHeight(activity) - dpToPx(activity, 160);


        TextView customView1 = createTextView(activity, "", 15);
        customView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before dismissing, so the dismissal does not finish the activity if it
                // reports 6002. The same order is kept in the other two click handlers.
                finishOnCancel = false;
                if (callback != null) {
                    callback.onSwitchAccount();
                }
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        LinearLayout.LayoutParams tvlp3 = new LinearLayout.LayoutParams(dpToPx(activity, 75),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customView1.setGravity(Gravity.CENTER);
        customView1.setTextColor(0xff21C3CC);
        customView1.setLayoutParams(tvlp3);


        TextView customView2 = createTextView(activity, "", 15);
        customView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishOnCancel = false;
                if (callback != null) {
                    callback.onRegister();
                }
                JVerificationInterface.dismissLoginAuthActivity();
            }
        });
        LinearLayout.LayoutParams tvlp2 = new LinearLayout.LayoutParams(dpToPx(activity, 75),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        customView2.setGravity(Gravity.CENTER);
        customView2.setTextColor(0xff21C3CC);
        customView2.setLayoutParams(tvlp2);


        View viewLine = new View(activity);
        viewLine.setBackgroundColor(Color.parseColor(""));
        // A divider 1 px wide and 18 dp tall, placed between the two text views.
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(1, dpToPx(activity, 18));
        viewLine.setLayoutParams(vp);


        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(customView1);
        linearLayout.addView(viewLine);
        linearLayout.addView(customView2);


        // The text row is added without a click callback because its two text views handle their
        // own clicks. The icon gets a JVerifyUIClickCallback instead.
        JVerifyUIConfig uiConfig = new JVerifyUIConfig.Builder()
                .setNavColor(Color.WHITE)              //导航栏颜色
                .setNavTextColor(Color.BLACK)          //导航栏标题颜色
                .setAuthBGImgPath("main_bg")            //授权页背景图
                .setNavText("")           //导航栏标题
                .setNavReturnImgPath("toolbar_back")    //导航栏按钮背景图
                .setLogoImgPath("ic_logo")             //logo图片
                .setLogoWidth(70)                       //logo宽
                .setLogoHeight(70)                      //logo高
                .setNumberColor(0xFF20C2CC)             //手机号码栏字体颜色
                .setNumberSize(25)                      //手机号码栏字体大小
                .setLogBtnText("本机号码一键登录")              //登录按钮文字
                .setLogBtnTextColor(Color.WHITE)        //登录按钮文字颜色
                .setLogBtnImgPath("bt_login_bg_ripple")           //登录按钮背景（图片路径）

                .setAppPrivacyOne("示例游戏用户服务协议", "http://docs.example/doc/agreement.html?v=2")   //隐私条款一名称，url地址
                .setAppPrivacyColor(0xff666666, 0xff20C2CC)    //授权页隐私栏文字颜色、授权条款颜色
                .setUncheckedImgPath("sy233_un_selected")    //隐私条款未勾选时的图片
                .setCheckedImgPath("sy233_selected")     //隐私条款勾选时的图片
                .setSloganTextColor(0xff999999)        //slogan字体颜色
                .setNumFieldOffsetY(170)                 //号码栏相对于屏幕顶部的y偏移量
                .setSloganOffsetY(208)                   //slogan相对于屏幕顶部的y偏移量
                .setLogBtnOffsetY(236)                   //登录按钮相对于屏幕顶部的y偏移量
                .setLogBtnHeight(43)                   //登录按钮高度
                .setLogBtnWidth(width)                    //登录按钮宽度
                .setLogBtnText("本机号码登录")                //登录按钮文字
                .setPrivacyState(true)                         //隐私条款勾选框默认状态
                .setPrivacyOffsetX(10)                     //隐私条款相对于屏幕左边x轴偏移量
                .setPrivacyTextCenterGravity(false)           //协议文本是否居中对齐
                .setNavTransparent(false)                       //导航栏是否透明
                .addCustomView(linearLayout, false, null)
                .addCustomView(qqIcon, true, new JVerifyUIClickCallback() {
                    @Override
                    public void onClicked(Context context, View view) {
                        finishOnCancel = false;
                        if (callback != null) {
                            callback.onQqLogin();
                        }
                        JVerificationInterface.dismissLoginAuthActivity();
                    }
                })
                .build();

        JVerificationInterface.setCustomUIWithConfig(uiConfig);
        // On 6000, a loading dialog is shown and the message is passed to oneClickLogin along with
        // the ids of the two callback methods below. On 6002, the host activity is finished only
        // if no custom view was clicked. Every other code goes to onLoginFailed.
        JVerificationInterface.loginAuth(activity, true, new VerifyListener() {
            @Override
            public void onResult(int code, final String message, String operator) {
                Log.d("OneKeyLoginUtils", "[" + code + "]message=" + message + ", operator=" + operator);
                if (code == 6000) {
                    loadingDialog = DialogFactory.createLoadingDialog(activity, "");
                    loadingDialog.show();
                    AccountManager.getInstance(activity).oneClickLogin(TAG, message, "loginSuccess", "loginError", null);
                } else if (code == 6002) {
                    if (finishOnCancel) {
                        activity.finish();
                    }
                } else {
                    callback.onLoginFailed(message);
                }
            }

        }, new AuthPageEventListener() {

            @Override
            public void onEvent(int cmd, String msg) {
                // Page events are only logged.
                Log.d("AuthPageEventListener", "[onEvent]. [" + cmd + "]message=" + msg);
            }
        });
    }

    /**
     * Reached through CallbackManager after oneClickLogin succeeds. It closes the loading dialog
     * and notifies the callback before any password screen opens.
     */
    @CallbackMethad(id = "loginSuccess")
    private void onLoginSuccess(UserInfo userInfo) {
        loadingDialog.dismiss();
        callback.onLoginSuccess(userInfo);
        if (!userInfo.isLoginPwd) {//未设置密码，跳转到设置页面
            activity.startActivity(new Intent(activity, EditPwdActivity.class));
        }
    }

    /**
     * Reached through CallbackManager when oneClickLogin fails. It reports the message both to the
     * callback and as a toast.
     */
    @CallbackMethad(id = "loginError")
    private void onLoginError(int code, String message){
        loadingDialog.dismiss();
        callback.onLoginFailed(message);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 30 dp at density 2.75 gives
     * 82.5 + 0.5 = 83 px. On any exception, the dp value is returned unscaled.
     */
    private int dpToPx(Context context, float dp) {
        int px;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            px = (int) (dp * scale + 0.5f);
        } catch (Exception e) {
            px = (int) dp;
        }
        return px;
    }

    /**
     * Text size is given in sp, so it follows the user's font scale. The callers set their own
     * text color afterwards.
     */
    public TextView createTextView(Context context, String text, float textSize) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setText(text);
        textView.setTextColor(Color.parseColor(""));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        return textView;
    }

    /**
     * Pairs with the constructor's registerByTag; call it once login handling is done.
     */
    public void release() {
        CallbackManager.getInstance().unregisterByTag(TAG);
    }

    /**
     * Implemented by the host. onSwitchAccount, onRegister and onQqLogin are fired by the custom
     * views on the auth page just before the page is dismissed.
     */
    public interface OneKeyLoginCallback {
        /**
         * 登录成功
         */
        void onLoginSuccess(UserInfo member);

        void onQqLogin();

        void onLoginFailed(String message);

        void onRegister();

        void onSwitchAccount();
    }

}
