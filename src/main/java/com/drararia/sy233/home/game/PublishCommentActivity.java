/*
 * Runs a screen where the user writes, or edits, a star-rated text review of one game with
 * attached images. On create it reads gameId and gameName from the intent, builds the views and
 * asks GameService whether a review already exists. Results come back through CallbackManager,
 * which calls the annotated methods by their string ids. An existing review fills the form,
 * downloads its images into local cache files and switches to edit mode. Gallery picks pass
 * through the "pressImage" then "upData" callbacks, and submitting checks the form before
 * PublishApi uploads text, stars and local image files on a background thread.
 */
package com.drararia.sy233.home.game;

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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.GridSpacingItemDecoration;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.PublishOrgModel;
import com.drararia.sy233.utils.ImageCropHelper;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.RegexSpaceReplacer;

import app.account.GameService;
import app.account.PublishApi;
import app.comment.ImageGridAdapter;
import app.swipe.TouchStateListener;
import app.util.DensityUtils;
import app.util.Logger;

import dialogs.WebPopupDialog;

import imaging.BitmapSampleUtils;
import imaging.UriPathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The images list is shared by reference with ImageGridAdapter, so each change to it is followed
 * by a notify call on the adapter.
 */
@ContentView(R.layout.activity_publish_comment)
public class PublishCommentActivity extends BaseActivity implements TouchStateListener {
    /**
     * onDragEnd starts the picker with this code; onActivityResult treats any other request code
     * as a replacement pick.
     */
    private final static int REQUEST_PICK_NEW_IMAGE           = 0x112;    // pick image from gallery

    private final static int REQUEST_PICK_REPLACE_IMAGE   = 0x113;    // replace image from gallery

    /**
     * 此布局需要的图片显示
     */
    @ViewInject(R.id.recyclerview)
    protected RecyclerView    recyclerView;
    /**
     * Built in setupViews with this activity as its TouchStateListener, so grid gestures come back
     * to the listener methods below.
     */
    ImageGridAdapter          adapter;
    private GridLayoutManager layoutManager;

    /**
     * 图片数据集合
     */
    private ArrayList<ImageInfo> images;

    /**
     * 网络图片数据集合
     */
    private ArrayList<ImageInfo> networkImages;

    /**
     * Cleared and rebuilt from images on each submit, so it always matches the grid at submit
     * time.
     */
    private ArrayList<Uri> imageUris;   // 图片Uri集合,用于上传
    /**
     * 以下是页面其他View
     */
    private String               gameId;
    private String gameName;   // 游戏名称
    @ViewInject(R.id.ed_question_desc)
    private EditText commentEdit;   // 评论主体部分

    public String content;   // 评论内容
    @ViewInject(R.id.rating_bar)
    private MyRatingBar ratingBar;   // 评星控件

    @ViewInject(R.id.desc_star)
    private TextView starDescView;   // 评星描述

    /**
     * Stays empty for a new review; filled from the server when an existing review is loaded, and
     * sent with each submit.
     */
    private String commentId = "";   // 评论id,用于判断是否为修改

    /**
     * Set to 1 once an existing review has been loaded into the form.
     */
    private int editMode = 0;   // 设定此请求模式: 0: 提交 1: 修改

    /**
     * Zero means no stars chosen, and the commit handler refuses to submit while it is zero.
     */
    private int starCount   = 0;   // 评星分数
    /**
     * Updated by the TextWatcher on each edit; submit needs at least 5.
     */
    private int textLength  = 0;   // 评论字数
    /**
     * Set by onScrolled before the picker opens; read by addPickedImage when the pick is tagged
     * "1".
     */
    private int replacePosition = 0;   // 图片替换

