/*
 * Shows a seller one of their own goods. onCreate reads the goodsId extra and asks GoodsApi for
 * the seller detail, naming callback ids that CallbackManager routes back to the annotated methods
 * here. The success path stores the GoodsInfo and fills every view from it, with status codes
 * choosing which labels, times and buttons appear. Pictures get placeholder views first and are
 * resized as each image loads; tapping one opens ScreenShotsActivity through PublicCache. Delete
 * goes through a confirm dialog, GoodsApi and a broadcast callback, while edit hands off to
 * GoodsInformationActivity.
 */
package com.drararia.sy233.home.transaction.seller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.util.DensityUtils;

import app.account.GoodsApi;

import app.imageload.RequestBuilder;

import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_goods_detail_seller)
public class GoodsDetailSellerActivity extends BaseActivity {
    @ViewInject(R.id.iv_game_icon) private ImageView gameIcon;
    @ViewInject(R.id.tv_game_name) private TextView gameNameText;
    @ViewInject(R.id.tv_game_service) private TextView serviceText;
    @ViewInject(R.id.tv_son_days) private TextView sonDaysText;
    @ViewInject(R.id.tv_goods_title) private TextView goodsTitleText;
    @ViewInject(R.id.tv_goods_desc) private TextView goodsDescText;

    @ViewInject(R.id.ll_goods_pics) private LinearLayout picContainer;
    /**
     * Kept in the same order as goodsInfo.picPaths, so loadPic finds a picture's view by its
     * index.
     */
    private List<ImageView> picViews = new ArrayList<>();

    @ViewInject(R.id.tv_goods_status) private TextView statusText;
    @ViewInject(R.id.tv_create_time) private TextView createTimeText;
    @ViewInject(R.id.tv_create_time_desc) private TextView createTimeDescText;
    @ViewInject(R.id.ll_check_time) private LinearLayout checkTimeLayout;
    @ViewInject(R.id.tv_check_time_desc) private TextView checkTimeDescText;
    @ViewInject(R.id.tv_check_time) private TextView checkTimeText;
    @ViewInject(R.id.ll_check_desc) private LinearLayout checkDescLayout;
    @ViewInject(R.id.tv_check_desc) private TextView checkDescText;
    @ViewInject(R.id.tv_goods_price) private TextView priceText;
    @ViewInject(R.id.tv_goods_fees) private TextView feesText;
    @ViewInject(R.id.tv_goods_income) private TextView incomeText;

    @ViewInject(R.id.ll_goods_pwd) private LinearLayout passwordLayout;
    @ViewInject(R.id.tv_goods_pwd) private TextView passwordText;
    @ViewInject(R.id.ll_buyer_layout) private LinearLayout buyerLayout;
    @ViewInject(R.id.tv_given_buyer) private TextView buyerText;

    @ViewInject(R.id.tv_delete) private TextView deleteButton;
    @ViewInject(R.id.tv_edit) private TextView editButton;
    @ViewInject(R.id.rl_bottom_seller) private RelativeLayout bottomLayout;

    /**
     * Null until successDetail arrives; onDragEnd, the click handlers and deleteGoods all read it.
     */
    private GoodsInfo goodsInfo;
    private String goodsId;
    /**
     * Built in onCreate: iconLoader from the default request, picLoader from the color-placeholder
     * request.
     */
    private RequestBuilder<Drawable> iconLoader,picLoader;
    /**
     * picWidth is both width and starting height of every picture view; picTopMargin spaces them
     * vertically.
     */
    private int picWidth, picTopMargin;
    /**
     * Created on the first delete tap and reused after that.
     */
    private Dialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets CallbackManager deliver the callback ids used below to this instance; unregistered
        // in onDestroy.
        CallbackManager.getInstance().register(this);

