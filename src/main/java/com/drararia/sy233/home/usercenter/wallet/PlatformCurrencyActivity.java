/*
 * Hosts a web page for earning platform currency and feeds it data fetched on the native side.
 * GameUserApi.makeMoney is called with different mode strings, and each answer lands in
 * onMakeMoneySuccess or onMakeMoneyError, which store it in pageData. Nothing may render until the
 * page has loaded and the first data has arrived. A background thread therefore waits on this
 * object's monitor until pageReady and dataReady are both true, then posts a renderPage call. The
 * claim flow starts at "getRegistrationCallBack": it may detour through phone binding, and it ends
 * in a success dialog plus a broadcast to the wallet.
 */
package com.drararia.sy233.home.usercenter.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseWebViewActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.WebJsInterface;

import app.util.Logger;

import app.account.GameUserApi;

import popup.SuccessDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@ContentView(R.layout.activity_platform_currency)
public class PlatformCurrencyActivity extends BaseWebViewActivity {

    private UserInfo userInfo; //用户信息
    private String pageData;
    /**
     * Set when the user is sent to bind a phone, so that the next "updateAccountUI" callback knows
     * to request fresh data.
     */
    private boolean bindPending = false;
    private boolean pendingFlag = false;
    /**
     * This thread blocks in goBackOrFinish until the page and the data are both ready; onDestroy
     * interrupts it.
     */
    private Thread renderThread;

    // 页面是否加载完成、数据是否就绪
    boolean pageReady = false;
    boolean dataReady = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        userInfo = (UserInfo)PublicCache.getInstance().get("UserInfo");

        initWebView();

        showStatusFull("平台币","","平台币明细",65);

        /*
            初始化获取数据
         */
        GameUserApi.getInstance(this).makeMoney(this, "0", "makeMoneyH5Success", "makeMoneyH5Error");

