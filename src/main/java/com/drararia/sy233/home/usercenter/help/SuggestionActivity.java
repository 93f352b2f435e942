/*
 * Collects a feedback text of 10 to 200 characters and an optional picture, then sends both
 * through PublishApi. The picture is chosen with a system content picker, previewed with
 * ImageLoader, and on submit re-decoded at reduced size into a PNG file whose path becomes
 * uploadUri. Results arrive asynchronously: the activity registers with CallbackManager in
 * onCreate and unregisters in onDestroy, and the string ids passed to submitFeedback must match
 * the @CallbackMethad ids of the success and error handlers. Text length, text, picked URI and the
 * image flag live in fields read by the click, submit and back handlers.
 */
package com.drararia.sy233.home.usercenter.help;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.utils.ImageCropHelper;
import app.imageload.ImageLoader;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.account.PublishApi;

import popup.ConfirmDialog;

import imaging.BitmapSampleUtils;
import imaging.UriPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@ContentView(R.layout.activity_suggestion)
public class SuggestionActivity extends BaseActivity {
    @ViewInject(R.id.ll_add_image_layout)
    private LinearLayout addImageLayout;
    @ViewInject(R.id.rl_image_layout)
    private RelativeLayout imageLayout;
    @ViewInject(R.id.up_image)
    private ImageView uploadImage;
    @ViewInject(R.id.ed_question_desc)
    private EditText descInput;
    @ViewInject(R.id.count_number)
    private TextView countText;

    /**
     * Ties the picker started in onclick to the matching branch in onActivityResult.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0x112;
    /**
     * Built on the first commit tap and reused on later taps.
     */
    private Dialog confirmDialog;
    /**
     * sourceUri is the picked image; uploadUri is the compressed copy sent with the feedback, or
     * null when there is none.
     */
    public Uri sourceUri, uploadUri;
    /**
     * Kept current by the text watcher; submit and back handling read this field instead of
     * querying the EditText.
     */
    public int inputLength;
    /**
     * True while a picture is attached, which makes back ask for confirmation.
     */
    public boolean hasImage = false;

