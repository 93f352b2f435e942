/*
 * Shows a list of message rows in a RecyclerView and turns taps on those rows into screen
 * launches. The adapter's listType, fixed at construction, picks both the layout branch in
 * MessageViewHolder.bind and the routing branch in onClick, so values 0, 1 and 2 each give their
 * own rendering and navigation rules. Within a branch, the message's type string, caseInt or
 * action value, plus the id of the tapped view, choose the destination. Edit mode shares the
 * editMode and selectState fields with applySelectState: taps then toggle each row's cb_message
 * flag instead of navigating, and the SelectionListener is told before every row is rebound.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostCommentDetailActivity;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.home.transaction.seller.GoodsDetailSellerActivity;
import com.drararia.sy233.home.usercenter.model.MessageModel;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.home.welfare.model.CouponModel;
import com.drararia.sy233.utils.BrowserActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.SpanUtils;
import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.List;

/**
 * One instance serves as both the section adapter and the single click listener for every
 * clickable view it binds, so onClick has to recover the row from the view's tag.
 */
public class MessageAdapter extends SectionAdapter implements View.OnClickListener {

    /**
     * Used to inflate rows, resolve colors, build the image requests and start every destination
     * activity.
     */
    private Context context;
    /**
     * Read on every bind and every click. Only 0, 1 and 2 are handled; any other value binds
     * nothing and ignores non-edit taps.
     */
    private int listType;
    /**
     * Shared with the caller, not copied. A null list gives zero rows, and applySelectState writes
     * cb_message on these same objects.
     */
    private List<MessageModel> messages;
    private boolean editMode;
    /**
     * 1 sets every row's flag and 2 clears every row's flag. Any other value, such as the 0
     * written by onClick, leaves the flags as they are.
     */
    private int selectState;
    /**
     * Built once in the constructor and reused for every avatar load, so binds do not rebuild the
     * request options.
     */
    private RequestBuilder<Drawable> headIconLoader;
    private final RequestBuilder<Drawable> gameIconLoader;
    private SelectionListener listener;

    public interface SelectionListener {
        void onSelectionChanged();
    }

    /**
     * The section count and layout come from SectionAdapter. Here only the list, the list type and
     * the two reusable image requests are kept.
     */
    public MessageAdapter(Context context, CustomRecycler customRecycler, List<MessageModel> list, int listType) {
        super(customRecycler);
        this.listType = listType;
        this.context = context;
        this.messages = list;
        headIconLoader = ImageLoader.getUserHeadRequest(context);
        gameIconLoader = ImageLoader.getDefaultRequest(context);
    }

