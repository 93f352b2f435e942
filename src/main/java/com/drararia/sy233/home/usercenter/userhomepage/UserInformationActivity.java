/*
 * Lets the user edit their nickname, personal introduction and avatar. The cached "UserInfo" is
 * bound to the views in onCreate. Nickname and introduction edits go from an InputDialog through
 * validation or normalization to AccountManager.updateProfile. Their results arrive at the
 * "successNickname", "successIntroduce" or shared "error" callbacks, which update the view and
 * post "updataUserInfo". An avatar is taken from the camera (only after the "onAllow" callback) or
 * the gallery, cropped with UCrop, and uploaded with progress reported through uploadHandler.
 * "uploadSuccess" then updates the image and the cached UserInfo. imageUri is kept across
 * recreation in the saved state.
 */
package com.drararia.sy233.home.usercenter.userhomepage;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.utils.ImageCropHelper;
import app.imageload.ImageLoader;
import com.yalantis.ucrop.UCrop;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import app.util.DensityUtils;
import app.util.Logger;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;

import app.account.AccountManager;
import app.account.PublishApi;

import popup.InputDialog;
import popup.SelectPhotoPopup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户资料修改
 */
@ContentView(R.layout.activity_user_infomation)
public class UserInformationActivity extends BaseActivity {

    /**
     * onActivityResult branches on requestCode alone, so these must stay distinct from each other
     * and from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 0X111;    //拍照
    private static final int REQUEST_PICK_IMAGE = 0X112;       //选择图片

    @ViewInject(R.id.civ_user_head)
    private ImageView headImage;
    @ViewInject(R.id.tv_nickname)
    private TextView nicknameText;
    @ViewInject(R.id.tv_user_introduce)
    private TextView introduceText;

    /**
     * Target the camera writes its photo to; it is restored in onCreate so the crop step still
     * finds the photo if the activity was recreated while the camera was open.
     */
    private Uri imageUri;
    /**
     * Taken from PublicCache in onCreate and dereferenced right away by bindUserInfo, so the cache
     * must hold "UserInfo" before this page opens.
     */
    private UserInfo userInfo;

    /**
     * Seeded from userInfo each time the dialog opens and replaced by the accepted value before
     * the request, so the success handler can display it.
     */
    private String nicknameDraft;    //当前昵称
    private String introduceDraft;   //当前个性签名

