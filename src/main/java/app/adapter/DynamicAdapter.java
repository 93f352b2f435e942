/*
 * Shows a timeline of activity records (MyDynamicModel), where each record's category string
 * decides both how its row looks and where a tap leads. createItemViewHolder builds a
 * DynamicViewHolder. bindViewHolder asks bindDynamic to fill the date and the category-specific
 * views, then stores the record as the row's tag and installs a click listener. The listener reads
 * the record back from that tag and, per category, either passes ids as Intent extras or puts a
 * small model into PublicCache before starting the matching detail activity. Categories "0" to "9"
 * except "4" are handled; any other value leaves the optional views hidden and does nothing on
 * tap.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.ReservationDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.points.pointsshop.CommodityDetailActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.usercenter.model.MyDynamicModel;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GiftDetailActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.SpanUtils;

import java.util.List;

public class DynamicAdapter extends SectionAdapter {
    private Context context;
    /**
     * Kept by reference, not copied; a null list gives zero rows.
     */
    private List<MyDynamicModel> dynamics;
    /**
     * Built once per adapter and reused for every row: iconLoader for game icons, coverLoader for
     * video, article and post covers.
     */
    private RequestBuilder<Drawable> iconLoader, coverLoader;

    public DynamicAdapter(Context context, List<MyDynamicModel> dynamics, CustomRecycler customRecycler) {
        super(customRecycler);
        this.context = context;
        this.dynamics = dynamics;
        iconLoader = ImageLoader.getDefaultRequest(this.context);
        coverLoader = ImageLoader.getColorPlaceholderRequest(this.context);
    }

    @Override
    public int getRowCount(int section) {
        // The section argument is ignored; with one section, row n binds dynamics[n].
        return dynamics == null ? 0 : dynamics.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // item.row is the list index and must be within the size getRowCount reported.
        final MyDynamicModel dynamic = dynamics.get(item.row);
        DynamicViewHolder myHolder = (DynamicViewHolder) holder;
        // Binding runs before the tag and listener are set; both are refreshed on each bind, so a
        // recycled holder carries the current record.
        myHolder.bindDynamic(myHolder, dynamic);
        holder.itemView.setTag(dynamic);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record comes from the view's tag, so the click reflects whatever was last
                // bound to this view.
                MyDynamicModel baseModel = (MyDynamicModel) v.getTag();
                Intent intent;
                // This is a switch on a String: a null category throws NullPointerException, and a
                // category with no case, such as "4", starts nothing.
                switch (baseModel.getCategory()) {
                    case "0":
                        // Only gameId is filled; the game detail screen is reached through the
                        // "DetailGameInfo" PublicCache entry, which is written before the activity
                        // starts.
                        GameInfo gameInfo1 = new GameInfo();
                        gameInfo1.gameId = baseModel.getGameId();
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo1);
                        intent = new Intent(context, GameDetailActivityNew.class);
                        context.startActivity(intent);
                        break;
                    case "1":
                        GameInfo gameInfo = new GameInfo();
                        // A fresh GameInfo goes under "GIFT_GAMEINFO" and a GiftModel carrying
                        // only giftId goes under "GIFT", both before GiftDetailActivity starts.
                        GiftModel giftModel = new GiftModel();
                        giftModel.giftId = baseModel.getGiftId();
                        PublicCache.getInstance().put("GIFT_GAMEINFO", gameInfo);
                        PublicCache.getInstance().put("GIFT", giftModel);
                        intent = new Intent(context, GiftDetailActivity.class);
                        context.startActivity(intent);
                        break;
                    case "2":
                        // Comments travel by id in the "commentId" extra, the same as in
                        // CommentAdapter.
                        Intent intent1 = new Intent(context, CommentDetailActivity.class);
                        intent1.putExtra("commentId", baseModel.getCommentId());
                        context.startActivity(intent1);
                        break;
                    case "3":
                        InformationModel informationModel = new InformationModel();
                        // kind is an int turned into text by concatenation, e.g. 0 becomes "0".
                        // The same int then chooses the screen: kind 0 opens
                        // InformationVideoDetailActivity and any other value opens
                        // InformationDetailActivity.
                        informationModel.kind = baseModel.getKind() + "";
                        informationModel.informId = baseModel.getInformId();
                        informationModel.videoPath = baseModel.getVideoPath();
                        informationModel.title = baseModel.getTitle();
                        informationModel.videoIcon = baseModel.getVideoIcon();
                        informationModel.videoSize = baseModel.getVideoSize();
                        informationModel.videoDuration = baseModel.getVideoDuration();
                        // The whole model is handed over through PublicCache under
                        // "InformationDetail", so the video fields are copied for every kind.
                        PublicCache.getInstance().put("InformationDetail",informationModel);
                        if (baseModel.getKind() == 0) {
                            context.startActivity(new Intent(context, InformationVideoDetailActivity.class));
                        } else {
                            context.startActivity(new Intent(context, InformationDetailActivity.class));
                        }
                        break;
                    case "5":
                        // The goods, reservation and coupon branches each pass one id through a
                        // model placed in PublicCache under their own key: "goodsInfo",
                        // "DetailGameInfo" and "couponInfo".
                        GoodsInfo goodsInfo = new GoodsInfo();
                        goodsInfo.goodsId = baseModel.goodsId;
                        PublicCache.getInstance().put("goodsInfo", goodsInfo);
                        context.startActivity(new Intent(context, GoodsDetailActivity.class));
                        break;
                    case "6":
                        // Shares the "DetailGameInfo" key with category "0" but opens
                        // ReservationDetailActivity instead of the game detail screen.
                        GameInfo gameInfo2 = new GameInfo();
                        gameInfo2.gameId = baseModel.getGameId();
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo2);
                        context.startActivity(new Intent(context, ReservationDetailActivity.class));
                        break;
                    case "7":
                        CouponModel couponModel = new CouponModel();
                        couponModel.couponId = baseModel.couponId;
                        PublicCache.getInstance().put("couponInfo", couponModel);
                        context.startActivity(new Intent(context, CouponDetailActivity.class));
                        break;
                    case "8":
                        Intent intent2 = new Intent(context, CommodityDetailActivity.class);
                        // Categories "8" and "9" read from the captured dynamic rather than the
                        // tag; both refer to the record bound when this listener was created.
                        intent2.putExtra("commodityId", dynamic.commodityId);
                        context.startActivity(intent2);
                        break;
                    case "9":
                        // video chooses between the video and plain post screens; both receive
                        // postId and moduleId as extras.
                        if (dynamic.video) {
                            intent = new Intent(context, PostVideoDetailActivity.class);
                        } else {
                            intent = new Intent(context, PostDetailActivity.class);
                        }
                        intent.putExtra("postId", dynamic.postId);
                        intent.putExtra("moduleId", dynamic.moduleId);
                        context.startActivity(intent);
                        break;
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every category, so viewType is ignored and bindDynamic toggles parts
        // of it.
        return new DynamicViewHolder(View.inflate(context, R.layout.item_my_dynamic, null));
    }

    /**
     * Non-static so bindDynamic can use the adapter's context and image loaders.
     */
    public class DynamicViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_time_month)
        private TextView monthText;
        @ViewInject(R.id.tv_time_day)
        private TextView dayText;
        @ViewInject(R.id.title_style)
        private TextView titleText;
        @ViewInject(R.id.image)
        private ImageView coverImage;
        @ViewInject(R.id.player)
        private ImageView playIcon;
        @ViewInject(R.id.tv_name)
        private TextView nameText;

        /**
         * Shown by every handled category except "3" and "9", which show nameText instead.
         */
        @ViewInject(R.id.ll_content)
        private LinearLayout contentLayout;

        @ViewInject(R.id.tv_game_name)
        private TextView gameNameText;
        @ViewInject(R.id.tv_game_discount)
        private TextView discountText;
        @ViewInject(R.id.my_rating_bar)
        private MyRatingBar ratingBar;
        @ViewInject(R.id.tv_service)
        private TextView serviceText;
        @ViewInject(R.id.tv_game_desc)
        private TextView descText;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bindDynamic(DynamicViewHolder holder, MyDynamicModel dynamic) {
            holder.itemView.setTag(dynamic);
            // Month and day are both derived from the same publish date by DateUtils.
            monthText.setText(DateUtils.formatMonth(dynamic.getPublishDate()));
            dayText.setText(DateUtils.formatDay(dynamic.getPublishDate()));
            // Holders are recycled, so every optional view is hidden first and the cover shown;
            // each case then turns on only what it needs. For example, category "2" reveals
            // contentLayout and ratingBar but leaves discount, service, name and play icon hidden.
            hideTags();
            coverImage.setVisibility(View.VISIBLE);
            switch (dynamic.getCategory()) {
                case "0":
                    contentLayout.setVisibility(View.VISIBLE);
                    titleText.setText("玩了游戏");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    gameNameText.setText(dynamic.getGameName());
                    // An empty or null discount hides the label; TextUtils.isEmpty treats both
                    // alike.
                    discountText.setVisibility(TextUtils.isEmpty(dynamic.getGameDiscount()) ? View.GONE : View.VISIBLE);
                    discountText.setText(dynamic.getGameDiscount());
                    descText.setText(dynamic.getGameDescShort());
                    break;
                case "1":
                    contentLayout.setVisibility(View.VISIBLE);
                    titleText.setText("领取了礼包");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    // Game name and gift name are joined on one line, e.g. game "X" and gift "Y"
                    // give 《X》Y.
                    gameNameText.setText("《" + dynamic.getGameName() + "》" + dynamic.getGiftName());
                    descText.setText(dynamic.getGiftDetail());
                    break;
                case "2":
                    contentLayout.setVisibility(View.VISIBLE);
                    ratingBar.setVisibility(View.VISIBLE);
                    titleText.setText("发表了点评");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    gameNameText.setText(dynamic.getGameName());
                    // getStars must be a numeric string, or Float.parseFloat throws. In the
                    // content set next, each run such as "\r\n\r\n" becomes one space, e.g.
                    // "a\r\n\r\nb" becomes "a b".
                    ratingBar.setStarRating(Float.parseFloat(dynamic.getStars()));
                    // collapse line breaks, tabs and spaces into single spaces
                    descText.setText(dynamic.getContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                    break;
                case "3":
                    nameText.setVisibility(View.VISIBLE);
                    // kind 0 marks a video: the play icon shows and the cover is the video icon.
                    // Other kinds are articles with no play icon.
                    playIcon.setVisibility(dynamic.getKind() == 0 ? View.VISIBLE : View.GONE);
                    nameText.setText(dynamic.getTitle());
                    if (dynamic.getKind() == 0) {
                        titleText.setText("发表了视频");
                        coverLoader.load(dynamic.getVideoIcon()).into(coverImage);
                    } else {
                        titleText.setText("发表了文章");
                        // Only the first cover picture is used, and an empty list hides the cover.
                        if (dynamic.getCoverPicturePath().size() > 0)
                            coverLoader.load(dynamic.getCoverPicturePath().get(0)).into(coverImage);
                        else
                            coverImage.setVisibility(View.GONE);
                    }
                    break;
                case "5":
                    contentLayout.setVisibility(View.VISIBLE);
                    serviceText.setVisibility(View.VISIBLE);
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    // status and roleState choose the title. Status 6 with roleState 1 shows the
                    // income formatted by NumberFormatter.formatDecimal, status 6 with roleState 2
                    // shows the purchase line, and status 3 shows the publish line. Other
                    // combinations set no title here.
                    if (dynamic.status == 6) {
                        if (dynamic.roleState == 1) {
                            titleText.setText("卖出1个小号商品,赚了￥" + NumberFormatter.formatDecimal(dynamic.income));
                        } else if (dynamic.roleState == 2) {
                            titleText.setText("购买1个小号商品");
                        }
                    } else if (dynamic.status == 3) {
                        titleText.setText("发布1个小号商品");
                    }
                    // Builds one styled line: the price in brackets after "￥", coloured
                    // trans_price, followed by the game name coloured blacktextcolor.
                    gameNameText.setText(new SpanUtils().append("[￥" + NumberFormatter.formatAmount(dynamic.goodsPrice) + "]").setForegroundColor(context.getResources().getColor(R.color.trans_price)).append(dynamic.getGameName()).setForegroundColor(context.getResources().getColor(R.color.blacktextcolor)).create());
                    // The service text is prefixed with "区服：".
                    serviceText.setText("区服：" + dynamic.txService);
                    descText.setText(dynamic.goodsTitle);
                    break;
                case "6":
                    contentLayout.setVisibility(View.VISIBLE);
                    titleText.setText("预约了游戏");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    gameNameText.setText(dynamic.getGameName());
                    // Binds the same views as category "0" with a different title, so reservations
                    // show discount and short description just like played games.
                    discountText.setVisibility(TextUtils.isEmpty(dynamic.getGameDiscount()) ? View.GONE : View.VISIBLE);
                    discountText.setText(dynamic.getGameDiscount());
                    descText.setText(dynamic.getGameDescShort());
                    break;
                case "7":
                    contentLayout.setVisibility(View.VISIBLE);
                    titleText.setText("领取了优惠券");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    gameNameText.setText(dynamic.couponName);
                    // limitTime is formatted by DateUtils.formatDayRelative and shown after a
                    // fixed prefix.
                    descText.setText("有效期至 " + DateUtils.formatDayRelative(dynamic.limitTime));
                    break;
                case "8":
                    contentLayout.setVisibility(View.VISIBLE);
                    titleText.setText("在积分商城兑换了礼品");
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    gameNameText.setText(dynamic.commodityName);
                    // Points are shown as the raw pointsValue followed by "积分", e.g. 500 gives
                    // "500积分".
                    descText.setText(dynamic.pointsValue + "积分");
                    break;
                case "9":
                    nameText.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(dynamic.video ? View.VISIBLE : View.GONE);
                    titleText.setText("在社区发表一个新帖子");
                    // The game icon is requested first; when postImg is present, it is then loaded
                    // into the same cover view through coverLoader.
                    iconLoader.load(dynamic.getGameIcon()).into(coverImage);
                    nameText.setText(dynamic.postTitle);
                    // An empty postImg hides both the cover and the play icon, so a video post
                    // without a picture shows no play marker.
                    if (TextUtils.isEmpty(dynamic.postImg)) {
                        coverImage.setVisibility(View.GONE);
                        playIcon.setVisibility(View.GONE);
                    } else {
                        coverImage.setVisibility(View.VISIBLE);
                        coverLoader.load(dynamic.postImg).into(coverImage);
                    }
                    break;
            }
        }

        /**
         * Resets every optional view that some category switches on; the cover is left out because
         * bindDynamic shows it separately right after.
         */
        private void hideTags() {
            playIcon.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            discountText.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            serviceText.setVisibility(View.GONE);
        }
    }
}