    @CallbackMethad(id = "publishCommentSuccess")
    private void onPublishCommentSuccess(final PublishOrgModel info) {
        setSpinnerVisible(false);
        // Only when both flags are nonzero is the response treated as an existing review to edit;
        // otherwise the form stays blank.
        if (info.getIsFirst() != 0 && info.getIsGreate() != 0) {
            fillCommentData(info);
            editMode = 1;   // 设定为修改模式
            commentId = info.getCommentId();
            // loadNetworkImages adds one placeholder per URL at once, in state 0, before any
            // download has finished.
            loadNetworkImages(info.getImgList());
            // Downloaded images go in front of any images already picked, so download index i is
            // also grid position i.
            images.addAll(0, networkImages);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * getStarNum must hold an integer string; Integer.parseInt throws on a value such as "3.5"
     * even though Float.parseFloat accepts it.
     */
    private void fillCommentData(PublishOrgModel info) {
        commentEdit.setText(info.getContent());
        ratingBar.setStarRating(Float.parseFloat(info.getStarNum()));
        starCount = Integer.parseInt(info.getStarNum());
        switch (starCount) {
            case 1:
                starDescView.setText("比较失望");
                break;
            case 2:
                starDescView.setText("一般而已");
                break;
            case 3:
                starDescView.setText("值得一玩");
                break;
            case 4:
                starDescView.setText("优秀之作");
                break;
            case 5:
                starDescView.setText("墙裂推荐");
                break;
            // Stars outside 1 to 5, including 0, reset the label to the rating prompt.
            default:
                starDescView.setText("点击星星评分");
        }
    }

    /**
     * 将网络图片的返回链接加入图片数据集合
     *
     * @param imgList
     */
    public void loadNetworkImages(List<String> imgList) {
        // Each URL gets a local cache path and a placeholder in state 0, then a Glide request with
        // a fixed resize query string appended; the callbacks save the bitmap and mark the item 2
        // if saving worked, or 1 on a save or load failure.
        app.imageload.RequestBuilder requestBuilder = ImageLoader.getBitmapRequest(this);
        for (int i = 0; i < imgList.size(); i++) {
            final ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = buildTempImageUri(this, i).getPath();   // 本地保存路径
            imageInfo.loadingState = 0;
            synchronized (this) {
                requestBuilder.load(imgList.get(i) + "?imageView2/2/w/180/h/180")
                        .into(new ImageTarget(imageInfo.url, i) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // State 2 is what lets submit go ahead, and the saved file path is
                                // what gets uploaded, not the remote URL.
                                if (saveBitmapToFile(url, bitmap)) {
                                    imageInfo.loadingState = 2;
                                } else {
                                    imageInfo.loadingState = 1;
                                }
                                imageInfo.position = position;
                                imageInfo.isCompress = false;
                                // Only this row is redrawn, using the index carried by the
                                // ImageTarget.
                                adapter.notifyItemChanged(position);
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                imageInfo.loadingState = 1;
                                imageInfo.position = position;
                                imageInfo.isCompress = false;
                                adapter.notifyItemChanged(position);
                            }
                        });
                networkImages.add(imageInfo);   // 获取到的网络图片放入一个集合
            }
        }
    }

    /**
     * 获取图片保存路径
     *
     * @param context
     * @param i
     * @return
     */
    public Uri buildTempImageUri(Context context, int i) {
        // Adds i to the current time so that names built in one loop differ, e.g. a time of 1000
        // gives net_1000_Image.jpg for i = 0 and net_1001_Image.jpg for i = 1.
        File tempFir = app.imageload.ImageLoader.getCacheDir(context);
        String fileName = String.format("net_%d_Image.jpg", System.currentTimeMillis() + i);
        return Uri.fromFile(tempFir).buildUpon().appendPath(fileName).build();
    }