        webView.addJavascriptInterface(new WebJsInterface(this),"jsInterface");
        // The page loads after a 500 ms delay. pageReady is set only by onPageLoaded, not here.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadPage("http://app.example/static/homePop/earnBalance.html");
            }
        }, 500);

        // 增加Console消息监控
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Logger.log("onConsoleMessage" + cm.message());
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress > 90 && !pageError){
                    setSpinnerVisible(false);
                }
            }
        });

        renderThread = new Thread(){
            @Override
            public void run() {
                // The work runs off the main thread because goBackOrFinish blocks in wait() until
                // both flags are set.
                goBackOrFinish();
            }
        };
        renderThread.start();
    }

    // 等待页面与数据都就绪后渲染页面
    private synchronized void goBackOrFinish(){
        try {
            // The flags are checked before waiting, so a notify sent before this thread reached
            // the lock is not lost. The loop also absorbs spurious wake-ups.
            while (!(dataReady && pageReady)) {
                wait();
            }
            // WebView calls must run on the UI thread, so the JavaScript call is posted instead of
            // run here.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:renderPage(" + toJsValue(pageData) + ")");
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 将数据转换为 JavaScript 字面量：JSON 原样传递，其它内容作为字符串传递
    private static String toJsValue(String data) {
        if (data == null) {
            return "null";
        }
        String literal = null;
        try {
            JSONTokener tokener = new JSONTokener(data.trim());
            Object value = tokener.nextValue();
            // Only a single complete object, array, number or boolean is passed through raw;
            // everything else falls through and gets quoted. For example, {"pMoney":5} stays an
            // object. abc is read as a string and gets quoted. {} x leaves trailing text, so
            // more() is true and it is quoted too.
            if (!tokener.more() && (value instanceof JSONObject || value instanceof JSONArray
                    || value instanceof Number || value instanceof Boolean)) {
                literal = value.toString();
            }
        } catch (JSONException e) {
            literal = null;
        }
        if (literal == null) {
            literal = JSONObject.quote(data);
        }
        return literal.replace("%", "\\u0025");
    }

    @Override
    public void onPageLoaded(){
        pageReady = true;
        signalIfReady();
    }

    private synchronized void signalIfReady(){
        if (dataReady && pageReady){
            // Wakes the render thread waiting in goBackOrFinish. The synchronized modifier gives
            // notify the lock it needs.
            notify();
        }
    }


    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()){
            case R.id.toolbar_commit:
                Intent intent = new Intent(this, TransactionRecordActivity.class);
                intent.putExtra("action", 1);
                startActivity(intent);
                break;
        }
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUpdated(Object... params){
        userInfo = (UserInfo)PublicCache.getInstance().get("UserInfo");
        // The flag is cleared before the request so that a later account update does not repeat
        // it.
        if(bindPending){
            bindPending = false;
            GameUserApi.getInstance(this).makeMoney(this, "1", "makeMoneyH5Success", "makeMoneyH5Error");
        }
    }

    @CallbackMethad(id = "signSuccessCallBack")
    private void onSignSuccess(Object... params){
        //刷新页面 传3
        GameUserApi.getInstance(this).makeMoney(this, "3", "makeMoneyH5Success", "makeMoneyH5Error");
    }

    /**
     * 注册点击事件  先去绑定手机
     */
    @CallbackMethad(id = "getRegistrationCallBack")
    public void onRegistrationCallback(Object... params) {
        // A user without a phone number is sent to bind one first. The claim request is made only
        // when a phone is present.
        if (TextUtils.isEmpty(userInfo.getPhone())) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("type", 21);
            intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
            startActivity(intent);
            bindPending = true;
        }
        else {
            showLoadingDialog("正在领取");
            GameUserApi.getInstance(this).register(this, "success","error");
        }

    }

    @CallbackMethad(id = "makeMoneyH5Success")
    public void onMakeMoneySuccess(Object... params) {
        dismissLoadingDialog();
        pageData = params[0].toString();

        // For the initial "0" request, rendering is left to the waiting thread. Other modes
        // re-render here at once.
        if (!"0".equals((String)params[1]) && webView != null){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (pageData != null){
                        webView.loadUrl("javascript:renderPage(" + toJsValue(pageData) + ")");
                    }
                }
            });
        }

        dataReady = true;
        signalIfReady();
    }

    @CallbackMethad(id = "makeMoneyH5Error")
    public void onMakeMoneyError(Object... params) {
        dismissLoadingDialog();

        // On failure the page is still rendered, using fallback data built here instead of server
        // data.
        JSONObject j = new JSONObject();
        try {
            j.put("pMoney",0);
            j.put("isGet",true);
            j.put("phone",false);
            j.put("isSign",false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This path never re-renders directly, so a failure after the first render leaves the page
        // unchanged.
        pageData = j.toString();

        dataReady = true;
        signalIfReady();
    }

    @CallbackMethad(id = "success")
    public void onPop300Success(Object... params) {
        // Requests data again with mode "2", then invokes "getMake300SuccessCallBack", which
        // MyWalletActivity handles by reloading the wallet.
        GameUserApi.getInstance(this).makeMoney(this, "2", "makeMoneyH5Success", "makeMoneyH5Error");
        CallbackManager.getInstance().invokeCallback("getMake300SuccessCallBack",true);
        int pMoney = 0;
        try {
            JSONObject j = new JSONObject((String)params[0]);
            // If params[0] is not JSON with an integer pMoney, the dialog shows 0.
            pMoney = j.getInt("pMoney");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final SuccessDialogFragment dialog = SuccessDialogFragment.newInstance(this, pMoney);
        dialog.show(getFragmentManager(), "pop300");
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        },2000);
    }

    @CallbackMethad(id = "error")
    public void onClaimError(final Object... params) {
        dismissLoadingDialog();

        webView.post(new Runnable() {
            @Override
            public void run() {
                // The page's successCallback receives 1 and the message from params[1], quoted
                // through toJsValue.
                webView.loadUrl("javascript:successCallback(1, "+ toJsValue(params[1].toString()) +")");
            }
        });
    }

    @Override
    public String getPageTitle() {
        return "赚平台币活动";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        if (renderThread != null) {
            // Interrupting the thread ends its wait, so it does not outlive the activity.
            renderThread.interrupt();
        }
    }
}
