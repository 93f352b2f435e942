/*
 * Web page screen that also acts as a route target for page script. onCreate loads the url,
 * exposes the full-screen bridge as "jsInterface", registers the web view with CallbackBus and
 * registers itself with WebViewRouteManager; onDestroy removes both. Methods tagged with a
 * CallbackMethad id take a Request and a Respons and finish by calling returnRespons. Most reply
 * at once; game selection replies only after another screen returns. The incoming game name and id
 * are kept to answer later requests.
 */
package com.drararia.sy233.home.h5;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.tryplay.AllTryplayGameActivity;
import com.drararia.sy233.webviewroute.Request;
import com.drararia.sy233.webviewroute.Respons;
import com.drararia.sy233.webviewroute.WebViewRouteManager;

import navigation.GameDetailLauncher;

@ContentView(R.layout.activity_webview_h5)
public class ShowH5Activity extends BaseWebViewActivity {
    private boolean showTitle;

    @Override
    public String getPageName() {
        return "H5页面";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, which has already built the client; defaults to true, so only
        // an explicit false hides the toolbar.
        showTitle = getIntent().getBooleanExtra("showTitle", true);
        loadPageUrl();
        webView.addJavascriptInterface(new FullscreenJsBridge(), "jsInterface");
        CallbackBus.getInstance().register("mWebView", webView);

        WebViewRouteManager.getInstance().register(WebViewRouteManager.ROUTE_KEY, this);//添加路由监听
        if (!showTitle) getToolbarHolder().toolbarLayout.setVisibility(View.GONE);

        if (getIntent() != null) {
            gameName = getIntent().getStringExtra("gameName");
            gameId = getIntent().getStringExtra("gameId");
            // Missing or empty extras become "", so fromGameName replies with "" rather than null
            // for an absent extra.
            gameName = TextUtils.isEmpty(gameName) ? "" : gameName;
            gameId = TextUtils.isEmpty(gameId) ? "" : gameId;
        }
    }

    @Override
    public void setupWebClient() {
        super.setupWebClient();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Hides the spinner once progress passes 90, e.g. at 91 or 100, unless a load
                // error was recorded.
                if (newProgress > 90 && !hasError) {
                    setLoadingVisible(false);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's own title replaces the one passed in the intent.
                getToolbarHolder().titleText.setText(title);
                super.onReceivedTitle(view, title);
            }


        });
    }


    private String gameId, gameName;
    @CallbackMethad(id = "selectGame")
    private void openGameSelector(Request request, Respons respons) {
        // The reply is held until the selector returns; a second request before then replaces the
        // held one.
        pendingRespons = respons;
        Intent intent = new Intent(ShowH5Activity.this,
                AllTryplayGameActivity.class);
        // Request code 123 must match the check in onActivityResult.
        startActivityForResult(intent, 123);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // With no result data both fields go back as ""; the result code is not checked.
            String gameName = "", gameId = "";
            if (data != null) {
                gameName = data.getStringExtra("gameName");
                gameId = data.getStringExtra("gameId");
            }
            if (pendingRespons != null) {
                pendingRespons.putResult("gameName", gameName);
                pendingRespons.putResult("gameId", gameId);
                pendingRespons.returnRespons();
            }
            // Cleared so that a later result with the same code sends no reply.
            pendingRespons = null;
        }
    }

    @CallbackMethad(id = "gameDetail")
    private void openGameDetail(Request request, Respons respons) {
        GameInfo gameInfo = new GameInfo();
        // Only gameId is filled in before opening the detail screen; the reply goes back at once
        // without data.
        gameInfo.gameId = request.getParamter("gameId").toString();
        GameDetailLauncher.open(this, gameInfo, null);
        respons.returnRespons();
    }

    private Respons pendingRespons;

    @CallbackMethad(id = "fromGameName")
    private void returnFromGameInfo(Request request, Respons respons){
        respons.putResult("fromGameName", gameName);
        respons.putResult("fromGameId", gameId);
        respons.returnRespons();
    }

    @CallbackMethad(id = "toast")
    private void showToastMessage(Request request, Respons respons) {
        showToast(request.parameters.get("msg").toString());
        respons.returnRespons();
    }

    @CallbackMethad(id = "close")
    private void closeActivity(Request request, Respons respons) {
        // finish only schedules teardown, so the reply below still goes out before onDestroy
        // unregisters the route.
        finish();
        respons.returnRespons();
    }

    @CallbackMethad(id = "showLoading")
    private void showLoadingDialog(Request request, Respons respons) {
        // Replies first, then shows the dialog with the page's msg parameter.
        respons.returnRespons();
        showProgressDialog(request.parameters.get("msg").toString());
    }

    @CallbackMethad(id = "hideLoading")
    private void hideLoadingDialog(Request request, Respons respons) {
        respons.returnRespons();
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister("mWebView");
        WebViewRouteManager.getInstance().unregister(WebViewRouteManager.ROUTE_KEY);
    }
}
