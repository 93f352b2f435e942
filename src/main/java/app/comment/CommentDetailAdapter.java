/*
 * Shows one comment and its replies in a sectioned RecyclerView. The comment card is bound as the
 * section footer from the ReplyCommentParser, and each row is one reply, taken from the parser's
 * reply list by row index. Taps on names, text and reply buttons are not acted on here but
 * dispatched through CallbackManager under "uploadReplyComment": "0" with the parser for the
 * comment, "1" with the reply model for a reply. Likes and deletions go out through
 * CallbackManager in the same way. Picture taps pass the image list and index to
 * ScreenShotsActivity through PublicCache, and the header like writes back into the parser before
 * refreshing with notifyDataSetChanged.
 */
package app.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.FloatTextHelper;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.ZanListActivity;
import com.drararia.sy233.home.game.model.ReplyCommentModel;
import com.drararia.sy233.home.game.model.ReplyCommentParser;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every position reads from the single replyParser given to the constructor, so replacing its data
 * requires a notify call on this adapter for the views to follow.
 */
public class CommentDetailAdapter extends SectionAdapter {
    private Context context;
    /**
     * Built with ImageLoader.getColorPlaceholderRequest and used for the comment's pictures, not
     * for avatars.
     */
    private app.imageload.RequestBuilder<Drawable> headLoader;
    private ReplyCommentParser replyParser;
    /**
     * Built with ImageLoader.getUserHeadRequest and used for every avatar: the comment author, the
     * likers and each reply's sender.
     */
    private app.imageload.RequestBuilder<Drawable> imageLoader;
    /**
     * One FloatTextHelper is shared by the header and all reply rows, so a "+1" shown for one like
     * reuses the same helper as any other.
     */
    private FloatTextHelper zanAnimator;
    /**
     * Null means no logged-in user: like taps then open a login prompt, and no reply shows its
     * delete button.
     */
    private UserInfo userInfo;


    public CommentDetailAdapter(Context context, ReplyCommentParser replyParser, CustomRecycler recyclerView,UserInfo userInfo) {
        super(recyclerView);
        this.context = context;
        this.replyParser = replyParser;
        // The two requests are built once here and reused for every bind.
        headLoader = ImageLoader.getColorPlaceholderRequest(this.context);
        imageLoader = ImageLoader.getUserHeadRequest(this.context);
        zanAnimator = new FloatTextHelper(this.context);
        this.userInfo = userInfo;

    }

    @Override
    public int getRowCount(int position) {
        // The position argument is not used, so every section reports the same row count. A null
        // reply list yields zero rows and does not throw.
        return replyParser.getReplyList() == null ? 0 : replyParser.getReplyList().size();
    }