    public String inputText;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the picked URI is saved; the compressed copy is rebuilt from it on the next commit
        // tap.
        outState.putParcelable("sourceUri", sourceUri);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            sourceUri = savedInstanceState.getParcelable("sourceUri");
        }

        initView();
        // A restored URI re-shows the preview directly, without the load listener used after
        // picking.
        if (sourceUri != null) {
            hasImage = true;
            addImageLayout.setVisibility(View.GONE);
            imageLayout.setVisibility(View.VISIBLE);
            ImageLoader.with(this).load(UriPathUtils.getPath(this, sourceUri)).into(uploadImage);
        }

        // Registration is what lets the "uploadSuccess" and "uploadError" ids reach the annotated
        // methods below.
        CallbackManager.getInstance().register(this);

        // 请求输入焦点
        focusAndShowKeyboard(descInput);
        initStateHelper();
    }

    private void initView() {
        showStatusFull("意见反馈","", "提交", 65);

        // 最多输入200个字
        descInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});
        // 显示输入字数
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 37 characters shows "37 / 200".
                inputLength = s.length();
                countText.setText(inputLength + " / 200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The full text is stored for submitFeedback, which sends this field rather than
                // reading the EditText.
                inputText = s.toString();
            }
        });
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);

        if (v.getId() == R.id.toolbar_commit)
        {
            if (confirmDialog == null)
                confirmDialog = DialogUtils.createConfirmDialog(
                        this,
                        "确定要提交吗?",
                        true,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only button index 0 submits; any other choice just closes the
                                // dialog.
                                if (which == 0)
                                    submitFeedback();
                            }
                        });

            confirmDialog.show();
            // Compression runs synchronously in this click handler, so uploadUri is set before any
            // dialog button can be pressed.
            if (sourceUri != null) {
                String compressedPath = saveCompressedImage(this, UriPathUtils.getPath(this, sourceUri));
                // An empty path from saveCompressedImage leaves uploadUri null, and the feedback
                // then goes without an image.
                uploadUri = compressedPath.isEmpty() ? null : Uri.parse(compressedPath);
            }
        }
    }

    @ViewClick(values = {R.id.ll_add_image_layout, R.id.delete})
    public void onclick(View v) {
        // The keyboard is hidden before either opening the picker or removing the image.
        hideKeyboard(descInput);
        switch (v.getId()) {
            case R.id.ll_add_image_layout:
                // ACTION_GET_CONTENT with an image MIME type and the openable category lets the
                // user pick any openable image from a content provider.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.delete:
                // Clearing both URIs means a later submit sends no image and back no longer asks
                // for confirmation because of a picture.
                hasImage = false;
                // 删除图片后不再上传
                sourceUri = null;
                uploadUri = null;
                addImageLayout.setVisibility(View.VISIBLE);
                imageLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    private void submitFeedback() {
        // For example, 9 characters shows the toast and sends nothing, while 10 passes.
        if (inputLength < 10 || inputLength > 200)
        {
            showToast("请在输入框描述您的问题或建议，字数为10-200个字哦");
            return;
        }
        // The loading dialog stays up until one of the two callbacks dismisses it.
        showLoadingDialog("正在提交");

        // The two string ids must match the @CallbackMethad ids below; uploadUri may be null here.
        PublishApi.getInstance(this).submitFeedback(this, "uploadSuccess", "uploadError", inputText, uploadUri);
    }

    @CallbackMethad(id = "uploadSuccess")
    private void onUploadSuccess(Object ...values)
    {
        dismissLoadingDialog();
        showToast("我们已经收到您的反馈，感谢您的支持！");
        // The screen closes only after the success callback arrives.
        finish();
    }

    @CallbackMethad(id = "uploadError")
    private void onUploadError(Object ...values)
    {
        dismissLoadingDialog();
        // The second callback value is shown as the message, so the error callback needs at least
        // two values; the screen stays open for another attempt.
        Toast.makeText(SuggestionActivity.this, values[1].toString(), Toast.LENGTH_SHORT).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick leaves the previous image and URIs untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
                // hasImage and sourceUri are set before loading, and a failed load only swaps the
                // layouts back to the add button.
                hasImage = true;
                sourceUri = data.getData();

                ImageLoader.with(this)
                        .load(UriPathUtils.getPath(this, sourceUri))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false in both listener methods leaves the default
                                // handling of the result to the loader.
                                addImageLayout.setVisibility(View.VISIBLE);
                                imageLayout.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                addImageLayout.setVisibility(View.GONE);
                                imageLayout.setVisibility(View.VISIBLE);
                                return false;
                            }
                        })
                        .into(uploadImage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation when there is any text or an attached picture; otherwise it
        // closes right away.
        if (hasImage || inputLength > 0)
            new ConfirmDialog(this, "确定放弃提交?", "取消", "确定", new ConfirmDialog.ResultListener() {
                @Override
                public void onResult(ConfirmDialog dialog, int type) {
                    // Type 0 finishes the screen; any other result keeps the user here.
                    if (type == 0) {
                        finish();
                    }
                }
            }).show();
        else
            super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 注销回调
        CallbackManager.getInstance().unregister(this);
    }

    /**
     * 保存压缩后的图片
     * @param context
     * @param srcPath
     * @return
     */
    public String saveCompressedImage(Context context, String srcPath) {
        // The output file comes from ImageCropHelper.createCropFile, and its path is returned on
        // success.
        String pathName = ImageCropHelper.createCropFile(context).getPath();
        File fitstLoadFile = new File(pathName);
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);
        // The sample size is computed against a 480 by 800 target, and the second pass decodes the
        // scaled bitmap with it.
        newOpts.inSampleSize = BitmapSampleUtils.calculateInSampleSize(newOpts, 480, 800);
        newOpts.inJustDecodeBounds = false;
        /*加载目标图片文件*/
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        // A source that cannot be decoded as an image yields an empty path.
        if (bitmap == null)
            return "";
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fitstLoadFile);
            // PNG is lossless, so the quality value 90 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            // From KitKat on, only this file is scanned; older versions broadcast a media-mounted
            // event for the file URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(fitstLoadFile));
                context.sendBroadcast(intent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fitstLoadFile.getAbsoluteFile())));
            }
            return fitstLoadFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed again here in case the write threw before the close above; a
            // failing close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        // An empty string is returned when the image cannot be decoded or writing the file throws an IOException.
        return "";
    }

    /**
     * 获取当前页面名称
     * @return
     */
    @Override
    public String getPageTitle()
    {
        return "意见反馈页面";
    }
}