    /**
     * Built once on the first avatar tap and reused after that, together with its listener.
     */
    private SelectPhotoPopup avatarDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatusWithSubtitle("用户资料", "", 1);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("sourceUri");//获取拍照得到的原始图片的Uri
        }
        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        bindUserInfo();
    }

    private void bindUserInfo() {
        ImageLoader.with(this).load(userInfo.getUsericon()).into(headImage);
        nicknameText.setText(userInfo.getNickname());
        if (!TextUtils.isEmpty(userInfo.getIntroduce())) {
            introduceText.setText(userInfo.getIntroduce());
        } else {
            introduceText.setText("未完善");
        }
    }

    @ViewClick(values = {R.id.ll_nickname, R.id.ll_user_head, R.id.ll_user_introduce})
    private void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.ll_nickname:      //昵称
                // The width is given in dp and converted to pixels before it is passed to the
                // dialog.
                int widthNickname = DensityUtils.dp2px(this, 60.0F);
                nicknameDraft = userInfo.getNickname();
                new InputDialog(this, nicknameDraft, "请输入昵称", 12, "支持中英文、数字、下划线", widthNickname, new InputDialog.InputListener() {
                    @Override
                    public void onResult(InputDialog inputDialog, int action, String input) {
                        if (action == 0) {           //确认保存
                            // An invalid nickname only shows a toast; no request is sent and
                            // nicknameDraft keeps the old value.
                            if (isValidNickname(input)) {
                                saveNickname(input);
                            } else {
                                Toast.makeText(UserInformationActivity.this, "昵称格式不正确", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).show();
                break;
            case R.id.ll_user_head:     //用户头像

                if (avatarDialog == null) {
                    avatarDialog = new SelectPhotoPopup(this, new SelectPhotoPopup.PhotoSourceListener() {
                        @Override
                        public void onSourceSelected(SelectPhotoPopup dialog, int which) {
                            // The camera is not opened here: a permission request is made and
                            // openCamera runs from the "onAllow" callback. Values other than 1 and
                            // 2 do nothing.
                            if (which == 2) {        //选择拍照
                                String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                                PermissionRequest isAllow = askPermissions(permissions, UserInformationActivity.this);
                                requestPermission(isAllow);
                            } else if (which == 1) { //选择相册
                                openGallery();
                            }
                        }
                    });
                }
                avatarDialog.show();
                break;
            case R.id.ll_user_introduce:    //个人介绍
                int widthSign = DensityUtils.dp2px(this, 90.0F);
                introduceDraft = userInfo.getIntroduce();
                new InputDialog(this, introduceDraft, "请输入个性签名", 30, "", widthSign, new InputDialog.InputListener() {
                    @Override
                    public void onResult(InputDialog inputDialog, int action, String input) {
                        if (action == 0) {           //确认保存
                            saveIntroduce(input);
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * The only path that opens the camera.
     */
    @CallbackMethad(id = "onAllow")
    public void onAllow(Object... params) {
        openCamera();
    }

    /**
     * The picked image comes back as the result Intent's data URI, read under REQUEST_PICK_IMAGE.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void openCamera() {
        try {
            //API 24 及以上通过FileProvider获取Uri
            if (Build.VERSION.SDK_INT < 24) {
                imageUri = ImageCropHelper.createCropUri(this);
            } else {
                imageUri = FileProvider.getUriForFile(this, "com.drararia.sy233.FileProvider", ImageCropHelper.createCropFile(this));
            }
            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//拍照图片输出路径
            // Lets the camera app write to, and read, the content URI it was handed.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (ActivityNotFoundException noFound) {
            showToast("未找到可用摄像头");
        }
    }


    //正则昵称格式:至少2位，只允许输入中英文、数字或下划线
    private boolean isValidNickname(String input) {
        // Null or shorter than 2 chars fails; otherwise the whole string must match CJK
        // U+4E00–U+9FA5 or \w (ASCII letters, digits, underscore). Example: "张三" and "ab_1" pass,
        // "a" and "a b" fail. No upper length is checked here.
        if (input != null) {
            if (input.length() < 2) {
                return false;
            }
            String regex = "[\u4e00-\u9fa5\\w]+";
            return input.matches(regex);
        }
        return false;
    }


    //保存昵称
    private void saveNickname(String input) {
        // An unchanged nickname sends nothing.
        if (!nicknameDraft.equals(input)) {
            nicknameDraft = input;
            showLoadingDialog("正在保存");
            // "0" selects the nickname update, so the introduction argument is left empty.
            AccountManager.getInstance(this).updateProfile(this, "0", "", input, "successNickname", "error");
        }
    }

    @CallbackMethad(id = "successNickname")
    private void onSuccessNickname(Object... params) {
        dismissLoadingDialog();
        // Other registered listeners are told to refresh; the userInfo field itself is not changed
        // here.
        CallbackManager.getInstance().post("updataUserInfo", true);
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        nicknameText.setText(nicknameDraft);
    }

    //错误响应
    @CallbackMethad(id = "error")
    private void onError(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    //保存个人简介
    private void saveIntroduce(String input) {
        // The comparison runs on the normalized text, so edits that only add spaces are not sent.
        // Example: "  hi \n  there " becomes "hi there".
        String introduce = normalizeIntroduce(input);
        if (!introduce.equals(introduceDraft)) {
            introduceDraft = introduce;
            showLoadingDialog("正在保存");
            // "1" selects the introduction update, so the nickname argument is left empty.
            AccountManager.getInstance(this).updateProfile(this, "1", introduceDraft, "", "successIntroduce", "error");
        }
    }

    /**
     * The input must be non-null because trim is called on it. Runs of whitespace, including
     * newlines and tabs, become one space before the second replaceAll runs.
     */
    private String normalizeIntroduce(String introduce) {       //去除字符串头尾的空格并把多个空格合并成一个空格;去除换行制表符
        return introduce.trim()
                .replaceAll("\\s+", " ")
                .replaceAll("\r|\n|\t", "");
    }

    //保存成功
    @CallbackMethad(id = "successIntroduce")
    private void onIntroduceSaved(Object... params) {
        dismissLoadingDialog();
        CallbackManager.getInstance().post("updataUserInfo", true);
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        // Text that is empty after normalization shows the same placeholder that bindUserInfo
        // uses.
        if (!TextUtils.isEmpty(introduceDraft)) {
            introduceText.setText(introduceDraft);
        } else {
            introduceText.setText("未完善");
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored. A camera photo is cropped from imageUri and a
        // gallery pick from the data URI, each into a new URI from createCropUri; the cropped
        // result returns under UCrop.REQUEST_CROP.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                Uri destination = ImageCropHelper.createCropUri(this);
                ImageCropHelper.startCrop(this, imageUri, destination, 1);
            } else if (requestCode == REQUEST_PICK_IMAGE) {
                Uri sourceUri = data.getData();//获取选中图片的Uri
                Uri destination = ImageCropHelper.createCropUri(this);
                ImageCropHelper.startCrop(this, sourceUri, destination, 1);
            } else if (requestCode == UCrop.REQUEST_CROP) {
                Uri resultUri = UCrop.getOutput(data);
                // A crop with no output URI is not uploaded and no dialog appears.
                if (resultUri != null) {
                    showLoadingDialog("正在上传：0%");
                    // Upload progress is reported through uploadHandler, and the result goes to
                    // the "uploadSuccess" or "uploadError" callback.
                    PublishApi.getInstance(this).uploadUserFiles(this, "uploadSuccess", "uploadError", uploadHandler, "0", "", resultUri);
                }
            }
        }
    }

    /**
     * Created in a field initializer, so it uses the looper of the thread that builds the
     * activity. Only messages with what == 0 change the dialog, to "正在上传：" followed by msg.obj,
     * and every message is marked as handled.
     */
    private Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                showLoadingDialog("正在上传：" + msg.obj.toString());
            }
            return true;
        }
    });

    @CallbackMethad(id = "uploadSuccess")
    private void onUploadSuccess(Object... params) {
        dismissLoadingDialog();
        String json = (String) params[0];
        try {
            // optString gives "" when "filefullpath" is absent, and that empty path is still
            // loaded and cached.
            String headUrl = new JSONObject(json).optString("filefullpath");
            Logger.log("头像路径：" + headUrl);
            ImageLoader.with(this).load(headUrl).into(headImage);
            //修改并更新缓存中的用户头像
            UserInfo userInfoCache = (UserInfo) PublicCache.getInstance().get("UserInfo");
            userInfoCache.setUsericon(headUrl);
            PublicCache.getInstance().put("UserInfo", userInfoCache);
            CallbackManager.getInstance().post("updataUserInfo", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @CallbackMethad(id = "uploadError")
    private void onUploadError(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(this, params[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads imageUri back from this bundle.
        super.onSaveInstanceState(outState);
        //保存原始图片路径：如拍照图片路径
        outState.putParcelable("sourceUri", imageUri);
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate.
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "用户资料页面";
    }
}