    /**
     * Listeners capture userInfo when a row is bound, so rows already on screen keep the old value
     * until the adapter rebinds them.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
        // item.row indexes straight into the reply list, so it must stay within the size returned
        // by getRowCount.
        final ReplyCommentModel reply = replyParser.getReplyList().get(item.row);
        final ReplyViewHolder holder = (ReplyViewHolder) viewHolder;
        // Opens the profile of the reply's sender, not the profile of the user the reply answers.
        holder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("uid", reply.getUserIdSend());           //回复人的id
                context.startActivity(intent);
            }
        });
        // The name, the text and the reply button send the same event, so tapping any of them
        // starts a reply to this reply.
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackManager.getInstance().dispatch("uploadReplyComment", true, "1", reply);//上传评论  1为回复回复的评论  0为回复评论的评论
            }
        });
        holder.commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackManager.getInstance().dispatch("uploadReplyComment", true, "1", reply);//上传评论  1为回复回复的评论  0为回复评论的评论
            }
        });
        holder.requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackManager.getInstance().dispatch("uploadReplyComment", true, "1", reply);//上传评论  1为回复回复的评论  0为回复评论的评论
            }
        });
        // indexOfItem gives the adapter-wide position, so the delete callback receives a position
        // counted across all items, not the row within the reply list.
        holder.bindReply(zanAnimator, holder, reply, userInfo, indexOfItem(item));


    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, and RecyclerView attaches it itself when laying
        // out the row.
        View itemView = View.inflate(context, R.layout.item_comment_detail_reply, null);
        return new ReplyViewHolder(itemView);
    }

    @Override
    public int getHeaderType(int section) {
        // Every section reports header type 1, whatever its index.
        return 1;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
        // The footer is bound with HeaderViewHolder, so the viewHolder must come from
        // createFooterViewHolder.
        HeaderViewHolder headerHolder = (HeaderViewHolder) viewHolder;

        headerHolder.headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                // Opens the profile of the comment's author, the same id later sent with a like of
                // the comment.
                intent.putExtra("uid", replyParser.getUserId());
                context.startActivity(intent);
            }
        });
        headerHolder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the whole parser with "0" marks this as a reply to the comment itself
                // rather than to one of its replies.
                CallbackManager.getInstance().dispatch("uploadReplyComment", true, "0", replyParser);//上传评论  1为回复回复的评论  0为回复评论的评论

            }
        });
        headerHolder.zanListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the list of users who liked this comment; "action" "0" selects comment
                // rather than reply likes.
                Intent intent = new Intent(context, ZanListActivity.class);
                intent.putExtra("commentId", replyParser.getCommentId());               //帖子的id
                intent.putExtra("action", "0");                   //帖子的类型  0  评论 ， 1  回复
                context.startActivity(intent);

            }
        });
        headerHolder.commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackManager.getInstance().dispatch("uploadReplyComment", true, "0", replyParser);//上传评论  1为回复回复的评论  0为回复评论的评论
            }
        });

        headerHolder.picOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer only opens when ClickUtils.isFastClick() returns true.
                if (ClickUtils.isFastClick()) {
                    // Both cache entries are written before the activity starts, and the index (0
                    // here, up to 5 for picSix) matches the slot's position in picViews.
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 0);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        headerHolder.picTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 1);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        headerHolder.picThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 2);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        headerHolder.picFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 3);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        headerHolder.picFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 4);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        headerHolder.picSix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick()) {
                    PublicCache.getInstance().put("screenShotData", replyParser.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion", 5);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        // Listeners are attached before bindHeader runs, and bindHeader then sets the like
        // listener and fills every view.
        headerHolder.bindHeader(context, zanAnimator, headerHolder, replyParser, headLoader, userInfo);

    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // The comment card layout is inflated for the footer slot and wrapped in HeaderViewHolder.
        View headerView = View.inflate(context, R.layout.item_comment_detail_header, null);
        return new HeaderViewHolder(headerView);
    }

    /**
     * Holds the comment card: author, rating, grade badge, text, up to six pictures in two rows of
     * three, and up to four liker avatars.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView headIcon;
        private RelativeLayout personalCenterLayout;
        private LinearLayout zanHeadLayout, picLayoutOne, picLayoutTwo;
        private LinearLayout zanListLayout;
        private MyRatingBar ratingBar;
        private TextView userName, commentTime, praiseCount;
        private ImageView goodIcon;
        private TextView commentContent;
        private ImageView picOne, picTwo, picThree, picFour, picFive, picSix, gradeIcon, officialIcon, arrowIcon;
        private CircleImageView zanOne, zanTwo, zanThree, zanFour;
        private TextView titleAll, titleNull, zanNumber;
        /**
         * The order picOne to picSix matters: bindHeader fills slot i with image i, and the click
         * handlers use the same index.
         */
        private List<ImageView> picViews;
        /**
         * Holds four avatar slots, so at most four likers are shown whatever the like count.
         */
        private List<CircleImageView> zanImages;