    /**
     * Only stores the flag. Visible rows show or hide their checkboxes at their next bind, for
     * example after applySelectState or notifyDataSetChanged.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    /**
     * Takes effect only when applySelectState runs; setting it alone changes no row.
     */
    public void setSelectState(int selectState) {
        this.selectState = selectState;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Applies the bulk state, then notifies and rebinds. Example: with three messages and
     * selectState 1, all three flags become true and every checkbox is redrawn checked. With a
     * null list nothing happens at all, including no listener call.
     */
    public void applySelectState() {
        if (messages != null) {
            if (selectState == 1) {
                for (MessageModel message : messages) {
                    message.cb_message = true;
                }
            } else if (selectState == 2) {
                for (MessageModel message : messages) {
                    message.cb_message = false;
                }
            }
            // Called even when selectState is 0, so a single toggle from onClick also reaches the
            // listener, before the rows are rebound.
            if (listener != null) {
                listener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Ignores the section index and returns the full list size for any section asked.
     */
    @Override
    public int getRowCount(int section) {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem sectionItem) {
        // The row index maps straight into messages, so the list must not shrink between
        // getRowCount and the bind.
        MessageModel message = messages.get(sectionItem.row);
        MessageViewHolder messageViewHolder = (MessageViewHolder) viewHolder;
        // Both visibility and offset are set on every bind, because recycled holders keep whatever
        // the previous row left. In edit mode the content is scrolled by -45dp to make room for
        // the checkbox; otherwise the offset is reset to 0.
        messageViewHolder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        messageViewHolder.contentLayout.scrollTo(-DensityUtils.dpToPx(context, editMode ? 45.0F : 0.0F), 0);
        // The checkbox mirrors the model flag; clicks change the flag in onClick, never the
        // checkbox directly.
        messageViewHolder.checkBox.setChecked(message.cb_message);
        messageViewHolder.bind(message);
        // Each clickable view carries the model so onClick can read it from whichever view was
        // tapped. The view id then tells the row, head, title and link areas apart.
        messageViewHolder.itemView.setTag(message);
        messageViewHolder.headLayout.setTag(message);
        messageViewHolder.titleLayout.setTag(message);
        messageViewHolder.goHrefLayout.setTag(message);

        messageViewHolder.itemView.setOnClickListener(this);
        messageViewHolder.headLayout.setOnClickListener(this);
        messageViewHolder.titleLayout.setOnClickListener(this);
        messageViewHolder.goHrefLayout.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is ignored, so every row uses the same layout and the same holder type.
        return new MessageViewHolder(View.inflate(context, R.layout.item_message, null));
    }

    @Override
    public void onClick(View v) {
        // The tag is always a MessageModel, because bind tags all four views it registers for
        // clicks.
        MessageModel messageModel = (MessageModel) v.getTag();
        // selectState is reset to 0 so applySelectState keeps this single toggle instead of
        // reapplying a bulk state. Example: after select-all (state 1), tapping a row sets its
        // flag to false. Without the reset, the loop would set it back to true.
        if (editMode) {
            selectState = 0;
            messageModel.cb_message = !messageModel.cb_message;
            applySelectState();
        } else {
            switch (listType) {
                case 0:
                    handleItemClick(v, messageModel);
                    break;
                case 1:
                    // Routing for listType 1 depends only on the message type, not on which view
                    // was tapped. Types 2 and 3 open the same game screen, type 1 opens the gift
                    // list with the same cached game, and unmatched types do nothing.
                    switch (messageModel.getType()) {
                        case "2":
                            GameInfo info = new GameInfo();
                            info.gameId = messageModel.getGameId();
                            // The GameInfo carrying only the game id is handed over through the
                            // shared PublicCache under "DetailGameInfo". The Intent itself carries
                            // no extras.
                            PublicCache.getInstance().put("DetailGameInfo", info);
                            context.startActivity(new Intent(context, GameDetailActivityNew.class));
                            break;
                        case "3":
                            GameInfo gameInfo = new GameInfo();
                            gameInfo.gameId = messageModel.getGameId();
                            PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                            context.startActivity(new Intent(context, GameDetailActivityNew.class));
                            break;
                        case "1":
                            GameInfo gameInfoG = new GameInfo();
                            gameInfoG.gameId = messageModel.getGameId();
                            PublicCache.getInstance().put("DetailGameInfo", gameInfoG);
                            context.startActivity(new Intent(context, GameGiftListActivity.class));
                            break;
                        case "0":
                            // Copies the video and article fields into an InformationModel cached
                            // under "InformationDetail". Kind "0" then selects the video screen,
                            // and any other kind selects the text screen.
                            InformationModel informationModel = new InformationModel();
                            informationModel.kind = messageModel.getKind();
                            informationModel.informId = messageModel.getInformId();
                            informationModel.videoPath = messageModel.getVideoPath();
                            informationModel.title = messageModel.getTitle();
                            informationModel.videoIcon = messageModel.getVideoIcon();
                            informationModel.videoSize = messageModel.getVideoSize();
                            informationModel.videoDuration = messageModel.getVideoDuration();
                            PublicCache.getInstance().put("InformationDetail", informationModel);
                            if ("0".equals(messageModel.getKind())) {
                                context.startActivity(new Intent(context, InformationVideoDetailActivity.class));
                            } else {
                                context.startActivity(new Intent(context, InformationDetailActivity.class));
                            }
                            break;
                        case "5":
                            // Only couponId is filled in before the model is cached under
                            // "couponInfo".
                            CouponModel model = new CouponModel();
                            model.couponId = messageModel.couponId;
                            PublicCache.getInstance().put("couponInfo", model);
                            context.startActivity(new Intent(context, CouponDetailActivity.class));
                            break;
                        case "4":
                            // Goods detail takes its id as an Intent extra, unlike the game and
                            // information screens.
                            Intent intent = new Intent(context, GoodsDetailSellerActivity.class);
                            intent.putExtra("goodsId", messageModel.getGoodsId());
                            context.startActivity(intent);
                            break;
                    }
                    break;
                case 2:
                    // For listType 2, a tap on rl_go_href is routed separately from taps on the
                    // row, head or title areas.
                    switch (v.getId()) {
                        case R.id.rl_go_href:
                            // From the link area, types 1 and 2 open the game and type 6 opens the
                            // post by postId and moduleId. Other types do nothing.
                            switch (messageModel.getType()) {
                                case "1":
                                case "2":
                                    GameInfo info = new GameInfo();
                                    info.gameId = messageModel.getGameId();
                                    PublicCache.getInstance().put("DetailGameInfo", info);
                                    context.startActivity(new Intent(context, GameDetailActivityNew.class));
                                    break;
                                case "6":
                                    Intent intent = new Intent(context, PostDetailActivity.class);
                                    intent.putExtra("postId", messageModel.postId);
                                    intent.putExtra("moduleId", messageModel.moduleId);
                                    context.startActivity(intent);
                                    break;
                            }
                            break;
                        default:
                            // From any other view, types 0, 1 and 6 open BrowserActivity with the
                            // message URL and a fixed title (mute, review rules and community
                            // rules). Type 2 opens the comment and type 3 the goods. Types 4, 5
                            // and 7 do nothing.
                            switch (messageModel.getType()) {
                                case "0":
                                    Intent intent = new Intent(context, BrowserActivity.class);
                                    intent.putExtra("url", messageModel.getUrl());
                                    intent.putExtra("title", "禁言");
                                    context.startActivity(intent);
                                    break;
                                case "1":
                                    Intent intentS = new Intent(context, BrowserActivity.class);
                                    intentS.putExtra("url", messageModel.getUrl());
                                    intentS.putExtra("title", "点评规范");
                                    context.startActivity(intentS);
                                    break;
                                case "2":
                                    Intent intentC = new Intent(context, CommentDetailActivity.class);
                                    intentC.putExtra("commentId", messageModel.getCommentId());
                                    context.startActivity(intentC);
                                    break;
                                case "3":
                                    Intent intent1 = new Intent(context, GoodsDetailSellerActivity.class);
                                    intent1.putExtra("goodsId", messageModel.getGoodsId());
                                    context.startActivity(intent1);
                                    break;
                                case "6":
                                    Intent intentP = new Intent(context, BrowserActivity.class);
                                    intentP.putExtra("url", messageModel.getUrl());
                                    intentP.putExtra("title", "社区规范");
                                    context.startActivity(intentP);
                                    break;
                            }
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Routes listType 0 taps first by caseInt, then by the tapped view's id; caseInt values other
     * than 0, 1 and 2 do nothing.
     */
    private void handleItemClick(View v, MessageModel messageModel) {
        switch (messageModel.caseInt) {
            case 0:
                // For caseInt 0, the head and title areas open the author's profile by uid. Other
                // taps open the comment detail by commentId.
                switch (v.getId()) {
                    case R.id.rl_head_user:
                    case R.id.rl_title_layout:
                        Intent intent = new Intent(context, PersonalCenterActivity.class);
                        intent.putExtra("uid", messageModel.getuId());
                        context.startActivity(intent);
                        break;
                    case R.id.tv_game_name_3: {
                        GameInfo info = new GameInfo();
                        info.gameId = messageModel.getGameId();
                        PublicCache.getInstance().put("DetailGameInfo", info);
                        context.startActivity(new Intent(context, GameDetailActivityNew.class));
                        break;
                    }
                    default:
                        Intent intent1 = new Intent(context, CommentDetailActivity.class);
                        intent1.putExtra("commentId", messageModel.getCommentId());
                        context.startActivity(intent1);
                        break;
                }
                break;
            // For caseInt 1, any tapped view opens the profile, since those rows only show the
            // user header.
            case 1:
                Intent intent2 = new Intent(context, PersonalCenterActivity.class);
                intent2.putExtra("uid", messageModel.getuId());
                context.startActivity(intent2);
                break;
            case 2:
                switch (v.getId()) {
                    case R.id.rl_go_href:
                        // For the link area, actions 1 and 2 open the game detail through the
                        // cache. Actions 3 and 4 open the post, and the video flag picks the video
                        // or text post screen.
                        switch (messageModel.getAction()) {
                            case 1:
                            case 2:
                                GameInfo info = new GameInfo();
                                info.gameId = messageModel.getGameId();
                                PublicCache.getInstance().put("DetailGameInfo", info);
                                context.startActivity(new Intent(context, GameDetailActivityNew.class));
                                break;
                            case 3:
                            case 4: {
                                Intent intent3;
                                if (messageModel.video) {
                                    intent3 = new Intent(context, PostVideoDetailActivity.class);
                                } else {
                                    intent3 = new Intent(context, PostDetailActivity.class);
                                }
                                intent3.putExtra("postId", messageModel.postId);
                                intent3.putExtra("moduleId", messageModel.moduleId);
                                context.startActivity(intent3);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    case R.id.rl_head_user:
                    case R.id.rl_title_layout:
                        Intent intent3 = new Intent(context, PersonalCenterActivity.class);
                        intent3.putExtra("uid", messageModel.getuId());
                        context.startActivity(intent3);
                        break;
                    default:
                        // Actions 1 and 2 open the comment detail. Actions 3 and 4 open the
                        // comment inside its post, passing postId, commentId, moduleId and floor.
                        // Other actions do nothing.
                        switch (messageModel.getAction()) {
                            case 1:
                            case 2:
                                Intent intent4 = new Intent(context, CommentDetailActivity.class);
                                intent4.putExtra("commentId", messageModel.getCommentId());
                                context.startActivity(intent4);
                                break;
                            case 3:
                            case 4:
                                Intent intentR = new Intent(context, PostCommentDetailActivity.class);
                                intentR.putExtra("postId", messageModel.postId);
                                intentR.putExtra("commentId", messageModel.getCommentId());
                                intentR.putExtra("moduleId", messageModel.moduleId);
                                intentR.putExtra("floor", messageModel.floor);
                                context.startActivity(intentR);
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * An inner class, so bind reads the adapter's listType, loaders and context directly. Each
     * annotated field is filled from the inflated row by ViewInjector.inject.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.cb_message)
        private CheckBox checkBox;
        @ViewInject(R.id.rl_head_user)
        private RelativeLayout headLayout;
        @ViewInject(R.id.iv_head_icon)
        private ImageView headIcon;
        @ViewInject(R.id.iv_official)
        private ImageView officialIcon;
        @ViewInject(R.id.rl_title_layout)
        private RelativeLayout titleLayout;
        @ViewInject(R.id.tv_user_name)
        private TextView userName;
        @ViewInject(R.id.tv_user_opt)
        private TextView userAction;
        @ViewInject(R.id.ll_comment)
        private LinearLayout commentLayout;
        @ViewInject(R.id.ll_game)
        private LinearLayout gameLayout;
        @ViewInject(R.id.tv_game_name_1)
        private TextView gameName;
        @ViewInject(R.id.tv_game_discount)
        private TextView discountText;

        @ViewInject(R.id.tv_msg_content)
        private TextView msgContent;
        @ViewInject(R.id.tv_msg_time)
        private TextView msgTime;

        @ViewInject(R.id.fl_other_msg)
        private FrameLayout otherMsgLayout;
        @ViewInject(R.id.rl_go_href)
        private RelativeLayout goHrefLayout;
        @ViewInject(R.id.rl_my_user_comment)
        private RelativeLayout myCommentLayout;
        @ViewInject(R.id.my_user_name)
        private TextView myUserName;
        @ViewInject(R.id.my_comment)
        private TextView myComment;
        @ViewInject(R.id.tv_game_name_3)
        private TextView gameTitleText;
        @ViewInject(R.id.ll_content)
        private LinearLayout contentLayout;
        @ViewInject(R.id.rl_goods)
        private RelativeLayout goodsLayout;
        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIcon;
        @ViewInject(R.id.tv_game_name_2)
        private TextView gamePriceText;
        @ViewInject(R.id.tv_service)
        private TextView serviceText;
        @ViewInject(R.id.tv_game_desc)
        private TextView goodsTitleText;
        /**
         * The layout's own bottom margin for the title area. bindInteraction restores it before
         * each bind because caseInt 1 sets it to 0 on a holder that may be reused.
         */
        private int titleBottomMargin;

        public MessageViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            // Read right after injection, before any bind can change the margin, so it always
            // holds the inflated value.
            titleBottomMargin = ((RelativeLayout.LayoutParams) titleLayout.getLayoutParams()).bottomMargin;
        }

        /**
         * Each branch sets visibility explicitly, so a recycled holder does not keep the previous
         * row's layout.
         */
        public void bind(MessageModel messageModel) {
            switch (listType) {
                case 0:
                    bindInteraction(messageModel);
                    break;
                case 1:
                    gameLayout.setVisibility(View.VISIBLE);
                    msgContent.setVisibility(View.VISIBLE);
                    goodsLayout.setVisibility(View.VISIBLE);
                    headIconLoader.load(messageModel.getIcon()).into(headIcon);
                    gameName.setText(messageModel.getGameName());
                    // The discount label is hidden when the discount is null or empty, and its
                    // text is set either way.
                    discountText.setVisibility(TextUtils.isEmpty(messageModel.getDiscount()) ? View.GONE : View.VISIBLE);
                    discountText.setText(messageModel.getDiscount());
                    msgContent.setText(messageModel.getMsgContent());
                    msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));

                    // Type "4" adds the goods block: a colored "[￥amount]" prefix with the game
                    // name after it in the title color, a server/region label, and the goods
                    // title. Every other type hides the block.
                    if ("4".equals(messageModel.getType())) {
                        otherMsgLayout.setVisibility(View.VISIBLE);
                        gameIconLoader.load(messageModel.getGameIcon()).into(gameIcon);
                        gamePriceText.setText(new SpanUtils().append("[￥" + NumberFormatter.formatAmount(messageModel.getGoodsPrice()) + "]").foregroundColor(context.getResources().getColor(R.color.trans_price)).append(messageModel.getGameName()).foregroundColor(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor)).create());
                        serviceText.setText("区服：" + messageModel.getTxService());
                        goodsTitleText.setText(messageModel.getGoodsTitle());
                    } else {
                        otherMsgLayout.setVisibility(View.GONE);
                    }

                    break;
                case 2:
                    // Starts from a fixed default layout each time, then lets the type switch hide
                    // parts. Example: type "0" ends with only the title, content and time showing.
                    gameLayout.setVisibility(View.VISIBLE);
                    msgContent.setVisibility(View.VISIBLE);

                    otherMsgLayout.setVisibility(View.VISIBLE);
                    myCommentLayout.setVisibility(View.VISIBLE);
                    goodsLayout.setVisibility(View.VISIBLE);
                    goHrefLayout.setVisibility(View.GONE);

                    // System rows always use a bundled avatar instead of loading one.
                    headIcon.setImageResource(R.mipmap.system_notice_head);
                    gameName.setText(messageModel.getTitle());
                    msgContent.setText(messageModel.getContent());
                    msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));
                    // Cleared up front, because types 0, 3, 4, 5 and 7 never set it and would
                    // otherwise show a recycled row's text.
                    gameTitleText.setText("");
                    switch (messageModel.getType()) {
                        case "0":
                            otherMsgLayout.setVisibility(View.GONE);
                            break;
                        case "1":
                        case "2":
                            goodsLayout.setVisibility(View.GONE);
                            goHrefLayout.setVisibility(View.VISIBLE);
                            myUserName.setText("@" + messageModel.replyUserNickname);
                            // replyContent must be non-null here, since replaceAll is called on it
                            // directly. Each run of one kind of whitespace (CRLF, tab, LF, CR,
                            // LFCR or space) becomes one space. Example: "a\n\nb" gives "a b",
                            // while "a \tb" gives "a  b", because the space run and the tab run
                            // are replaced separately.
                            myComment.setText(messageModel.replyContent.replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            gameTitleText.setText("游戏：" + messageModel.gameName);
                            break;
                        case "3":
                            // Type "3" keeps the goods block but hides the quoted-reply block,
                            // then fills the same price span as listType 1 type "4".
                            myCommentLayout.setVisibility(View.GONE);

                            gameIconLoader.load(messageModel.getGameIcon()).into(gameIcon);
                            gamePriceText.setText(new SpanUtils().append("[￥" + NumberFormatter.formatAmount(messageModel.getGoodsPrice()) + "]").foregroundColor(context.getResources().getColor(R.color.trans_price)).append(messageModel.getGameName()).foregroundColor(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor)).create());
                            serviceText.setText("区服：" + messageModel.getTxService());
                            goodsTitleText.setText(messageModel.getGoodsTitle());
                            break;
                        case "4":
                            otherMsgLayout.setVisibility(View.GONE);
                            break;
                        case "5":
                            otherMsgLayout.setVisibility(View.GONE);
                            // When pointContent is non-empty it is appended after a blank line.
                            // Example: content "A" and pointContent "B" give "A\n\nB".
                            if (!TextUtils.isEmpty(messageModel.pointContent)) {
                                msgContent.setText(messageModel.getContent() + "\n\n" + messageModel.pointContent);
                            }
                            break;
                        case "6":
                            goodsLayout.setVisibility(View.GONE);
                            goHrefLayout.setVisibility(View.VISIBLE);
                            // Unlike types 1 and 2, the reply block is shown only when
                            // replyContent is non-empty; otherwise the whole lower block is
                            // hidden. The link text is still set in both cases.
                            if (!TextUtils.isEmpty(messageModel.replyContent)) {
                                myCommentLayout.setVisibility(View.VISIBLE);
                                myUserName.setText("@" + messageModel.replyUserNickname);
                                myComment.setText(messageModel.replyContent.replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            } else {
                                otherMsgLayout.setVisibility(View.GONE);
                            }
                            gameTitleText.setText("原帖：" + messageModel.postTitle);
                            break;
                        case "7":
                            otherMsgLayout.setVisibility(View.GONE);
                            break;
                    }
                    break;
            }
        }

        private void bindInteraction(MessageModel messageModel) {
            ((RelativeLayout.LayoutParams) titleLayout.getLayoutParams()).bottomMargin = titleBottomMargin;
            switch (messageModel.caseInt) {
                case 0:
                    // The official badge shows only when the certification value is exactly "0"; a
                    // null value hides it.
                    officialIcon.setVisibility("0".equals(messageModel.getCertification()) ? View.VISIBLE : View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);

                    otherMsgLayout.setVisibility(View.VISIBLE);
                    myCommentLayout.setVisibility(View.VISIBLE);

                    headIconLoader.load(messageModel.getIcon()).into(headIcon);
                    userName.setText(messageModel.getNickname());
                    userAction.setText(" 赞了你");
                    goHrefLayout.setVisibility(View.VISIBLE);
                    msgContent.setVisibility(View.GONE);
                    myUserName.setText("@" + messageModel.getUserName());
                    // getToReceiveContent must be non-null because replaceAll is called on it.
                    // Whitespace runs are collapsed as in the other quoted texts.
                    myComment.setText(messageModel.getToReceiveContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                    msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));
                    // The game name is wrapped in 《》 title brackets, for example 《Name》.
                    gameTitleText.setText("《" + messageModel.getGameName() + "》");
                    break;
                case 1:
                    officialIcon.setVisibility("0".equals(messageModel.getCertification()) ? View.VISIBLE : View.GONE);
                    otherMsgLayout.setVisibility(View.GONE);
                    gameLayout.setVisibility(View.GONE);
                    goodsLayout.setVisibility(View.GONE);
                    goHrefLayout.setVisibility(View.GONE);
                    myCommentLayout.setVisibility(View.GONE);
                    msgContent.setVisibility(View.GONE);
                    ((RelativeLayout.LayoutParams) titleLayout.getLayoutParams()).bottomMargin = 0;
                    headIconLoader.load(messageModel.getIcon()).into(headIcon);
                    userName.setText(messageModel.getNickname());
                    userAction.setText(" 关注了你");
                    msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));
                    break;
                case 2:
                    // The lower block starts hidden. Actions 1 and 4 show it and then fall through
                    // to the shared code of actions 2 and 3, which leave it hidden. Any other
                    // action only hides the block and shows the link area.
                    otherMsgLayout.setVisibility(View.GONE);
                    goHrefLayout.setVisibility(View.VISIBLE);
                    switch (messageModel.getAction()) {
                        case 1:
                            otherMsgLayout.setVisibility(View.VISIBLE);
                            // falls through
                        case 2:
                            commentLayout.setVisibility(View.VISIBLE);
                            msgContent.setVisibility(View.VISIBLE);
                            myCommentLayout.setVisibility(View.VISIBLE);
                            headIconLoader.load(messageModel.getIcon()).into(headIcon);
                            userName.setText(messageModel.getNickname());
                            userAction.setText(" 评论了你");
                            // Action 1 or 2 puts the reply text in the main content and the quoted
                            // text in the reply block; both must be non-null for replaceAll.
                            msgContent.setText(messageModel.getReplyContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            myUserName.setText("@" + messageModel.getUserName());
                            myComment.setText(messageModel.getToReceiveContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));
                            gameTitleText.setText("游戏：" + messageModel.getGameName());

                            break;
                        case 4:
                            otherMsgLayout.setVisibility(View.VISIBLE);
                            // falls through
                        case 3:
                            commentLayout.setVisibility(View.VISIBLE);
                            msgContent.setVisibility(View.VISIBLE);
                            myCommentLayout.setVisibility(View.VISIBLE);
                            // Actions 3 and 4 read userIcon, userNickname and replyUserNickname
                            // instead of the getter-based fields used by actions 1 and 2. The
                            // action text is left empty.
                            headIconLoader.load(messageModel.userIcon).into(headIcon);
                            userName.setText(messageModel.userNickname);
                            userAction.setText("");
                            msgContent.setText(messageModel.getContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            myUserName.setText("@" + messageModel.replyUserNickname);
                            myComment.setText(messageModel.getReplyContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
                            msgTime.setText(DateUtils.formatDateMinuteTimestamp(messageModel.getDate()));
                            // The link area shows the post title behind an "original text" prefix
                            // instead of a game name.
                            gameTitleText.setText("原文：" + messageModel.postTitle);
                            break;
                    }
                    break;
            }
        }
    }
}
