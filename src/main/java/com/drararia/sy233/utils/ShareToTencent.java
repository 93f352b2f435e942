/*
 * Activity that shares a web page to QQ favourites, QQ friends, Qzone, WeChat chat or WeChat
 * Moments, reading its title, URL, description, target and image URL from intent extras. onCreate
 * shows a loading dialog and fires the "getNeTIcon" callback id, which runs loadNetIcon. That
 * method builds the shared icon bitmap and the image path, then fires "getAfterIcon". onIconReady
 * then dismisses the dialog and shareByStyle sends to the chosen target. QQ results return through
 * onActivityResult into qqListener, which closes the activity.
 */
package com.drararia.sy233.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.imageload.AppStorage;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareToTencent extends Activity {

    /**
     * Static and replaced on every onCreate, so the latest instance of this activity owns it.
     */
    public static Tencent tencentApi;

    //qq和微信的appid
    private static final String qqAppId = "YOUR_QQ_APP_ID";
    private String wxAppId = "YOUR_WX_APP_ID";
    /**
     * Created and registered with wxAppId in onCreate before any WeChat share call.
     */
    private IWXAPI wxApi;

    /**
     * Taken from the "imageurl" extra; null or empty selects the default-icon branch of
     * loadNetIcon.
     */
    private String imageUrl;
    private String iconFileName;
    /**
     * Set only when imageUrl is non-empty; holds the app temp directory where the rendered icon is
     * saved.
     */
    private File iconDir;
    private String shareTitle;
    private String shareUrl;
    private String shareDesc;
    /**
     * The image handed to QQ targets: the default icon URL when no imageUrl was given, otherwise
     * the local temp file path. Qzone sharing is refused while it is still empty.
     */
    private String shareImageUrl = "";
    /**
     * The rendered icon, used as the WeChat thumbnail and as the saved file's content; recycled in
     * onDestroy.
     */
    private Bitmap shareIcon = null;
    private String defaultIconUrl = "http://cdn.example/static/icon/ic_launcher_share_1.png";
    //对应不同的分享类型
    private ShareType shareStyle;
    private Bundle qzoneParams;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //qq
        tencentApi = Tencent.createInstance(qqAppId, this);
        //wechat
        wxApi = WXAPIFactory.createWXAPI(this, wxAppId);
        wxApi.registerApp(wxAppId);
        // Retries creation once if the first call returned null.
        if (tencentApi == null) {
            tencentApi = Tencent.createInstance(qqAppId, this);
        }
        //注册回调监听
        CallbackManager.getInstance().register(this);

        Bundle b = getIntent().getExtras();
        shareTitle = b.getString("webTitle");
        shareUrl = b.getString("webUrl");
        // The "Style" extra is cast directly to ShareType; if it is missing, shareStyle is null
        // and no branch in shareByStyle matches.
        shareStyle = (ShareType) b.get("Style");
        shareDesc = b.getString("Desc");
        imageUrl = b.getString("imageurl");

        loadingDialog = DialogUtils.createLoadingDialog(this, "正在唤起分享");
        loadingDialog.show();

        // The id matches the annotation on loadNetIcon.
        CallbackManager.getInstance().call("getNeTIcon", false);
    }

    /**
     * Falls back through the given URL, then the default icon URL, then the bundled
     * ic_launcher_share resource. The result is drawn onto white by renderBitmap, so a bitmap
     * always reaches shareIcon.
     */
    @CallbackMethad(id = "getNeTIcon")
    private void loadNetIcon(Object... listName) {
        Bitmap bitMap;
        if (TextUtils.isEmpty(imageUrl)) {
            bitMap = ImageUtils.downloadBitmap(defaultIconUrl);
            // offline: the app's own share icon
            if (bitMap == null) bitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
            shareIcon = renderBitmap(bitMap);
            // The default URL is used even when its download failed and the bundled resource was
            // drawn instead.
            shareImageUrl = defaultIconUrl;
        } else {
            bitMap = ImageUtils.downloadBitmap(imageUrl);
            if (bitMap == null) {
                bitMap = ImageUtils.downloadBitmap(defaultIconUrl);
            }
            if (bitMap == null) bitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_share);
            shareIcon = renderBitmap(bitMap);
            iconDir = AppStorage.getTempDir(this);
            // File.getName keeps the text after the last '/', so an imageUrl ending in
            // "/img/cover.png" gives "cover.png". That name's extension later picks the save
            // format.
            iconFileName = new File(imageUrl).getName();

            shareImageUrl = iconDir.getAbsolutePath()+"/"+iconFileName;

            // Writes shareIcon to the path already stored in shareImageUrl, so QQ targets read the
            // rendered icon, not the raw download.
            saveBitmap(iconDir.getAbsolutePath()+"/", iconFileName, shareIcon);
        }
        // Hands control to onIconReady through its annotation id.
        CallbackManager.getInstance().call("getAfterIcon", true);
        bitMap.recycle();
    }


    /**
     * 获取封面后启动分享
     */
    @CallbackMethad(id = "getAfterIcon")
    private void onIconReady(Object... listName) {
        loadingDialog.dismiss();
        shareByStyle();
    }

    /**
     * The checks are independent ifs, but shareStyle holds one value, so at most one target runs.
     * Every failure path calls showToast, which also finishes the activity.
     */
    private void shareByStyle() {
        if (shareStyle == ShareType.COLLECT) {
            //分享到收藏
            if (!isQQInstalled(this)) {
                showToast(this, "未安装QQ客户端");
            } else {
                shareToFavorites();
            }
        }
        if (shareStyle == ShareType.QQ) {
            //分享到QQ好友
            if (!isQQInstalled(this)) {
                showToast(this, "未安装QQ客户端");
            } else {
                shareToQQ();
            }
        }
        if (shareStyle == ShareType.QQ_ZONE) {
            //分享到QQ空间
            if (!isQQInstalled(this)) {
                showToast(this, "未安装QQ客户端");
            } else {
                if (TextUtils.isEmpty(shareImageUrl)) {
                    showToast(this, "分享失败");
                } else {
                    shareToQzone();
                }
            }
        }
        if (shareStyle == ShareType.WEIXIN) {
            //分享到微信
            if (!wxApi.isWXAppInstalled()) {
                showToast(this, "未安装微信客户端！");
            } else {
                // 0 selects the WeChat chat scene in shareToWeixin; 1 selects Moments.
                shareToWeixin(0, shareIcon);
            }
        }

        if (shareStyle == ShareType.WEIXIN_FRIENDS) {
            //分享到朋友圈
            if (!wxApi.isWXAppInstalled()) {
                showToast(this, "未安装微信客户端！");
            } else {
                shareToWeixin(1, shareIcon);
            }
        }
    }

    //分享到收藏
    public void shareToFavorites() {
        Bundle params = new Bundle();
        params.putString("app_name", getString(R.string.app_name));
        params.putString("title", shareTitle);
        params.putInt("req_type", 1);
        params.putString("description", shareDesc);
        params.putString("image_url", shareImageUrl);
        params.putString("url", shareUrl);
        // The result arrives through onActivityResult and qqListener.
        tencentApi.addToQQFavorites(this, params, qqListener);
    }

    //分享到QQ好友
    public void shareToQQ() {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareTitle);
        params.putString("summary", shareDesc);
        params.putString("appName", getString(R.string.app_name));
        params.putString("targetUrl", shareUrl);
        params.putString("imageUrl", shareImageUrl);

        tencentApi.shareToQQ(this, params, qqListener);
    }

    //分享到QQ空间
    private void shareToQzone() {
        qzoneParams = new Bundle();
        qzoneParams.putInt("req_type", 1);
        qzoneParams.putString("title", shareTitle);
        qzoneParams.putString("summary", shareDesc);
        qzoneParams.putString("appName", getString(R.string.app_name));
        qzoneParams.putString("targetUrl", shareUrl);
        ArrayList<String> imageUrls = new ArrayList<>();
        imageUrls.add(shareImageUrl);
        // Qzone takes a list of images; only the single shareImageUrl is sent.
        qzoneParams.putStringArrayList("imageUrl", imageUrls);

        tencentApi.shareToQzone(this, qzoneParams, qqListener);
    }

    /**
     * Errors show the SDK message and close through showToast. Completion and cancel close
     * directly, so the activity ends once QQ answers.
     */
    IUiListener qqListener = new IUiListener() {
        @Override
        public void onError(UiError arg0) {
            showToast(ShareToTencent.this, "分享失败！" + arg0.errorMessage);
        }

        @Override
        public void onComplete(Object arg0) {
            finish();
        }

        @Override
        public void onCancel() {
            finish();
        }
    };

    /**
     * state 0 posts to a chat session; any other value posts to the timeline. The thumbnail is a
     * 150x150 scaled copy, and the source bitmap is recycled once the copy exists. The activity
     * finishes right after sendReq, because no WeChat result is handled here.
     */
    private void shareToWeixin(int state, Bitmap bitmap) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareDesc;

        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        msg.setThumbImage(thumb);
        bitmap.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = state == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Drawing through an ImageView with a white background makes transparent areas of the icon
     * white.
     */
    public Bitmap renderBitmap(Bitmap bitMap) {
        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(bitMap);
        imageView.setBackgroundColor(getResources().getColor(R.color.white));
        Bitmap capturedBitmap = captureView(imageView);
        return capturedBitmap;
    }

    /**
     * For a freshly created view, width and height are 0, so the UNSPECIFIED specs let the
     * drawable's intrinsic size set the measured size. The view is then laid out at that size
     * before its drawing cache is read.
     */
    public Bitmap captureView(View v) {
        Bitmap screenshot;
        if (v == null) {
            return null;
        }
        v.setDrawingCacheEnabled(true);
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.buildDrawingCache();
        screenshot = v.getDrawingCache();
        if (screenshot != null) {
            return screenshot;
        } else {
            // If no drawing cache is available, the view is drawn into a new ARGB_8888 bitmap of
            // the view's laid-out size, offset by its scroll.
            v.setDrawingCacheEnabled(true);
            screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(screenshot);
            c.translate(-v.getScrollX(), -v.getScrollY());
            v.draw(c);
            return screenshot;
        }
    }

    /**
     * 文件保存
     */
    public static void saveBitmap(String filePath, String fileName, Bitmap bm) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(filePath + fileName);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (fileName != null && !"".equals(fileName)) {
                int index = fileName.lastIndexOf(".");
                // Rejects names whose last dot is final, such as "cover.", which have no extension
                // text.
                if (index != -1 && (index + 1 < fileName.length())) {
                    String end = fileName.substring(index + 1).toLowerCase();
                    if ("png".equals(end)) {
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } else if ("jpg".equals(end) || "jpeg".equals(end)) {
                        bm.compress(Bitmap.CompressFormat.JPEG, 75, out);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != out) {
                try {
                    out.close();
                    out = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a short toast on the application context so it outlives this activity, then finishes
     * the activity.
     */
    private void showToast(Context context, String text) {
        Toast toast = null;
        if (toast == null) {
            toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
        finish();
    }

    /**
     * 检查是否安装了QQ客户端！
     */
    public boolean isQQInstalled(Context context) {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        CallbackManager.getInstance().unregister(this);
        if (shareIcon != null) shareIcon.recycle();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the QQ SDK with qqListener. The listed request and result code
        // pairs are also given to handleResultData.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        if (requestCode == 10100 &&
                (resultCode == 10103 ||
                resultCode == 10104 ||
                resultCode == 11103)) {
            Tencent.handleResultData(data, qqListener);
        }
    }

}