        public HeaderViewHolder(View view) {
            super(view);
            headIcon = (CircleImageView) view.findViewById(R.id.iv_head_icon);
            personalCenterLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_center);
            zanHeadLayout = (LinearLayout) view.findViewById(R.id.ll_zan_head);
            picLayoutOne = (LinearLayout) view.findViewById(R.id.ll_pic1);
            picLayoutTwo = (LinearLayout) view.findViewById(R.id.ll_pic2);
            zanListLayout = (LinearLayout) view.findViewById(R.id.ll_zan_list);
            ratingBar = (MyRatingBar) view.findViewById(R.id.rating_bar);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            commentTime = (TextView) view.findViewById(R.id.commnent_time);
            praiseCount = (TextView) view.findViewById(R.id.praise_zan1);
            goodIcon = (ImageView) view.findViewById(R.id.good1);
            commentContent = (TextView) view.findViewById(R.id.tx_comment_content);
            picOne = (ImageView) view.findViewById(R.id.iv_dias_pic1);
            picTwo = (ImageView) view.findViewById(R.id.iv_dias_pic2);
            picThree = (ImageView) view.findViewById(R.id.iv_dias_pic3);
            picFour = (ImageView) view.findViewById(R.id.iv_dias_pic4);
            picFive = (ImageView) view.findViewById(R.id.iv_dias_pic5);
            picSix = (ImageView) view.findViewById(R.id.iv_dias_pic6);
            gradeIcon = (ImageView) view.findViewById(R.id.iv_good);
            officialIcon = (ImageView) view.findViewById(R.id.official);
            arrowIcon = (ImageView) view.findViewById(R.id.rignt);
            zanOne = (CircleImageView) view.findViewById(R.id.zan_one);
            zanTwo = (CircleImageView) view.findViewById(R.id.zan_two);
            zanThree = (CircleImageView) view.findViewById(R.id.zan_three);
            zanFour = (CircleImageView) view.findViewById(R.id.zan_four);
            titleAll = (TextView) view.findViewById(R.id.title_all);
            titleNull = (TextView) view.findViewById(R.id.title_null);
            zanNumber = (TextView) view.findViewById(R.id.zan_number);
            picViews = new ArrayList<>();
            picViews.add(picOne);
            picViews.add(picTwo);
            picViews.add(picThree);
            picViews.add(picFour);
            picViews.add(picFive);
            picViews.add(picSix);
            zanImages = new ArrayList<>();
            zanImages.add(zanOne);
            zanImages.add(zanTwo);
            zanImages.add(zanThree);
            zanImages.add(zanFour);

        }

        /**
         * headLoader is the caller's picture request, while avatars use the outer adapter's
         * imageLoader field.
         */
        public void bindHeader(final Context context, final FloatTextHelper zanAnimator, final HeaderViewHolder holder, final ReplyCommentParser data, app.imageload.RequestBuilder<Drawable> headLoader, final UserInfo userInfo) {

            // Tags the card with the parser so code reading the view can reach the bound comment.
            holder.itemView.setTag(data);
            final ImageView zanImageView = goodIcon;
            // A comment already liked shows the filled icon, and its like area is disabled so it
            // cannot be liked twice.
            if (data.isLiked()) {
                zanImageView.setImageResource(R.mipmap.like_small_l);
                zanHeadLayout.setEnabled(false);
                holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimaryDark));
                // Every bind dispatches the current like state as "1" or "0", not only a change of
                // state.
                CallbackManager.getInstance().dispatch("audataZanEtaudataZanEtCallBack", true, "1");
            } else {
                zanHeadLayout.setEnabled(true);
                zanImageView.setImageResource(R.mipmap.like_small_d);
                holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
                CallbackManager.getInstance().dispatch("audataZanEtaudataZanEtCallBack", true, "0");

            }
            zanHeadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener checks the userInfo captured at bind time, not the adapter's
                    // current field.
                    if (userInfo != null) {
                        // After 500 ms the model is updated and the whole adapter is rebound. That
                        // rebind replaces the glowing icon and the provisional count with values
                        // drawn from the updated parser.
                        zanImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                zanImageView.setImageResource(R.mipmap.like_small_l);
                                ReplyCommentParser.LikeListEntity like = new ReplyCommentParser.LikeListEntity();
                                like.userIcon = userInfo.getUsericon();
                                like.userId = userInfo.getUid();
                                // Putting the user at index 0 makes their avatar the first of the
                                // at most four shown after refresh. A null like list is left as is.
                                if (data.getLikeList() != null) {
                                    data.getLikeList().add(0, like);
                                }
                                data.setLiked(true);
                                // Only the header changes the model on a like; the liker also goes
                                // first in the like list, so the refreshed card shows their
                                // avatar.
                                data.totalLike = (data.totalLike + 1);
                                // notifyDataSetChanged rebinds the footer, so praiseCount,
                                // zanNumber and the avatars are recomputed from the new totalLike
                                // and like list.
                                notifyDataSetChanged();
                            }
                        }, 500);
                        // Disabling at once blocks a second tap during the 500 ms before the model
                        // marks the comment liked.
                        zanHeadLayout.setEnabled(false);
                        zanImageView.setImageResource(R.mipmap.like_faguang);
                        zanAnimator.setText("+1");
                        zanAnimator.show(zanImageView);
                        zanAnimator.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                        holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimaryDark));
                        // The count is shown one ahead before the model changes: totalLike 0 shows
                        // "1", and totalLike 5 shows formatCompactCountPlus(6), the same value the
                        // rebind later shows.
                        if (data.getTotalLike() <= 0) {
                            holder.praiseCount.setText("1");
                        } else {
                            holder.praiseCount.setText(NumberFormatter.formatCompactCountPlus(data.getTotalLike() + 1));
                        }
                        // The upload event carries "0" for a comment like, with the comment id and
                        // the comment author's id.
                        CallbackManager.getInstance().dispatch("uploadReplyZanCallBack", false, "0", data.getCommentId(), data.getUserId());
                        CallbackManager.getInstance().dispatch("audataZanEtaudataZanEtCallBack", true, "1");
                    } else {
                        // The confirm dialog is shown instead of liking when no user was set at
                        // bind time.
                        DialogUtils.showConfirmDialog(context, "需要登录账户才能点赞哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the callback's which == 0 opens LoginActivity; any other
                                // value just lets the dialog close.
                                if (which == 0) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            }
                        }).show();
                    }
                }
            });
            // imageLoader here is the outer adapter's avatar request, not the headLoader
            // parameter.
            imageLoader.load(data.getUserIcon()).into(headIcon);
            // Putting the constant first means a null certification hides the badge instead of
            // throwing.
            officialIcon.setVisibility("0".equals(data.getCertification()) ? View.VISIBLE : View.GONE);
            userName.setText(data.getNickname());
            // getStarNum must hold a parseable number: Float.parseFloat throws
            // NullPointerException on null and NumberFormatException on other text.
            ratingBar.setStarRating(Float.parseFloat(data.getStarNum()));
            // Calling equals on getIsGreate throws if it is null. Only "0" can show the badge, and
            // only for levels 1 to 5.
            if (data.getIsGreate().equals("0")) {
                gradeIcon.setVisibility(View.VISIBLE);
                // Level 3 shows grade_300. Any level outside 1 to 5, such as 0 or 6, hides the
                // badge even though the comment is marked.
                switch (data.getGreateCommLevel()) {
                    case 1:
                        gradeIcon.setImageResource(R.mipmap.grade_100);
                        break;
                    case 2:
                        gradeIcon.setImageResource(R.mipmap.grade_200);
                        break;
                    case 3:
                        gradeIcon.setImageResource(R.mipmap.grade_300);
                        break;
                    case 4:
                        gradeIcon.setImageResource(R.mipmap.grade_400);
                        break;
                    case 5:
                        gradeIcon.setImageResource(R.mipmap.grade_500);
                        break;
                    default:
                        gradeIcon.setVisibility(View.GONE);
                        break;
                }
            } else {
                gradeIcon.setVisibility(View.GONE);
            }
            commentContent.setText(data.getContent());
            commentTime.setText(DateUtils.formatSmartTime(data.getPublishTime()));
            final List<String> imageData = data.getImgList();
            // A null or empty image list hides both picture rows, so no stale images from a
            // recycled view remain visible.
            if (imageData != null && imageData.size() > 0) {//图片处理
                picLayoutOne.setVisibility(View.VISIBLE);
                //前3张图片一行，后三张图片一行，显示第二行
                if (imageData.size() > 3) {
                    picLayoutTwo.setVisibility(View.VISIBLE);
                } else {
                    picLayoutTwo.setVisibility(View.GONE);
                }
                // Loads min(size, 6) pictures. With 4 images, slots 0 to 3 are shown and both rows
                // are visible.
                for (int i = 0; i < (imageData.size() > 6 ? 6 : imageData.size()); i++) {//最多显示6张图片
                    picViews.get(i).setVisibility(View.VISIBLE);
                    headLoader.load(imageData.get(i) + "?imageView2/2/w/180/h/180").into(picViews.get(i));
                }
                // Hides the slots past the last image: with 4 images, slots 4 and 5. With 6 or
                // more, the loop does not run.
                for (int i = imageData.size(); i < 6; i++) {
                    picViews.get(i).setVisibility(View.GONE);
                }
            } else {
                picLayoutOne.setVisibility(View.GONE);
                picLayoutTwo.setVisibility(View.GONE);
            }

            // The avatar slots follow the same pattern as the pictures, capped at four.
            List<ReplyCommentParser.LikeListEntity> likeList = data.getLikeList();
            if (likeList != null && likeList.size() > 0) {
                // With 2 likers, slots 0 and 1 show avatars, and the next loop hides slots 2 and
                // 3.
                for (int i = 0; i < (likeList.size() > 4 ? 4 : likeList.size()); i++) {//可点赞头像最多显示4个
                    zanImages.get(i).setVisibility(View.VISIBLE);
                    imageLoader.load(likeList.get(i).getUserIcon()).into(zanImages.get(i));
                }
                for (int i = likeList.size(); i < 4; i++) {
                    zanImages.get(i).setVisibility(View.GONE);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    zanImages.get(i).setVisibility(View.GONE);
                }

            }
            // A count of zero or below shows the empty text and hides the arrow; otherwise the
            // compact count is shown with the arrow.
            if (data.getTotalLike() <= 0) {
                zanNumber.setText("暂无人点赞");
                arrowIcon.setVisibility(View.GONE);
            } else {
                zanNumber.setText(NumberFormatter.formatCompactCount(data.getTotalLike()) + "人赞过");//显示点赞人数
                arrowIcon.setVisibility(View.VISIBLE);
            }
            // praiseCount uses formatCompactCountPlus, while zanNumber above uses
            // formatCompactCount, so the two labels may format the same total differently.
            if (data.getTotalLike() <= 0) {//没赞的时候显示
                praiseCount.setText("赞");
            } else {
                praiseCount.setText(NumberFormatter.formatCompactCountPlus(data.getTotalLike()));
            }
            // Shows the replies title when there are replies, and the empty title when the list is
            // null or empty.
            if (data.getReplyList() != null && data.getReplyList().size() != 0) {
                titleAll.setVisibility(View.VISIBLE);
                titleNull.setVisibility(View.GONE);
            } else {
                titleAll.setVisibility(View.GONE);
                titleNull.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Holds one reply row: sender avatar and name, time, text, like count, a reply button and a
     * delete button.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {
        private ImageView headIcon, goodIcon, officialIcon;
        private LinearLayout zanLayout;
        private TextView userName, commentTime, commentContent, praiseCount, requestButton, deleteButton;

        public ReplyViewHolder(View view) {
            super(view);
            headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
            goodIcon = (ImageView) view.findViewById(R.id.good2);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            commentTime = (TextView) view.findViewById(R.id.commnent_time);
            commentContent = (TextView) view.findViewById(R.id.comment_content);
            praiseCount = (TextView) view.findViewById(R.id.praise_zan2);
            requestButton = (TextView) view.findViewById(R.id.requist);
            deleteButton = (TextView) view.findViewById(R.id.delete);
            officialIcon = (ImageView) view.findViewById(R.id.official);
            zanLayout = (LinearLayout) view.findViewById(R.id.ll_zan_reply);
        }

        /**
         * position comes from indexOfItem and is captured for the delete callback, so it refers to
         * the adapter position at bind time.
         */
        public void bindReply(FloatTextHelper zanAnimator, final ReplyViewHolder holder, final ReplyCommentModel data, final UserInfo userInfo, final int position) {

            holder.itemView.setTag(data);
            imageLoader.load(data.getUserIcon()).into(headIcon);
            // The delete button appears only when a user is set and their uid equals the reply's
            // sender id. getUid must then be non-null, since equals is called on it.
            if (userInfo != null) {
                if (userInfo.getUid().equals(data.getUserIdSend())) {
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteButton.setEnabled(true);
                    deleteButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // The listener is set on every bind, but the button can only be tapped when it is
            // visible.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion is dispatched with the reply id and the bound position; this
                    // adapter does not remove the row itself.
                    CallbackManager.getInstance().dispatch("deleteReplyItemCommentCallback", true, data.getReplyId(), position);
                }
            });
            // As in the header, a null certification hides the badge.
            officialIcon.setVisibility("0".equals(data.getCertification()) ? View.VISIBLE : View.GONE);
            // When the reply quotes another message, the text becomes "reply//@name: quoted", with
            // the name in gray and both texts in black.
            if (data.getToReceiveContent() != null) {
                CharSequence span = new SpanUtils()
                        .append(data.getReplyContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " ") + "//")                     //回复的内容
                        .setForegroundColor(context.getResources().getColor(R.color.blacktextcolor))
                        .append("@" + data.getUserNickReceive())                                  //被回复人的名字
                        .setForegroundColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor))
                        .append(": " + data.getToReceiveContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "))
                        .setForegroundColor(context.getResources().getColor(R.color.blacktextcolor))
                        .create();
                commentContent.setText(span);
            } else {
                // Without a quoted message, only the reply text is shown, with whitespace runs
                // squeezed the same way.
                commentContent.setText(data.getReplyContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " "));
            }
            userName.setText(data.getUserNickSend());
            commentTime.setText(DateUtils.formatSmartTime(data.getPublishDate()));
            // The row's own goodIcon is used, so the animation stays on the tapped row.
            final ImageView zanImageView = holder.goodIcon;
            // A liked reply shows the filled icon and a disabled like area; otherwise the area
            // stays tappable.
            if (data.isReplyLiked()) {
                zanImageView.setImageResource(R.mipmap.like_small_l);
                zanLayout.setEnabled(false);
                holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimaryDark));
            } else {
                zanLayout.setEnabled(true);
                zanImageView.setImageResource(R.mipmap.like_small_d);
                holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
            }


            // The like is reflected only in the row's views. The reply model is not changed here,
            // so a later rebind shows whatever the model holds.
            zanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfo != null) {
                        // After 500 ms the glowing icon is swapped for the filled one; no adapter
                        // refresh follows, unlike the header.
                        zanImageView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                zanImageView.setImageResource(R.mipmap.like_small_l);
                            }
                        }, 500);
                        zanLayout.setEnabled(false);
                        zanImageView.setImageResource(R.mipmap.like_faguang);
                        zanAnimator.setText("+1");
                        zanAnimator.show(zanImageView);
                        zanAnimator.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimaryDark));
                        holder.praiseCount.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimaryDark));
                        // The shown count runs one ahead of the model: totalLike 0 shows "1", and
                        // totalLike 9 shows formatCompactCountPlus(10).
                        if (data.getTotalLike() <= 0) {
                            holder.praiseCount.setText("1");
                        } else {
                            holder.praiseCount.setText(NumberFormatter.formatCompactCountPlus(data.getTotalLike() + 1));
                        }
                        // A reply like sends "1" with the reply id and the sender's id, and true
                        // as the flag, where the header like sends "0" and false.
                        CallbackManager.getInstance().dispatch("uploadReplyZanCallBack", true, "1", data.getReplyId(), data.getUserIdSend());
                    } else {
                        DialogUtils.showConfirmDialog(context, "需要登录账户才能点赞哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                }
                            }
                        }).show();
                    }
                }
            });
            // On each bind the count text is recomputed from the model, so the optimistic "+1"
            // from an earlier tap is replaced by the model's total.
            if (data.getTotalLike() <= 0) {//没赞的时候显示
                praiseCount.setText("赞");
            } else {
                praiseCount.setText(NumberFormatter.formatCompactCountPlus(data.getTotalLike()));
            }

        }
    }

}
