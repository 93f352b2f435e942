/*
 * Shows one trade listing for a game sub-account and lets the user share, collect, like or buy it.
 * The listing arrives through PublicCache under goodsInfoKey, and its goodsId is what
 * requestDetail sends to GoodsApi for the full detail. Each server reply comes back to the
 * @CallbackMethad method whose id string went out with the request, so the activity registers with
 * CallbackManager in onCreate and unregisters in onDestroy. bindGoodsInfo fills every section from
 * the goodsInfo field, and later actions (collect, like, order, share) read and update that same
 * field. Buy, collect and like pass a login check first, and a placed order opens the
 * confirm-order page and closes this one.
 */
package com.drararia.sy233.home.transaction.buyer;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;
import com.drararia.sy233.utils.DateUtils;

import com.bumptech.glide.request.target.SimpleTarget;

import app.imageload.RequestBuilder;

import app.util.DensityUtils;

import analytics.AnalyticsTracker;
import analytics.ReportManager;

import app.account.GoodsApi;

import dialogs.WebPopupDialog;

import popup.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品详图界面
 */

@ContentView(R.layout.activity_goods_detail)
public class GoodsDetailActivity extends BaseActivity {

    /**
     * PublicCache key under which callers put the GoodsInfo to show; related-goods taps reuse it,
     * and onDestroy removes it when the activity finishes.
     */
    public static final String goodsInfoKey = "goodsInfo";

    @ViewInject(R.id.nev_scroll)
    private NestedScrollView scrollView;

    @ViewInject(R.id.tv_goods_time)
    private TextView timeText;

    @ViewInject(R.id.tv_goods_price)
    private TextView priceText;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIconView;

    @ViewInject(R.id.tv_game_name)
    private TextView gameNameText;

    @ViewInject(R.id.tv_game_service)
    private TextView serviceText;

    @ViewInject(R.id.tv_son_days)
    private TextView sonDaysText;

    @ViewInject(R.id.ll_buyer_layout)
    private LinearLayout buyerLayout;

    @ViewInject(R.id.tv_given_buyer)
    private TextView givenBuyerText;

    @ViewInject(R.id.tv_goods_title)
    private TextView goodsTitleText;

    @ViewInject(R.id.tv_goods_desc)
    private TextView goodsDescText;

    @ViewInject(R.id.ll_goods_pics)
    private LinearLayout goodsPicsLayout;

    @ViewInject(R.id.civ_like_img_1)
    private CircleImageView likeImage1;

    @ViewInject(R.id.civ_like_img_2)
    private CircleImageView likeImage2;

    @ViewInject(R.id.civ_like_img_3)
    private CircleImageView likeImage3;

    @ViewInject(R.id.tv_goods_like_count)
    private TextView goodsLikeCountText;

    @ViewInject(R.id.tv_goods_show_count)
    private TextView goodsShowCountText;

    @ViewInject(R.id.civ_seller_img)
    private CircleImageView sellerImage;

    @ViewInject(R.id.tv_seller_nickname)
    private TextView sellerNicknameText;

    @ViewInject(R.id.tv_seller_days)
    private TextView sellerDaysText;

    @ViewInject(R.id.tv_selling_count)
    private TextView sellingCountText;

    @ViewInject(R.id.tv_selled_count)
    private TextView selledCountText;

    @ViewInject(R.id.ll_relate_layout)
    private LinearLayout relateLayout;

    @ViewInject(R.id.tv_more_title)
    private TextView moreTitleText;

    @ViewInject(R.id.ll_relate_goods)
    private LinearLayout relateGoodsLayout;

    @ViewInject(R.id.iv_goods_collect)
    private ImageView collectIcon;

    @ViewInject(R.id.iv_goods_like)
    private ImageView likeIcon;

    @ViewInject(R.id.tv_buy)
    private TextView buyButton;

    /**
     * The three like-avatar views in display order, filled in onCreate so bindGoodsInfo can index
     * them by position in likeList.
     */
    private CircleImageView likeImages[];

