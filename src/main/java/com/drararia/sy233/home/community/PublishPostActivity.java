package com.drararia.sy233.home.community;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.RichEditorInputWebView;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.utils.FileUtils;

import app.util.DensityUtils;

import app.account.PublishApi;

import org.jsoup.nodes.Element;

import app.imageload.AppStorage;

import app.account.CommunityApi;

import imaging.BitmapSampleUtils;

import imaging.UriPathUtils;

import logging.HashUtils;

import app.util.Logger;

import org.jsoup.Jsoup;

import org.jsoup.select.Elements;

import org.jsoup.nodes.Document;

import org.jsoup.nodes.Node;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_publish_post)
public class PublishPostActivity extends BaseActivity {

    /**
     * Local paths of the images found in the editor HTML, in document order. Each extraction
     * clears and rebuilds it, so it never carries images over from earlier calls.
     */
    private List<String> imagePaths = new ArrayList<>();
    @ViewInject(R.id.iv_choose_photo)
    private ImageView choosePhotoButton;
    @ViewInject(R.id.input_webview)
    private RichEditorInputWebView editorWebView;
    /**
     * Preview images wider than this are shown at this width in the editor, with the height scaled
     * to keep the aspect ratio.
     */
    private static final int PREVIEW_MAX_WIDTH = 150;
    private static final int REQUEST_PICK_IMAGE = 291;
    private static final int REQUEST_CHOOSE_MODULE = 292;
    @ViewInject(R.id.cb_text_bold)
    private CheckBox boldCheckBox;
    @ViewInject(R.id.et_input_title)
    private EditText titleInput;
    @ViewInject(R.id.tv_title_count)
    private TextView titleCount;
    @ViewInject(R.id.tv_choose_section)
    private TextView sectionText;
    private String moduleId;
    private String moduleName;
    private String contentHtml;
    /**
     * Generated upload names, index-aligned with imagePaths. Set at submit time and read again by
     * compressAllImages after the post succeeds.
     */
    private List<String> newImageNames;
    private Dialog confirmDialog;
    /**
     * 3 * 1024 * 1024 = 3,145,728 bytes. A GIF above this is refused when picked. Any other image
     * still above it after a first re-encode gets a second pass at lower quality.
     */
    private long maxImageBytes = 3 * 1024 * 1024;
    /**
     * Editor scroll offset recorded by the script callback. The image-insert path adds each
     * preview's height to it so the view follows the new image.
     */
    private int scrollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy. The API calls below name their result
        // handlers by the @CallbackMethad ids declared in this class.
        CallbackManager.getInstance().register(this);
        showStatusFull("发帖", "", "发表", 65);
        getStateHelper().titleText.setTextColor(getResources().getColor(R.color.colorPrimary));
        Intent intent = getIntent();
        moduleId = intent.getStringExtra("moduleId");
        moduleName = intent.getStringExtra("moduleName");
        // A section passed in by the caller is shown and preselected. Otherwise moduleId stays
        // null until the user picks one, and submit refuses to go on.
        if (!TextUtils.isEmpty(moduleName)) {
            sectionText.setText(moduleName);
            sectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
        initPermissionMessages();
        // While the title has focus, the image and bold tools, which act on the body editor, are
        // disabled. Leaving the title also unchecks bold.
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    boldCheckBox.setChecked(false);
                }
                choosePhotoButton.setEnabled(!hasFocus);
                boldCheckBox.setEnabled(!hasFocus);
            }
        });
        // Consumes the Done action and the Enter key-down, which keeps the title on one line.
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    return true;
                }

                if (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return true;
                }

                return false;
            }
        });
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString().trim();
                // The trimmed text is counted, so surrounding spaces are ignored: "  Hello " shows
                // 5/30.
                titleCount.setText(string.length() + "/30");
            }
        });
        focusAndShowKeyboard(titleInput);
    }

    private void initPermissionMessages() {
        // Exposes EditorScriptInterface to the page's script under the name interface. Its
        // isInputBold method keeps the bold checkbox in step with the element name the script
        // reports.
        editorWebView.addJavascriptInterface(new EditorScriptInterface(), "interface");
        editorWebView.setEditorFontSize(15);
        editorWebView.setEditorFontColor(Color.parseColor("#333333"));
        editorWebView.setPadding(15, 15, 15, 15);
        WebSettings settings = editorWebView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        //清除webview中的内存缓存
        editorWebView.clearCache(false);
        editorWebView.setPlaceholder("说点儿什么吧万一产生共鸣了呢");
    }

    @ViewClick(values = {R.id.cb_text_bold, R.id.iv_choose_photo, R.id.tv_choose_section})
    private void onEditorToolClick(View v) {
        switch (v.getId()) {
            case R.id.cb_text_bold:
                editorWebView.toggleBold();
                break;
            case R.id.iv_choose_photo:
                // The current HTML is re-parsed so the nine-image limit counts only images still
                // in the body, not ones since deleted. An empty body just clears the list without
                // parsing.
                contentHtml = editorWebView.getHtml();
                if (!TextUtils.isEmpty(contentHtml)) {
                    extractImagesFromHtml();
                } else {
                    imagePaths.clear();
                }
                // Picking is allowed only while fewer than 9 images are present.
                if (imagePaths.size() < 9) {
                    requestUnknownSourcesPermission();
                } else {
                    Toast.makeText(this, "帖子最多上传9张图片哦", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_choose_section:
                Intent intent = new Intent(this, AllModuleActivity.class);
                intent.putExtra("isSelect", true);
                startActivityForResult(intent, REQUEST_CHOOSE_MODULE);
                break;
        }
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        // The checks run in a fixed order and stop at the first failure: non-empty title, at least
        // 5 characters after trimming, a chosen section, non-empty HTML, then the body codes from
        // extractImagesFromHtml.
        if (v.getId() == R.id.toolbar_commit) {
            String title = titleInput.getText().toString().trim();
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(PublishPostActivity.this, "请填写标题", Toast.LENGTH_SHORT).show();
                return;
            } else if (title.length() < 5) {
                Toast.makeText(PublishPostActivity.this, "标题最少5个字符", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(moduleId)) {
                Toast.makeText(PublishPostActivity.this, "您还未选择发布的版块哦", Toast.LENGTH_SHORT).show();
                return;
            }
            contentHtml = editorWebView.getHtml();
            if (TextUtils.isEmpty(contentHtml)) {
                Toast.makeText(PublishPostActivity.this, "请填写帖子内容", Toast.LENGTH_SHORT).show();
                return;
            }
            // Besides returning the code, this refills imagePaths from contentHtml, and the
            // renaming step below depends on that.
            int count = extractImagesFromHtml();
            if (count == 1) {
                Toast.makeText(PublishPostActivity.this, "内容体不能超过2000个字符", Toast.LENGTH_SHORT).show();
                return;
            }
            if (count == 2) {
                Toast.makeText(PublishPostActivity.this, "内容体不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            // Only names are made here. The HTML sent with the post points at the new names, while
            // the files themselves are written and uploaded after the post succeeds.
            if (imagePaths.size() > 0) {
                Logger.debug("html替换前:" + contentHtml);
                newImageNames = compressImagePaths(imagePaths);
                contentHtml = replaceImageSources(newImageNames);
                Logger.debug("html替换后:" + contentHtml);
            }
            showLoadingDialog("正在发表");
            // The last two arguments are the @CallbackMethad ids of onCommitSuccess and
            // onCommitError.
            CommunityApi.getInstance(this).publishPost(this, moduleId, title, contentHtml, "successCommit", "errorCommit");
        }
    }

    @CallbackMethad(id = "successCommit")
    private void onCommitSuccess(final String postId) {
        dismissLoadingDialog();
        Toast.makeText(PublishPostActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
        // Image decoding, writing and upload run off the UI thread. The activity opens the section
        // page and finishes without waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadPostImages(postId);
            }
        }).start();
        Intent intent = new Intent(this, ModuleDetailActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.putExtra("moduleName", moduleName);
        startActivity(intent);
        finish();
    }

    @CallbackMethad(id = "errorCommit")
    private void onCommitError(int errorCode, String message) {
        dismissLoadingDialog();
        Toast.makeText(PublishPostActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Relies on imagePaths and newImageNames still holding their submit-time values. Each image is
     * written to the temp directory under its generated name, then the list of those paths is
     * uploaded with the post id.
     */
    private void uploadPostImages(String postId) {
        if (imagePaths.size() > 0) {
            List<String> newImagePaths = compressAllImages(imagePaths);
            PublishApi.getInstance(this).uploadPostImages(this, postId, newImagePaths, "success", "error");
        }
    }

    /**
     * Its methods are called from the page's script on a thread other than the UI thread, so
     * checkbox updates are posted with runOnUiThread.
     */
    public class EditorScriptInterface {
        private boolean bold;

        @JavascriptInterface
        public void isInputBold(String elementName) {
            // Kept for onActivityResult, which continues scrolling from this offset after
            // inserting an image.
            scrollY = editorWebView.getScrollY();
            Logger.debug("scrollY:" + scrollY);
            Logger.debug("elementName:" + elementName);
            // Only the names b and strong count as bold. Any other name, null included, unchecks
            // the box.
            bold = "b".equals(elementName) || "strong".equals(elementName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boldCheckBox.setChecked(bold);
                }
            });
        }
    }

    /**
     * Opens the system content picker for an openable image. The choice comes back to
     * onActivityResult under REQUEST_PICK_IMAGE.
     */
    private void requestUnknownSourcesPermission() {
        Intent intent = new Intent();
        intent.setType("image/*");//选择图片
        intent.setAction(Intent.ACTION_GET_CONTENT);//得到图片后返回本界面
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    // 返回 1：文字超过2000个字符；2：内容只有换行
    private int extractImagesFromHtml() {
        imagePaths.clear();
        Document doc = Jsoup.parse(contentHtml);
        int errorNumber = 0;
        // A code of 2 results only when every body child is a br. For example, "<br><br>" gives 2,
        // while "<br>hi" resets to 0 at its second node. An empty body has no children and gives
        // 0.
        for (Node node : doc.body().childNodes()) {
            if (node.nodeName().equals("br")) {
                errorNumber = 2;
            } else {
                errorNumber = 0;
                break;
            }
        }
        // This runs after the br scan, so text of more than 2000 characters returns 1 even when the
        // body holds only line breaks.
        if (doc.body().text().length() > 2000) {
            errorNumber = 1;
        }
        Elements imgs = doc.getElementsByTag("img");
        for (Element img : imgs) {
            if ("img".equals(img.tagName())) {
                String src = img.attr("src");
                // 去掉 "file://" 前缀
                imagePaths.add(src.substring(7));
            }
        }
        return errorNumber;
    }

    private List<String> compressAllImages(List<String> imagePaths) {
        List<String> compressImages = new ArrayList<>();
        // Pairs each path with the name at the same index in newImageNames, so the two lists must
        // match in length and order.
        for (int i = 0; i < imagePaths.size(); i++) {
            compressImages.add(compressImage(imagePaths.get(i), newImageNames.get(i)));
        }
        return compressImages;
    }

    private List<String> compressImagePaths(List<String> imagePaths) {
        List<String> imageNames = new ArrayList<>();
        for (String imagePath : imagePaths) {
            File f = new File(imagePath);
            String directory = generateImageName(f);
            imageNames.add(directory);
        }
        return imageNames;
    }

    private String compressImage(String filePath, String fileName) {
        File f = new File(filePath);
        File directory = AppStorage.getTempDir(this);
        File target = new File(directory, fileName);
        String ext_name = f.getName();
        // The extension keeps its dot and is compared case-insensitively: photo.gif gives .gif,
        // which matches .GIF.
        String extension = ext_name.substring(ext_name.lastIndexOf("."));
        // GIFs are copied unchanged. Anything else is decoded and rewritten as JPEG at quality
        // 100, and if the result is still larger than maxImageBytes, it is re-encoded at quality
        // 90.
        if (extension.toUpperCase().equals(".GIF")) {
            try {
                FileUtils.copyFile(f, target);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            saveCompressedBitmap(filePath, target, 100);
            if (target.length() > maxImageBytes) {
                // Using target as both source and destination works because saveCompressedBitmap
                // finishes decoding before it deletes and rewrites the file.
                saveCompressedBitmap(target.getAbsolutePath(), target, 90);
            }
        }
        return target.getAbsolutePath();
    }

    private void saveCompressedBitmap(String filePath, File target, int quality) {
        BitmapFactory.Options options;
        options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, which set a sample size aimed at 1080 by
        // 1080. The second decode then loads the downsampled pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = BitmapSampleUtils.calculateInSampleSize(options, 1080, 1080);
        options.inJustDecodeBounds = false;
        Bitmap mBitmapBM = BitmapFactory.decodeFile(filePath, options);
        // If decoding fails, the target is left untouched and nothing is written.
        if (mBitmapBM == null) {
            return;
        }
        if (target.exists()) {
            target.delete();
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(target);
            // The output is always JPEG, even though the target name keeps the source's extension.
            mBitmapBM.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String generateImageName(File file) {
        String ext_name = file.getName();
        String extension = ext_name.substring(ext_name.lastIndexOf("."));
        String fileHash = HashUtils.hashFile(file);
        String currentTimeStr = String.valueOf(System.currentTimeMillis());
        // Mixing the file hash with the current milliseconds yields a new name on each submit,
        // even for the same image. The extension is kept, so cat.png becomes a hash followed by
        // .png.
        return HashUtils.hash(fileHash + currentTimeStr) + extension;
    }

    private String replaceImageSources(List<String> extractBodyText) {
        Document doc = Jsoup.parse(contentHtml);
        Elements imgs = doc.getElementsByTag("img");
        for (int i = 0; i < imgs.size(); i++) {
            // Each src becomes the generated name at the same index and gets a full-width block
            // style.
            if ("img".equals(imgs.get(i).tagName())) {
                imgs.get(i).attr("src", extractBodyText.get(i));
                imgs.get(i).attr("style", "display:block;width:100%;margin:10px 0 10px 0;");
            }
        }
        // The serialised body starts with <body> (6 characters) and ends with </body> (7), the
        // counts the substring removes.
        String body = doc.body().toString();
        // 去掉外层的 <body> 和 </body>
        return body.substring(6, body.length() - 7);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            boldCheckBox.setChecked(false);
            // The file path is resolved from the picker's content Uri. A name without a dot is
            // refused, since the extension drives the GIF checks and the generated names.
            Uri uri = data.getData();
            String extractFilePath = UriPathUtils.getPath(this, uri);
            File file = new File(extractFilePath);
            String ext_name = file.getName();
            if (ext_name.lastIndexOf(".") < 0) {
                Toast.makeText(PublishPostActivity.this, "不支持该图片格式，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            String extension = ext_name.substring(ext_name.lastIndexOf("."));
            // Only oversized GIFs are refused here, because GIFs are later copied without
            // re-encoding, while other large images get shrunk.
            if (file.length() > maxImageBytes && extension.toUpperCase().equals(".GIF")) {
                Toast.makeText(PublishPostActivity.this, "GIF图太大，请重新选择", Toast.LENGTH_SHORT).show();
                return;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(extractFilePath, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            // Example: a 600 x 400 image previews at 150 x 100, with the height computed as 400 *
            // 150 / 600. An image 120 px wide keeps its own size.
            int showWidth = outWidth > PREVIEW_MAX_WIDTH ? PREVIEW_MAX_WIDTH : outWidth;
            int showHeight = outWidth > PREVIEW_MAX_WIDTH ? (int) (outHeight * PREVIEW_MAX_WIDTH * 1.0f / outWidth) : outHeight;
            editorWebView.insertImage("file://" + extractFilePath, "unknown error", showWidth + "px", showHeight + "px");
            Logger.debug("preScrollY:" + scrollY);
            Logger.debug("showHeight:" + showHeight);
            // A zero offset falls back to the live scroll position. The preview height, converted
            // from dp to pixels, is then added so the new image scrolls into view.
            scrollY = (scrollY == 0) ? editorWebView.getScrollY() : scrollY;
            scrollY = scrollY + DensityUtils.dpToPx(this, showHeight);
            editorWebView.scrollTo(0, scrollY);
        } else if (requestCode == REQUEST_CHOOSE_MODULE && resultCode == RESULT_OK) {
            // Replaces any section passed in at launch with the picker's returned id and name.
            moduleId = data.getStringExtra("moduleId");
            moduleName = data.getStringExtra("moduleName");
            sectionText.setText(moduleName);
            sectionText.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    @Override
    public void onBackPressed() {
        String title = titleInput.getText().toString().trim();
        String html = editorWebView.getHtml();
        // Leaves at once only when both title and body are empty. Otherwise it asks first.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(html)) {
            super.onBackPressed();
        } else {
            confirmDialog = DialogUtils.createDialog(
                    this,
                    "确认退出发表吗？",
                    "",
                    "继续发表",
                    "退出",
                    true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only which == 0 leaves the page. Calling the superclass method
                            // directly skips this override, so the dialog is not shown again.
                            if (which == 0) {
                                PublishPostActivity.super.onBackPressed();
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "发表帖子页面";
    }
}
