/*
 * Runs user-name registration on top of BaseInputDialog. doRegister trims the name and password,
 * encodes the password and starts an asynchronous register call. The call's result comes back
 * through the methods annotated with the matching ids "registerSuccess" and "registerError". On
 * success, when both fields were filled by onUserNameGenerated, a picture of the form is saved to
 * external storage and the gallery. The optional callback name from the arguments is then invoked
 * with true, and a prompt offers to log in and bind a phone, whose completion arrives at onBind.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import util.PasswordEncoder;
import util.ResourceUtil;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.usercenter.model.UserInfo;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;

import java.io.File;
import java.io.FileOutputStream;

public class RegisterByUserNameDialog extends BaseInputDialog {
    private static final String argKey = "data1";
    private String callbackName;

    public static RegisterByUserNameDialog newInstance(String callbackName) {
        RegisterByUserNameDialog dialog = new RegisterByUserNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString(argKey, callbackName);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackName = getArguments().getString(argKey, "");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getDialogTag() {
        return "RegisterByUserName";
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("用户名注册");
        agreementView.setVisibility(View.VISIBLE);
        userNameEdit.setHint(ResourceUtil.getString(activity, "sy233input_username"));
        passwordEdit.setHint(ResourceUtil.getString(activity, "sy233set_login_pwd"));
        agreementView.setVisibility(View.VISIBLE);
        // Tapping the agreement view opens the terms page in a WebViewDialog through the fragment
        // manager.
        agreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewDialog.newInstance("服务条款", "http://docs.example/doc/agreement.html").show(getFragmentManager(), "WebViewDialog");
            }
        });
    }

    @Override
    protected String getTitle() {
        return "注册";
    }

    protected String getType() {
        return "1";
    }

    protected String getHeaderText() {
        return "注册";
    }

    protected String getPositiveText() {
        return "确定";
    }

    protected String getInputHint() {
        return "亲，请输入您的手机号";
    }

    @Override
    protected void doRegister() {
        showLoading(ResourceUtil.getString(activity, "sy233registing"));
        // Only the encoded form of the trimmed password is sent; the user name is trimmed but
        // otherwise sent as typed.
        String password = PasswordEncoder.encode(passwordEdit.getText().toString().trim());
        // The last two strings match the @CallbackMethad ids of onRegisterSuccess and
        // onRegisterError below.
        UserController.getInstance(activity).register(getDialogTag(), false, userNameEdit.getText().toString().trim(), password, "", "registerSuccess", "registerError");
    }

    @CallbackMethad(id = "registerSuccess")
    private void onRegisterSuccess(final LoginModel loginModel) {
        dismissLoadingDelayed();
        Toast.makeText(activity,"注册成功",Toast.LENGTH_SHORT).show();

        // The tags are set to 1 only in onUserNameGenerated, so this is true when both fields hold
        // generated credentials.
        boolean isAutoGenAccount = ((Integer) passwordEdit.getTag() == 1 && (Integer) userNameEdit.getTag() == 1);
        if (isAutoGenAccount) {
            // The screenshot is taken from rootView, so the saved picture shows the form with the
            // generated name and password.
            saveAccountImage(rootView, userNameEdit.getText().toString().trim());
        }

        if (!TextUtils.isEmpty(callbackName)) {
            CallbackManager.getInstance().invoke(callbackName, true);
        }
        // Only which == 0 logs in with the new account's LoginModel and then offers binding. Any
        // other button value just closes this dialog.
        DialogFactory.create(activity, "当前账号未绑定手机，绑定后可自行找回密码，保护账号安全。", "取消", "绑定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showLoading("解绑中...");
                            UserController.getInstance(activity)
                                            .login(
                                                    getDialogTag(),
                                                    loginModel,
                                                    null,
                                                    null,
                                                    new UserController.LoginCallback() {
                                                        @Override
                                                        public void onSuccess(UserInfo userInfo) {
                                                            dismissLoadingDelayed();
                                                            // "onBind" matches the id of onBindSuccess, which
                                                            // runs once binding completes.
                                                            BindPhoneDialog.newInstance(
                                                                    "onBind", false, true)
                                                                    .show(
                                                                            activity.getFragmentManager(),
                                                                            "BindOrUnbindPhoneDialog");
                                                        }

                                                        @Override
                                                        public void onError(
                                                                int errorCode, String error) {
                                                            dismissLoadingDelayed();
                                                            showToast(error);
                                                        }
                                                    });
                        } else {
                            dismiss();
                        }
                    }
                })
                .show();
    }

    @CallbackMethad(id = "onBind")
    private void onBindSuccess(int type) {
        // Stored user info is cleared before closing; the type argument is not read.
        UserController.getInstance(activity).clearUserInfo();
        dismiss();
    }

    @CallbackMethad(id = "registerError")
    private void onRegisterError(Object... params) {
        dismissLoadingDelayed();
        // Expects the message as the second parameter; params[1] is cast to String for the toast.
        Toast.makeText(activity, (String) params[1], Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "onGenUserName")
    private void onUserNameGenerated(String genUserName, String password) {
        // The option box is forced on, disabled and hidden so the user cannot turn it off for a
        // generated account.
        optionCheckBox.setChecked(true);
        optionCheckBox.setEnabled(false);
        optionCheckBox.setVisibility(View.GONE);
        userNameEdit.setText(genUserName);
        passwordEdit.setText(password);
        // These tags mark both fields as generated for the check in onRegisterSuccess.
        userNameEdit.setTag(1);
        passwordEdit.setTag(1);
        showToast("已为你自动生成用户名和密码");
    }

    /**
     * Draws the view into a white-backed bitmap, then writes it as PNG to the root of external
     * storage, named after the user name. It also inserts the file into MediaStore and broadcasts
     * a media scan so the gallery shows it. Any failure while writing is only printed.
     */
    public void saveAccountImage(View view, String userName) {
        // 创建对应大小的bitmap
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(Color.WHITE);
        Bitmap bitmap = captureView(view);
        try {
            boolean sdCardExit = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); //判断sd卡是否已挂载
            String fileName = userName + "自动注册" + "账号"+".png";
            if (!sdCardExit) {
                // When storage is not mounted, nothing is written and no toast is shown.
                return;
            }
            File rootDir = Environment.getExternalStorageDirectory();
            File targetFile = new File(rootDir, fileName);
            FileOutputStream fos = new FileOutputStream(targetFile);
            try {
                // PNG is lossless, so the quality value of 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            //保存图片后发送广播通知更新数据库
            //把文件插入到系统图库
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), targetFile.getAbsolutePath(), fileName, null);
            //通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(targetFile));
            activity.sendBroadcast(scannerIntent);
            showToast("账号已自动保存到sd卡");
        } catch (Exception e) {
            e.printStackTrace();
        }
        view.destroyDrawingCache();
    }

    /**
     * Bitmap.createBitmap rejects a zero width or height, so the view must already be laid out at
     * its full size.
     */
    private Bitmap captureView(View view) {

        int w = view.getWidth();
        int h = view.getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        c.drawColor(Color.WHITE);
        /** 如果不设置canvas画布为白色，则生成透明 */

        view.layout(0, 0, w, h);
        view.draw(c);

        return bmp;
    }

    public interface UserInfoListener {
        void onUserInfo(UserInfo userInfo);
    }
}
