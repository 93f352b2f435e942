/*
 * Shows a web page in a dialog. The page is either the URL given to newInstance or, when that is
 * empty, one fetched through UserController and delivered to onUrlLoaded. Every URL is loaded
 * through buildSignedUrl, which appends encrypted token and sign parameters. Back presses walk the
 * web view's history before the dialog is dismissed.
 */
package app.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.net.HttpRequest;
import app.util.AesUtil;
import app.util.Logger;
import app.util.RandomKeyUtil;
import util.ResourceUtil;
import app.util.StringCodec;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.view.InformationLayout;

import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class InformationDialog extends BaseDialogFragment {
    private static String titleKey = "title";
    private static String urlKey = "url";
    protected WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        InformationLayout contentView = new InformationLayout(inflater.getContext());
        this.setContentView(contentView);
        final String url = getArguments().getString(urlKey);
        String title = getArguments().getString(titleKey);
        this.setTitle(title);

        webView = (WebView) findViewById(6001);
        // The back view may be absent from the layout; when present it acts like a back press.
        View backView = findViewById(ResourceUtil.getId(activity, "back"));

        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shouldIntercept();
                }
            });
        }

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(buildSignedUrl(url));
        } else {
            // 请求资讯
            UserController.getInstance(activity).getGameNewsUrl(getDialogTag(), "onSuccess", "onError");
        }
        return contentView;
    }

    /**
     * Loads the URL fetched by getGameNewsUrl, signed the same way as a passed URL.
     */
    @CallbackMethad(id = "onSuccess")
    private void onUrlLoaded(String url, boolean isNewUrl) {
        webView.loadUrl(buildSignedUrl(url));
    }

    @CallbackMethad(id = "onError")
    private void onUrlError(int code, String error) {

    }

    @Override
    public String getDialogTag() {
        return "InformationDialog";
    }

    @Override
    public boolean shouldIntercept() {
        boolean intercept = false;
        if (webView.canGoBack()) {
            webView.goBack();
            intercept = true;
        } else {
            dismiss();
            intercept = super.shouldIntercept();
        }
        return intercept;
    }

    /**
     * 创建资讯界面
     * @param title 标题
     * @param url 需要加载的URL地址
     * @return 资讯界面
     */
    public static InformationDialog newInstance(String title, String url) {
        InformationDialog dialog = new InformationDialog();
        Bundle bundle = new Bundle();
        bundle.putString(titleKey, title);
        bundle.putString(urlKey, url);
        dialog.setArguments(bundle);

        return dialog;
    }

    /**
     * 添加uuid、token以及其他参数用于校验签名的外链,用encryptQuery加密
     * @param url url
     * @return 含token的url
     */
    private String buildSignedUrl(String url) {
        // A fresh random key encrypts the header parameters into the token value. That key,
        // encrypted with the key read from a system property, is encoded and URL-encoded into
        // sign. If any step throws, the trace is printed and sign keeps its initial value.
        String pubExponent = "";
        String keyByte = null;
        byte[] keyRelByte = new byte[0];

        try {
            keyRelByte = RandomKeyUtil.generateKey();
            byte[] cipherData = AesUtil.encrypt(keyRelByte, StringCodec.decode(System.getProperty("sy233.server.publicKey", "")));
            keyByte = StringCodec.encode(cipherData);

            pubExponent = URLEncoder.encode(keyByte, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String token = (String) (PublicCache.getInstance().get("token"));
        String uuid = (String) (PublicCache.getInstance().get("HeaderUUID"));

        GameInfo gameInfo = (GameInfo) PublicCache.getInstance().get("gameInfo");
        Map<String, Object> headerParams = new HashMap<String, Object>();
        headerParams.put("uuid", uuid);
        // The token entry is sent only when one is cached, and appKey only when game info is
        // cached; uuid is always put, even if the cache lacks it.
        if (!TextUtils.isEmpty(token)) {
            headerParams.put("token", token);
        }

        if (gameInfo != null) {
            headerParams.put("appKey", gameInfo.appKey);
        }
        headerParams.put("", 5);
        headerParams.put("gamePlatform", "android");
        Logger.debug( "headerParams" + headerParams.keySet().toString());

        String result = HttpRequest.encryptQuery(headerParams, keyRelByte);
        // Joins with & when the URL already has a query: page?a=1 becomes page?a=1&token=…&sign=…,
        // while page becomes page?token=…&sign=….
        if (url.contains("?")) {
            url = url + "&token=" + result + "&sign=" + pubExponent;
        } else {
            url = url + "?token=" + result + "&sign=" + pubExponent;
        }

        return url;
    }
}