    /**
     * 保存生成Bitmap到指定路径,作为本地图片
     *
     * @param path
     * @param b
     * @return
     */
    public boolean saveBitmapToFile(String path, Bitmap b) {
        // Any older file at the path is deleted first, then the bitmap is written as a JPEG at
        // quality 100; any exception yields false, which the caller turns into state 1.
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Logger.log("已经保存" + path);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the rating bar, text box and image grid, and creates the three lists; it must run
     * before the existence check, whose success callback writes into images and the adapter.
     */
    private void setupViews() {
        ratingBar.setStarRating(0);
        starDescView.setText("点击星星评分");
        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The star rating is cast to int, dropping any fraction; values outside 1 to 5
                // leave the old label in place.
                starCount = (int) ratingBar.getStarRating();
                switch (starCount) {
                    case 1:
                        starDescView.setText("比较失望");
                        break;
                    case 2:
                        starDescView.setText("一般而已");
                        break;
                    case 3:
                        starDescView.setText("值得一玩");
                        break;
                    case 4:
                        starDescView.setText("优秀之作");
                        break;
                    case 5:
                        starDescView.setText("墙裂推荐");
                        break;
                }
            }
        });
        // Caps the text at 1000 characters, so the toast below shows once the text reaches that
        // cap.
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1000)});   // 限制输入字数
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                textLength = s.length();
                if (textLength > 999) {
                    showToast("您发表点评字数超过限制啦");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit reads content, not the EditText; since submit needs textLength above 4,
                // this watcher has always set content by then, including after fillCommentData
                // calls setText.
                content = s.toString();
            }
        });

        // 图片缩略图显示界面
        images = new ArrayList<>();
        networkImages = new ArrayList<>();
        imageUris = new ArrayList<>();

        // Three columns with 4 dp spacing; the adapter gets this activity as listener and the
        // shared images list.
        layoutManager = new GridLayoutManager(this, 3);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtils.dpToPx(this, 4), false));
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageGridAdapter(this, this, images);

        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the service call so the callbacks named in it can reach this instance.
        CallbackManager.getInstance().register(this);

        gameId = getIntent().getStringExtra("gameId");
        gameName = getIntent().getStringExtra("gameName");
        showStatusFull(gameName, "", "提交", 65);
        initStateHelper();
        setupViews();   // 初始化页面显示

        setSpinnerVisible(true);
        GameService.getInstance(this).checkIfPublish(this, gameId,
                "publishCommentSuccess", "publishCommentError");
    }

    /**
     * Shows the error state; onRetryClick repeats the same existence check with the same callback
     * ids.
     */
    @CallbackMethad(id = "publishCommentError")
    private void onPublishCommentError(Object... args) {
        setSpinnerVisible(false);
        showToast("网络繁忙，稍后重试");
        showErrorState();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        GameService.getInstance(this).checkIfPublish(this, gameId,
                "publishCommentSuccess", "publishCommentError");
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            case R.id.toolbar_commit:
                // Images are scanned in order and the first one still loading, state 0, or failed,
                // state 1, stops the submit; only a list where every item is 2 gets past this
                // loop.
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).loadingState == 0) {
                        showToast("图片加载中，请稍后再提交");
                        return;
                    }
                    if (images.get(i).loadingState == 1) {
                        DialogUtils.create(this, "您的图片格式有错，请替换或者删除后再提交", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
                        return;   // 有错误图片点击则弹窗并退出方法
                    }
                }
                // Needs at least 5 characters and a nonzero star count; if both fail, both toasts
                // are shown.
                if (textLength > 4 && starCount != 0) {
                    DialogUtils.create(this, "确定要提交吗?", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // submitComment runs only when the dialog reports which == 0.
                            if (which == 0) {
                                submitComment();   // 提交
                            }
                        }
                    }).show();
                } else {
                    if (textLength < 5) {
                        Toast.makeText(this, "提交需要评论内容字数为5-1000哦", Toast.LENGTH_SHORT).show();
                    }
                    if (starCount == 0) {
                        Toast.makeText(this, "提交需要给该游戏评星星分数哦", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Shows a loading dialog, then builds the upload on a new thread; the dialog is closed by the
     * uploadSuccess or uploadError callback.
     */
    private void submitComment() {
        showLoadingDialog("正在提交");
        new Thread(new Runnable() {
            @Override
            public void run() {
                imageUris.clear();
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i) != null) {
                        // The url is a plain file path, so Uri.parse gives a Uri with just that
                        // path.
                        imageUris.add(Uri.parse(images.get(i).url));
                    }
                }
                // The text is trimmed and each run of three or more whitespace characters becomes
                // CRLF, e.g. "good   game" is sent as "good\r\ngame"; stars go as a decimal
                // string.
                PublishApi.getInstance(PublishCommentActivity.this).publishGameComment(PublishCommentActivity.this,
                        "uploadSuccess", "uploadError",
                        gameId, new RegexSpaceReplacer(content.trim()).replaceMatches("\\s{3,}", "\r\n"),
                        starCount + "", commentId, imageUris);   // 去除用户前后多余的空格
            }
        }).start();
    }

    /**
     * 在回调中获取图片的路径,然后通知执行压缩的函数
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        hideKeyboard(commentEdit);
        // Cancelled picks do nothing; the picked Uri is resolved to a file path, which must exist
        // before the "pressImage" callback is posted with tag "0" for a new image or "1" for a
        // replacement.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_NEW_IMAGE) {
                if (data != null) {
                    String path = UriPathUtils.getPath(this, data.getData());
                    if (new File(path).exists()) {
                        CallbackManager.getInstance().post("pressImage", false, path, "0");
                        // This dialog is closed in addPickedImage, whatever the outcome.
                        showLoadingDialog( "图片处理中");
                    }
                }
            } else {
                if (data != null) {
                    String path = UriPathUtils.getPath(this, data.getData());
                    if (new File(path).exists()) {
                        CallbackManager.getInstance().post("pressImage", false, path, "1");
                        showLoadingDialog( "图片处理中");
                    }
                }
            }
        }
    }

    /**
     * 图片压缩,通知完成通知添加图片
     *
     * @param args
     */
    @CallbackMethad(id = "pressImage")
    private void compressPickedImage(Object... args) {
        // Gets back the original path, a new compressed path or an empty string, and forwards it
        // to "upData" with the same new or replace tag.
        String file = scaleImageForUpload(this, (String) args[0]);
        CallbackManager.getInstance().post("upData", true, file, (String) args[1]);
    }

    /**
     * 添加一个压缩完的图片进入集合
     *
     * @param args
     */
    @CallbackMethad(id = "upData")
    private void addPickedImage(Object... args) {
        // An empty path means compression failed; a file over 3 MiB (3,145,728 bytes) is turned
        // down; otherwise the image is added in state 2, ready to submit.
        if (TextUtils.isEmpty((String) args[0]))
            showToast("图片异常");
        else if (new File((String) args[0]).length() > 1024 * 1024 * 3)
            showToast("图片太大了，请选择小点图片");
        else {
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.url = (String) args[0];
            imageInfo.loadingState = 2;
            imageInfo.isCompress = false;
            // Tag "1" overwrites the slot at replacePosition in place; any other tag appends to
            // the end.
            if ("1".equals((String) args[1])) {
                imageInfo.position = replacePosition;
                images.set(replacePosition, imageInfo);
            } else {
                imageInfo.position = images.size() + 1;
                images.add(imageInfo);
            }
        }
        // Runs on every path, so a turned-down image still closes the loading dialog and refreshes
        // the grid.
        dismissLoadingDialog();
        adapter.notifyDataSetChanged();
    }

    /**
     * Hides the keyboard, then shows the review rules page in a popup dialog.
     */
    @ViewClick(values = R.id.tx_comment_rule)
    public void onclick(View v) {
        hideKeyboard(commentEdit);
        switch (v.getId()) {
            case R.id.tx_comment_rule:
                WebPopupDialog.newInstance(this, "http://app.games.example/static/homePop/commentRule.html")
                        .show(getFragmentManager(), "popup");
                break;
        }
    }

    /**
     * Reads args[1] as the message, so the service must pass at least two arguments.
     */
    @CallbackMethad(id = "uploadError")
    private void onUploadError(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(this, args[1].toString(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts "upLoadCommentSuccess" so other registered listeners can react, then closes the
     * screen.
     */
    @CallbackMethad(id = "uploadSuccess")
    private void onUploadSuccess(Object... args) {
        dismissLoadingDialog();
        Toast.makeText(this, "提交评论成功", Toast.LENGTH_SHORT).show();
        CallbackManager.getInstance().post("upLoadCommentSuccess", true);
        finish();
    }

    @Override
    public String getPageTitle() {
        return "游戏点评回复界面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the manager holds no callbacks for an activity that has been destroyed.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Closes any loading dialog before the normal back handling ends the activity.
        dismissLoadingDialog();
        super.onBackPressed();
    }

    @Override
    public void onViewHolderTouched(RecyclerView.ViewHolder itemHolder) {
        // A touch on a grid item turns on the adapter's sorting mode for this RecyclerView.
        adapter.setSorting(true, recyclerView);
    }

    @Override
    public void setTouchState(int state) {
        // The value is used as the index of the item to remove from images and from the grid.
        images.remove(state);
        adapter.notifyItemRemoved(state);
    }

    @Override
    public void onStateChanged(int state) {

    }

    @Override
    public void onDragStart() {
    }

    @Override
    public void onDragEnd() {
        // Opens the system content picker for any image type; the result arrives in
        // onActivityResult as a new image.
        hideKeyboard(commentEdit);
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_NEW_IMAGE);
    }

    @Override
    public void onScrolled(int position) {
        hideKeyboard(commentEdit);
        // Records which slot to overwrite before opening the picker, since onActivityResult only
        // gets the replace code.
        replacePosition = position;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_PICK_REPLACE_IMAGE);
    }
    /**
     * 选中图片对象,保存Url
     */
    public class ImageInfo {
        public String url = "";
        public int loadingState;
        public int position = -1; // 定位
        public boolean isCompress = false; // 是否压缩

        @Override
        public String toString() {
            return "ImageInfo{" +
                    "url='" + url + '\'' +
                    ", loadingState=" + loadingState +
                    ", position=" + position +
                    ", IsCompress=" + isCompress +
                    '}';
        }
    }

    /**
     * Carries the cache path and grid index into the anonymous subclass in loadNetworkImages,
     * which overrides both callbacks.
     */
    class ImageTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
        public String url;
        public int    position;

        public ImageTarget(String url, int position) {
            this.position = position;
            this.url = url;
        }

        @Override
        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        }


        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }
    }
    /**
     * 图片压缩
     *
     * @param context  Context
     * @param filePath image path
     * @return 小于300K时返回原路径,否则返回压缩后文件的路径,失败时返回空字符串
     */
    public String scaleImageForUpload(Context context, final String filePath) {
        File compressFile = new File(ImageCropHelper.createCompressUri(context).getPath());
        File compressFile2 = new File(filePath);

        final long fileLen = compressFile2.length();

        // 小于300K的图片不压缩
        final long fileLimit = 1024 * 300;

        if (fileLen < fileLimit) {
            return compressFile2.getPath();
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        options.inSampleSize = BitmapSampleUtils.calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;

        Bitmap bitmapCompress = BitmapFactory.decodeFile(filePath, options);

        if (bitmapCompress == null) {
            return "";
        }
        try {
            FileOutputStream out = new FileOutputStream(compressFile);
            bitmapCompress.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.flush();
            out.close();
            // From KitKat on a single-file scan broadcast is sent; older versions get the media
            // mounted broadcast instead.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(compressFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + compressFile.getAbsoluteFile())));
            }
            return compressFile.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