        showStatus("",1);
        initStateHelper();
        // An empty id ends setup here, so no request is sent and the loaders stay null.
        goodsId = getIntent().getStringExtra("goodsId");
        if (TextUtils.isEmpty(goodsId)) {
            showToast("");
            return;
        }
        iconLoader = ImageLoader.getDefaultRequest(this);
        picLoader = ImageLoader.getColorPlaceholderRequest(this);
        // 预先计算图片宽度
        picTopMargin = DensityUtils.dpToPx(this, 10.0F);
        // Screen width minus 15dp on each side. Example: a 1080px screen at 3x density gives 1080
        // - 45 * 2 = 990px.
        picWidth = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(this, 15.0F) * 2;
        // Both the success and error callbacks hide this spinner again.
        setSpinnerVisible(true);
        onDragStart();
    }

    private void onDragStart() {
        GoodsApi.getInstance(this).getSellerGoodsDetail(this, goodsId, "successDetail", "errorDetail");
    }

    /**
     * Stores the item before rendering, since onDragEnd reads goodsInfo.
     */
    @CallbackMethad(id = "successDetail")
    private void onDetailSuccess(GoodsInfo info) {
        setSpinnerVisible(false);
        this.goodsInfo = info;
        onDragEnd();
    }

    /**
     * Hides the spinner and shows the busy state, from which onRetryClick repeats the request; the
     * message is read from the second callback argument.
     */
    @CallbackMethad(id = "errorDetail")
    private void onDetailError(Object... params) {
        setSpinnerVisible(false);
        setBusyVisible(true);
        showToast(params[1].toString()); 
    }

    /**
     * Fills the whole page from goodsInfo, and can run again after a retry because the picture
     * views are cleared before new ones are added.
     */
    private void onDragEnd() {
        // 顶部固定展示数据（已解析数据）
        iconLoader.load(goodsInfo.gameIcon).into(gameIcon);
        gameNameText.setText(goodsInfo.gameName);
        serviceText.setText("" + goodsInfo.sonNickname + "" + goodsInfo.txService);
        sonDaysText.setText("此小号已创建" + goodsInfo.sonExistDays + "天，累计充值" + NumberFormatter.formatDecimal((double)goodsInfo.totalRechargeMoney) + "");
        // 商品标题、描述和图片展示
        goodsTitleText.setText(goodsInfo.goodsTitle);
        goodsDescText.setText(goodsInfo.goodsDesc);
        // The description row collapses when empty, so no blank gap is left.
        goodsDescText.setVisibility(TextUtils.isEmpty(goodsInfo.goodsDesc) ? View.GONE : View.VISIBLE);
        // A null list hides the container; an empty list leaves it visible with no children.
        if (goodsInfo.picPaths != null) {
            picContainer.setVisibility(View.VISIBLE);
            // Clears earlier views so a second render does not duplicate pictures, and keeps
            // picViews matched to the container.
            picContainer.removeAllViews();
            picViews.clear();
            // All views exist before any load starts, so each load callback finds its index
            // already in picViews.
            for (int i = 0; i < goodsInfo.picPaths.size(); i++) {
                ImageView view = createPicView();
                picContainer.addView(view);
                picViews.add(view);
            }
            for (int i = 0; i < goodsInfo.picPaths.size(); i++) {
                loadPic(goodsInfo.picPaths.get(i), i);
            }
        } else {
            picContainer.setVisibility(View.GONE);
        }
        // 交易状态、创建时间、价格、服务费展示
        statusText.setText(goodsInfo.status == 0 ? ""
                    : goodsInfo.status == 1 ? ""
                    : goodsInfo.status == 2 ? ""
                    : goodsInfo.status == 3 ? ""
                    : goodsInfo.status == 5 ? ""
                    : goodsInfo.status == 6 ? "" : "");
        // The label chain above gives status codes 0, 1, 2, 3, 5 and 6 their own text, with 4 and
        // any other value taking the last one. Here status 3 and above shows onSaleTime; lower
        // statuses show createTime. Example: status 4 uses onSaleTime, status 2 uses createTime.
        createTimeDescText.setText(goodsInfo.status >= 3 ? "" : "");
        createTimeText.setText(DateUtils.formatSlashDateTime(goodsInfo.status >= 3 ? goodsInfo.onSaleTime : goodsInfo.createTime));
        priceText.setText("" + NumberFormatter.formatAmount((double)goodsInfo.goodsPrice));
        feesText.setText("" + NumberFormatter.formatDecimal((double)goodsInfo.serviceCharge));
        incomeText.setText("" + NumberFormatter.formatDecimal((double)goodsInfo.income));
        // 商品其他属性，密码、买家信息、审核状态、审核备注等
        passwordText.setText(goodsInfo.password);
        // The password row shows only when the password is non-empty.
        passwordLayout.setVisibility(TextUtils.isEmpty(goodsInfo.password) ? View.GONE : View.VISIBLE);
        // The buyer text is set even when there is no buyer; the row's visibility depends on
        // buyerId alone.
        buyerText.setText(goodsInfo.buyerNickname + "" + goodsInfo.buyerOutId + ")");
        buyerLayout.setVisibility(TextUtils.isEmpty(goodsInfo.buyerId) ? View.GONE : View.VISIBLE);
        checkTimeDescText.setText(goodsInfo.status == 2 ? "" : goodsInfo.status == 6 ? "" : "");
        // Status 2 shows updateTime and status 6 shows payTime; any other status formats 0, but
        // the next line hides that row.
        checkTimeText.setText(DateUtils.formatSlashDateTime(goodsInfo.status == 2 ? goodsInfo.updateTime : goodsInfo.status == 6 ? goodsInfo.payTime : 0L));
        checkTimeLayout.setVisibility(goodsInfo.status == 2 || goodsInfo.status == 6 ? View.VISIBLE : View.GONE);
        checkDescText.setText(goodsInfo.feedback);
        // The feedback row appears only for status 2.
        checkDescLayout.setVisibility(goodsInfo.status == 2 ? View.VISIBLE : View.GONE);
        // 根据状态控制底部布局
        bottomLayout.setVisibility(goodsInfo.status == 1 || goodsInfo.status == 5 || goodsInfo.status == 6 ? View.GONE : View.VISIBLE);
        // Statuses 1, 5 and 6 hide the whole bottom bar. Otherwise delete shows for 0, 2, 3 and 4
        // and edit for 0, 2 and 4, so status 3 offers delete only.
        deleteButton.setVisibility(goodsInfo.status == 0 || goodsInfo.status == 2 || goodsInfo.status == 3 || goodsInfo.status == 4 ? View.VISIBLE : View.GONE);
        editButton.setVisibility(goodsInfo.status == 0 || goodsInfo.status == 2 || goodsInfo.status == 4 ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a square placeholder of picWidth with the top margin, showing the default background
     * until its image arrives.
     */
    private ImageView createPicView() {
        ImageView view = new ImageView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(picWidth, picWidth);
        lp.topMargin = picTopMargin;
        view.setLayoutParams(lp);
        view.setImageResource(R.drawable.default_image_bg);
        return view;
    }

    /**
     * Loads one picture and, once it is ready, sets its view's height so the image keeps its
     * aspect ratio at picWidth.
     */
    private void loadPic(String url, final int index) {
        picLoader.load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable bitmap, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // index is the picture's position in picPaths, and picViews holds one view per
                // path, so this lookup matches.
                final ImageView view = picViews.get(index);
                // 计算图片展示时的高度，重设 ImageView 高度
                int width = bitmap.getIntrinsicWidth();
                int height = bitmap.getIntrinsicHeight();
                // Example: a 600x400 image with picWidth 990 gives 990 / 600 * 400 = 660px.
                int newHeight = (int)(picWidth * 1.0f / width  * height);
                ((LinearLayout.LayoutParams)view.getLayoutParams()).height = newHeight;
                view.setImageDrawable(bitmap);
                // The click listener is attached only after the image is ready, so tapping a
                // placeholder does nothing.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreenShots(index, view);
                    }
                });
            }
        });
    }

    /**
     * Hands the picture list and the tapped index to ScreenShotsActivity through PublicCache under
     * the keys shown, then starts it with a shared-element transition named screenshot on the
     * tapped view. The guard skips the launch for a null or empty list or an index past its end.
     */
    private void openScreenShots(int position, ImageView view) {
        if (goodsInfo.picPaths != null && goodsInfo.picPaths.size() > 0 && position < goodsInfo.picPaths.size()) {
            PublicCache.getInstance().put("screenShotData", goodsInfo.picPaths);
            PublicCache.getInstance().put("screenShotPosotion", position);
            // 执行转场动画
            ContextCompat.startActivity(this, new Intent(this, ScreenShotsActivity.class),
                    ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair.create((View) view, "screenshot")).toBundle());
        }
    }

    /**
     * Delete asks for confirmation first; edit opens GoodsInformationActivity with the action,
     * goodsId and modify extras.
     */
    @ViewClick(values = {R.id.tv_delete, R.id.tv_edit})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                if (deleteDialog == null) {
                    deleteDialog = DialogUtils.create(GoodsDetailSellerActivity.this, "",
                            true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the button reported as 0 starts the delete.
                                    if (which == 0) {
                                        deleteGoods();
                                    }
                                }
                            });
                }
                deleteDialog.show();
                break;
            case R.id.tv_edit:
                Intent intent = new Intent(this, GoodsInformationActivity.class);
                intent.putExtra("action", "1");
                intent.putExtra("goodsId", goodsInfo.goodsId);
                intent.putExtra("modify", true);
                startActivity(intent);
                // Closes this page once the editor has been started.
                onBackPressed();
                break;
        }
    }

    /**
     * Shows a loading dialog and sends the delete; the successDelete or errorDelete callback
     * dismisses it.
     */
    private void deleteGoods() {
        showLoadingDialog("");
        GoodsApi.getInstance(this).deleteGoods(this, goodsInfo.goodsId, "successDelete", "errorDelete");
    }

    /**
     * Closes this page, then broadcasts the deletion to the other registered receivers.
     */
    @CallbackMethad(id = "successDelete")
    private void onDeleteSuccess(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(this,"",Toast.LENGTH_SHORT).show();
        // 删除成功时，返回，回调商品列表更新商项
        onBackPressed();
        // Passes this instance as the argument, so receivers can tell the page that posted the
        // event.
        CallbackManager.getInstance().post("upDeleteDataCallBack", true, this);
    }

    /**
     * Receives the delete broadcast. The posting instance is skipped because it has already
     * closed, while any other registered instance of this page closes.
     */
    @CallbackMethad(id = "upDeleteDataCallBack")
    private void onDeleteDataUpdated(Object object) {
        if (this != object) {
            onBackPressed();
        }
    }

    /**
     * Dismisses the loading dialog and shows the message from the second callback argument; the
     * page stays open.
     */
    @CallbackMethad(id = "errorDelete")
    private void onDeleteError(Object... params) {
        dismissLoadingDialog();
        Toast.makeText(this, params[1].toString(),Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the spinner again and repeats the detail request.
     */
    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        setSpinnerVisible(true);
        onDragStart();
    }

    /**
     * Stops CallbackManager from delivering to this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "卖家商品详情页面";
    }
}