    /**
     * Current listing: it starts as the cached object from PublicCache and is replaced by the
     * server copy in onDetailLoaded. Every click handler and callback reads this field at the time
     * it runs.
     */
    private GoodsInfo goodsInfo;

    /**
     * Image requests built once in onCreate and reused for every load: game icon, listing pictures
     * with a colour placeholder, and user avatars.
     */
    private RequestBuilder<Drawable> gameIconRequest;
    private RequestBuilder<Drawable> goodsPicRequest;
    private RequestBuilder<Drawable> avatarRequest;

    /**
     * One ImageView per picture path, in the same order, so loadPic can find the view for a
     * finished load by its index.
     */
    private List<ImageView> picViews = new ArrayList<>();

    /**
     * Both in pixels: picMargin is the 10dp gap above each picture, and picSize is the picture
     * width and the starting height of its square placeholder.
     */
    private int picMargin;
    private int picSize;

    /**
     * Both confirm dialogs are built on first use and then reused.
     */
    private Dialog buyLoginDialog;
    private Dialog cancelCollectDialog;

    /**
     * Created lazily by onDragEnd; its listener captures the share text of the goods that were
     * current when it was created.
     */
    private SharePopup sharePopup;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest launch.
        setIntent(intent);
        // The cache is read again because a related-goods tap puts a different listing under the
        // same key before starting this activity.
        goodsInfo = (GoodsInfo) PublicCache.getInstance().get(goodsInfoKey);
        if (goodsInfo == null || TextUtils.isEmpty(goodsInfo.goodsId)) {
            showToast("参数错误");
            return;
        }
        // the share popup holds the goods it was made for
        sharePopup = null;
        // Share stays disabled until the new detail arrives and onDetailLoaded enables it again.
        getStateHelper().searchIcon.setEnabled(false);
        // fling(0) stops any scroll in progress so that it does not override the smooth scroll
        // back to the top.
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);
        setSpinnerVisible(true);
        requestDetail();
        onDragStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the first GoodsApi request so that the success and error callbacks
        // named in that request find this instance.
        CallbackManager.getInstance().register(this);

        showStatus("商品详情", 9);
        getStateHelper().searchIcon.setImageResource(R.mipmap.share);
        // Share stays off until the detail has loaded, because onDragEnd builds its text from the
        // loaded fields.
        getStateHelper().searchIcon.setEnabled(false);
        initStateHelper();
        goodsInfo = (GoodsInfo) PublicCache.getInstance().get(goodsInfoKey);
        // Without a goods id nothing can be requested, so the page stops after the toast and stays
        // empty.
        if (goodsInfo == null || TextUtils.isEmpty(goodsInfo.goodsId)) {
            showToast("参数错误");
            return;
        }
        likeImages = new CircleImageView[]{likeImage1, likeImage2, likeImage3};
        gameIconRequest = ImageLoader.getDefaultRequest(this);
        goodsPicRequest = ImageLoader.getColorPlaceholderRequest(this);
        avatarRequest = ImageLoader.getUserHeadRequest(this);
        picMargin = DensityUtils.dip2px(this, 10.0F);
        // Pictures span the screen width less 15dp on each side; e.g. on a 1080px-wide screen at
        // density 3 that is 1080 - 45*2 = 990px.
        picSize = DensityUtils.getScreenWidth(this) - DensityUtils.dip2px(this, 15.0F) * 2;
        setSpinnerVisible(true);
        requestDetail();
        onDragStart();
    }

    private void onDragStart() {
        // Reports the viewed goodsId as an analytics event, then flushes the report queue right
        // away.
        Map<String, Object> goodsMap = new HashMap<>();
        goodsMap.put("goodsId", goodsInfo.goodsId);
        AnalyticsTracker.trackEventWithParams(this, "560", goodsMap);
        ReportManager.getInstance(this).flushNow();
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        switch (v.getId()) {
            // onCreate switched this toolbar icon to a share icon, so a click on it opens the
            // share popup.
            case R.id.toolbar_search:
                onDragEnd();
                break;
        }
    }

    private void onDragEnd() {

        // Share text comes from the loaded detail: the title carries price and game name, the
        // description carries service and total recharge.
        final String title = String.format("%s 出售【%s】角色，无需换号，购买即玩！", "¥" + NumberFormatter.formatAmount(goodsInfo.goodsPrice), goodsInfo.gameName);
        final String desc = String.format("%s | 区服: %s \n充值: %s", "安卓", goodsInfo.txService, "¥" + NumberFormatter.formatDecimal(goodsInfo.totalRechargeMoney));
        final String url = goodsInfo.shareUrl;
        // The first listing picture becomes the share image, or an empty string when the listing
        // has no pictures.
        final String pic = goodsInfo.picPaths != null && goodsInfo.picPaths.size() > 0 ? goodsInfo.picPaths.get(0) : "";

        // Reused when it already exists; onNewIntent clears it so that a newly shown listing gets
        // a popup with its own text.
        if (sharePopup == null) {
            sharePopup = new SharePopup(this, new SharePopup.ShareListener() {
                @Override
                public void onShareTarget(SharePopup shareDialog, int shareId) {
                    // Ids 1 to 4 pick the four ShareType targets; any other id does nothing.
                    switch (shareId) {
                        case 1:
                            ShareHelper.startShare(GoodsDetailActivity.this, ShareType.WEIXIN, title, desc, url, pic);
                            break;
                        case 2:
                            ShareHelper.startShare(GoodsDetailActivity.this, ShareType.WEIXIN_FRIENDS, title, desc, url, pic);
                            break;
                        case 3:
                            ShareHelper.startShare(GoodsDetailActivity.this, ShareType.QQ, title, desc, url, pic);
                            break;
                        case 4:
                            ShareHelper.startShare(GoodsDetailActivity.this, ShareType.QQ_ZONE, title, desc, url, pic);
                            break;
                    }

                }
            });
        }
        sharePopup.show();
    }

    private void requestDetail() {
        // The two id strings name the @CallbackMethad methods below that receive the result.
        GoodsApi.getInstance(this).getGoodsDetail(this, goodsInfo.goodsId, "successDetail", "errorDetail");
    }

    @CallbackMethad(id = "successDetail")
    private void onDetailLoaded(GoodsInfo goodsInfo) {
        setSpinnerVisible(false);
        // Replaces the cached object with the server copy; everything after this point reads the
        // full detail.
        this.goodsInfo = goodsInfo;
        getStateHelper().searchIcon.setEnabled(true);
        bindGoodsInfo();
    }

    @CallbackMethad(id = "errorDetail")
    private void onDetailError(Object... args) {
        setSpinnerVisible(false);
        // The error state offers a retry, which onRetryClick handles.
        showErrorState();
        showToast(args[1].toString());
    }

    private void bindGoodsInfo() {

        // Only statuses 3, 5 and 6 are shown. Any other status leaves an empty-state message, and
        // none of the sections below are filled.
        if (goodsInfo.status != 3 && goodsInfo.status != 5 && goodsInfo.status != 6) {
            showStateMessage(R.mipmap.nothing, "商品暂未上架或不存在", false);
            return;
        }

        timeText.setText(DateUtils.formatSlashDateTime(goodsInfo.onSaleTime) + " 上架");
        priceText.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));
        gameIconRequest.load(goodsInfo.gameIcon).into(gameIconView);
        gameNameText.setText(goodsInfo.gameName);
        serviceText.setText("区服：" + goodsInfo.txService);

        sonDaysText.setText("此小号已创建" + goodsInfo.sonExistDays + "天，累计充值" + NumberFormatter.formatDecimal(goodsInfo.totalRechargeMoney) + "元");

        // The buyer row appears only when the listing names a designated buyer (buyerId set); its
        // text is set either way.
        buyerLayout.setVisibility(TextUtils.isEmpty(goodsInfo.buyerId) ? View.GONE : View.VISIBLE);
        givenBuyerText.setText(goodsInfo.buyerNickname + " (ID：" + goodsInfo.buyerOutId + ")");

        goodsTitleText.setText(goodsInfo.goodsTitle);
        goodsDescText.setText(goodsInfo.goodsDesc);
        goodsDescText.setVisibility(TextUtils.isEmpty(goodsInfo.goodsDesc) ? View.GONE : View.VISIBLE);

        // All picture views are created and added before any load starts, so picViews already
        // holds every index when a load callback arrives. Clearing first matters because
        // bindGoodsInfo runs again after a like.
        if (goodsInfo.picPaths != null) {
            goodsPicsLayout.setVisibility(View.VISIBLE);
            goodsPicsLayout.removeAllViews();
            picViews.clear();
            for (int i = 0; i < goodsInfo.picPaths.size(); i++) {
                ImageView imageView = createPicView();
                goodsPicsLayout.addView(imageView);
                picViews.add(imageView);
            }
            for (int i = 0; i < goodsInfo.picPaths.size(); i++) {
                loadPic(goodsInfo.picPaths.get(i), i);
            }
        } else {
            goodsPicsLayout.setVisibility(View.GONE);
        }

        goodsLikeCountText.setText("点赞" + NumberFormatter.formatCompactCountPlus(goodsInfo.likeCount));
        goodsShowCountText.setText("浏览" + NumberFormatter.formatCompactCountPlus(goodsInfo.showCount));

        // All three are hidden first, then one is shown per entry in likeList: with 5 entries the
        // first three show, and with 1 entry only likeImage1 shows.
        likeImage1.setVisibility(View.GONE);
        likeImage2.setVisibility(View.GONE);
        likeImage3.setVisibility(View.GONE);

        if (goodsInfo.likeList != null && goodsInfo.likeList.size() > 0) {
            for (int i = 0; i < 3; i++) {
                if (i < goodsInfo.likeList.size()) {
                    likeImages[i].setVisibility(View.VISIBLE);
                    avatarRequest.load(goodsInfo.likeList.get(i)).into(likeImages[i]);
                }
            }
        }

        avatarRequest.load(goodsInfo.sellerIcon).into(sellerImage);
        sellerNicknameText.setText(goodsInfo.sellerNickname);
        sellerDaysText.setText("已注册" + goodsInfo.sellerExistDays + "天");
        sellingCountText.setText("" + goodsInfo.onSale);
        selledCountText.setText("" + goodsInfo.isSaled);

        // Hidden unless there is at least one related listing.
        relateLayout.setVisibility(View.GONE);

        if (goodsInfo.relatedGoodsList != null && goodsInfo.relatedGoodsList.size() > 0) {
            relateLayout.setVisibility(View.VISIBLE);
            relateGoodsLayout.removeAllViews();
            moreTitleText.setText(goodsInfo.gameName + "的其他商品");
            for (int i = 0; i < goodsInfo.relatedGoodsList.size(); i++) {
                // The last item is flagged so that its divider line is hidden.
                View relatedView = createRelatedGoodsView(goodsInfo.relatedGoodsList.get(i), i == goodsInfo.relatedGoodsList.size() - 1);
                relateGoodsLayout.addView(relatedView);
            }
        }

        collectIcon.setImageResource(goodsInfo.isCollected ? R.mipmap.collect_l : R.mipmap.collect_d);
        likeIcon.setImageResource(goodsInfo.isLiked ? R.mipmap.like_big_l : R.mipmap.like_big_d);

        // Status 3 reads as buy now and is the only state with an enabled buy button. Status 5
        // reads as in trade and status 6 as sold, and both leave the button disabled.
        buyButton.setText(goodsInfo.status == 3 ? "立即购买" : goodsInfo.status == 5 ? "商品交易中" : goodsInfo.status == 6 ? "商品已卖出" : "");
        if (goodsInfo.status == 3) {
            buyButton.setEnabled(true);
            buyButton.setBackgroundResource(R.drawable.bt_login_bg_ripple);
        } else {
            buyButton.setEnabled(false);
            buyButton.setBackgroundResource(R.drawable.enable_radius_5dp);
        }
    }

    private View createRelatedGoodsView(final GoodsInfo goodsInfo, boolean isLast) {
        View itemView = View.inflate(this, R.layout.item_goods_single_list, null);
        ImageView goodsPic = itemView.findViewById(R.id.iv_goods_pic);
        TextView goodsTitle = itemView.findViewById(R.id.tv_goods_title);
        TextView service = itemView.findViewById(R.id.tv_game_service);
        TextView goodsPrice = itemView.findViewById(R.id.tv_goods_price);
        View lineView = itemView.findViewById(R.id.line);
        goodsPicRequest.load(goodsInfo.goodsPic).into(goodsPic);
        goodsTitle.setText(goodsInfo.goodsTitle);
        service.setText("区服：" + goodsInfo.txService);
        goodsPrice.setText(NumberFormatter.formatAmount(goodsInfo.goodsPrice));
        lineView.setVisibility(isLast ? View.GONE : View.VISIBLE);
        // The item's own GoodsInfo is stored in the tag, and the click listener reads it back from
        // the view.
        itemView.setTag(goodsInfo);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsInfo goodsInfo = (GoodsInfo) v.getTag();
                // Puts the tapped listing under the same key this activity reads, so the started
                // page shows that listing whether it runs onCreate or receives the intent in
                // onNewIntent.
                PublicCache.getInstance().put(goodsInfoKey, goodsInfo);
                startActivity(new Intent(GoodsDetailActivity.this, GoodsDetailActivity.class));
            }
        });
        return itemView;
    }

    private ImageView createPicView() {
        ImageView imageView = new ImageView(this);
        // openScreenShot passes the same transition name, which pairs this view with the viewer's
        // shared-element animation.
        ViewCompat.setTransitionName(imageView, "screenshot");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picSize, picSize);
        layoutParams.topMargin = picMargin;
        imageView.setLayoutParams(layoutParams);
        // The view keeps a square placeholder of picSize until loadPic resizes it to the picture's
        // aspect ratio.
        imageView.setImageResource(R.drawable.default_image_bg);
        return imageView;
    }

    private void loadPic(String url, final int index) {
        goodsPicRequest.load(url).into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                // index is the picture's position in picPaths, which matches its slot in picViews.
                final ImageView imageView = picViews.get(index);
                int w = resource.getIntrinsicWidth();
                int h = resource.getIntrinsicHeight();
                // Scales the height to keep the aspect ratio at width picSize; e.g. an 800x600
                // picture with picSize 990 gets 990/800*600 = 742.5, truncated to 742.
                int dstH = (int) (1.0f * picSize / w * h);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.height = dstH;
                imageView.setImageDrawable(resource);
                // The click that opens the viewer is attached only once the picture has loaded.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openScreenShot(index, imageView);
                    }
                });
            }
        });
    }

    private void openScreenShot(int index, ImageView imageView) {
        // Nothing opens when index falls outside picPaths.
        if (goodsInfo.picPaths != null && goodsInfo.picPaths.size() > 0 && index < goodsInfo.picPaths.size()) {
            // The viewer reads the full picture list and the start position from these PublicCache
            // keys.
            PublicCache.getInstance().put("screenShotData", goodsInfo.picPaths);
            PublicCache.getInstance().put("screenShotPosotion", index);
            Intent intent = new Intent(this, ScreenShotsActivity.class);
            ContextCompat.startActivity(this, intent, ActivityOptionsCompat.makeSceneTransitionAnimation
                    (this, android.support.v4.util.Pair.create(imageView, "screenshot")).toBundle());
        }
    }

    @ViewClick(values = {R.id.ll_buyer_layout, R.id.ll_goods_collect, R.id.ll_goods_like, R.id.tv_buy, R.id.ll_selled, R.id.ll_selling, R.id.rl_game_layout, R.id.rl_goods_likes, R.id.rl_seller_layout, R.id.tv_more})
    private void onClickView(View v) {
        switch (v.getId()) {
            case R.id.ll_buyer_layout:
                //跳转到用户主页
                Intent intent = new Intent(this, PersonalCenterActivity.class);
                intent.putExtra("uid", goodsInfo.buyerId);
                startActivity(intent);
                break;
            case R.id.ll_goods_collect:
                // When isStateShown() is false here, the missing break lets control fall through
                // ll_goods_like (false again) into the else branch of tv_buy, which shows the
                // login prompt.
                if (isStateShown()) {
                    if (!goodsInfo.isCollected) {
                        showLoadingDialog("正在收藏商品");
                        GoodsApi.getInstance(this).operateCollection(this, goodsInfo.goodsId, "successCollect", "error");
                    } else {
                        if (cancelCollectDialog == null) {
                            // The listener reads goodsInfo at click time, so the reused dialog
                            // always acts on the listing currently shown; it goes ahead only when
                            // which is 0.
                            cancelCollectDialog = DialogUtils.createConfirmDialog(this, "您确定要取消收藏此商品吗？", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        showLoadingDialog("正在取消收藏商品");
                                        GoodsApi.getInstance(GoodsDetailActivity.this).deleteInterestedGoods(GoodsDetailActivity.this, 1, goodsInfo.goodsId, "successCancelCollect", "error");
                                    }
                                }
                            });
                        }
                        cancelCollectDialog.show();
                    }
                    break;
                }
                // 未登录时继续向下执行，弹出登录提示
            case R.id.ll_goods_like:
                if (isStateShown()) {
                    // An already liked listing sends nothing; this handler has no unlike path.
                    if (!goodsInfo.isLiked) {
                        showLoadingDialog("正在点赞商品");
                        GoodsApi.getInstance(this).operateLike(this, goodsInfo.goodsId, "successLike", "error");
                    }
                    break;
                }
                // 未登录时继续向下执行，弹出登录提示
            case R.id.tv_buy:
                if (isStateShown()) {
                    // ClickUtils.canClick gates repeated taps on the buy button.
                    if (ClickUtils.canClick()) {
                        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
                        // A listing with a designated buyer can be bought only by that user; with
                        // no buyerId, any logged-in user goes on to the purchase notice popup.
                        if (!TextUtils.isEmpty(goodsInfo.buyerId) && !userInfo.getUid().equals(goodsInfo.buyerId)) {
                            showToast("该商品已设置指定买家，您暂无权限购买哦！");
                        } else {
                            WebPopupDialog.newInstance(this, "http://app.trade-demo.example/static/homePop/trade_notice/buy_pop.html").show(getFragmentManager(), "TransactionBuyPopup");
                        }
                    }
                } else {
                    if (buyLoginDialog == null) {
                        buyLoginDialog = DialogUtils.createConfirmDialog(this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    startActivity(new Intent(GoodsDetailActivity.this, LoginActivity.class));
                                }
                            }
                        });
                    }
                    buyLoginDialog.show();
                }
                break;
            case R.id.ll_selled:
                // Both seller-page entries pass sellerId: the sold count opens page 1 and the
                // on-sale count opens page 0.
                intent = new Intent(this, SellerTransPageActivity.class);
                intent.putExtra("page", 1);
                intent.putExtra("sellerId", goodsInfo.sellerId);
                startActivity(intent);
                break;
            case R.id.ll_selling:
                intent = new Intent(this, SellerTransPageActivity.class);
                intent.putExtra("page", 0);
                intent.putExtra("sellerId", goodsInfo.sellerId);
                startActivity(intent);
                break;
            case R.id.rl_game_layout:
                // Only gameId is filled; the game page receives it through the DetailGameInfo
                // cache key, with the game icon as the shared element.
                GameInfo gameInfo = new GameInfo();
                gameInfo.gameId = goodsInfo.gameId;
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                ContextCompat.startActivity(this, new Intent(this, GameDetailActivityNew.class),
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this, android.support.v4.util.Pair.create(gameIconView, "shareAnim")).toBundle());
                break;
            case R.id.rl_goods_likes:
                intent = new Intent(this, GoodsLikeListActivity.class);
                intent.putExtra("goodsId", goodsInfo.goodsId);
                startActivity(intent);
                break;
            case R.id.rl_seller_layout:
                intent = new Intent(this, PersonalCenterActivity.class);
                intent.putExtra("uid", goodsInfo.sellerId);
                startActivity(intent);
                break;
            case R.id.tv_more:
                // 首页切换到交易页并选中该游戏
                GameInfo selectedGame = new GameInfo();
                selectedGame.gameId = goodsInfo.gameId;
                selectedGame.gameName = goodsInfo.gameName;
                // Both callbacks fire before HomeActivity starts: the game goes to the
                // TransactionBuyFragment target, then the pager is told to show tab index 3.
                CallbackManager.getInstance().invoke("selectedGame", "TransactionBuyFragment", true, selectedGame);
                HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
                tabSelection.index = 3;
                tabSelection.extra = 0;
                CallbackManager.getInstance().invoke("setCurrentPager", true, tabSelection);
                startActivity(new Intent(this, HomeActivity.class));
                break;
        }
    }

    @CallbackMethad(id = "startPlaceOrder")
    private void placeOrder() {
        showLoadingDialog("正在下单");
        GoodsApi.getInstance(this).placeInternalOrder(this, goodsInfo.goodsId, "successPlace", "errorPlace");
    }

    @CallbackMethad(id = "successPlace")
    private void onPlaceOrderSuccess(String orderId) {
        dismissLoadingDialog();
        // orderId is stored on the listing so that the confirm-order page receives it through the
        // cached sureOrder object.
        goodsInfo.orderId = orderId;
        Intent intent = new Intent(this, TransSureOrderActivity.class);
        PublicCache.getInstance().put("sureOrder", goodsInfo);
        startActivity(intent);
        // Listeners of refreshTransaction are told to reload, and then this page closes.
        CallbackManager.getInstance().invoke("refreshTransaction", true);
        onBackPressed();
    }

    @CallbackMethad(id = "errorPlace")
    private void onPlaceOrderError(Object... args) {
        dismissLoadingDialog();
        showToast(args[1].toString());
    }

    @CallbackMethad(id = "successCollect")
    private void onCollectSuccess(Object... args) {
        dismissLoadingDialog();
        goodsInfo.isCollected = true;
        // The icon follows the flag in the same way bindGoodsInfo sets it.
        collectIcon.setImageResource(goodsInfo.isCollected ? R.mipmap.collect_l : R.mipmap.collect_d);
        showToast("收藏成功");
    }

    @CallbackMethad(id = "successCancelCollect")
    private void onCancelCollectSuccess(Object... args) {
        dismissLoadingDialog();
        goodsInfo.isCollected = false;
        collectIcon.setImageResource(goodsInfo.isCollected ? R.mipmap.collect_l : R.mipmap.collect_d);
        showToast("取消收藏成功");
    }

    @CallbackMethad(id = "successLike")
    private void onLikeSuccess(Object... args) {
        dismissLoadingDialog();
        goodsInfo.isLiked = true;
        // Updates locally instead of refetching: the count goes up by one and the user's avatar
        // goes first so it takes the first like slot. The whole page is then rebound.
        goodsInfo.likeCount += 1;
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (goodsInfo.likeList == null) {
            goodsInfo.likeList = new ArrayList<>();
        }
        goodsInfo.likeList.add(0, userInfo.getUsericon());
        bindGoodsInfo();
        showToast("点赞成功");
    }

    /**
     * Shared error handler for collect, cancel-collect and like requests; args[1] is the message
     * shown.
     */
    @CallbackMethad(id = "error")
    private void onError(Object... args) {
        dismissLoadingDialog();
        showToast(args[1].toString());
    }


    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... args) {
        // Runs on a login state change; the guard skips a page that never had a valid listing, and
        // otherwise the detail is fetched again.
        if (goodsInfo == null || TextUtils.isEmpty(goodsInfo.goodsId)) {
            return;
        }
        requestDetail();
    }

    @Override
    protected void onRetryClick() {
        super.onRetryClick();
        // Same guard as in onCreate; a retry shows the spinner and repeats the detail request.
        if (goodsInfo == null || TextUtils.isEmpty(goodsInfo.goodsId)) {
            return;
        }
        setSpinnerVisible(true);
        requestDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // The cached listing is dropped only when the activity is finishing; if the activity is
        // recreated, the entry stays for the new instance to read.
        if (isFinishing()) PublicCache.getInstance().remove(goodsInfoKey);
    }

    @Override
    public String getPageTitle() {
        return "商品详情页面";
    }
}
