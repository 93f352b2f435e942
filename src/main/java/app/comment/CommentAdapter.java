/*
 * Binds a game's comment list and its rating summary to a sectioned RecyclerView. Each comment row
 * reads one CommentModel from the shared CommentParser by row index. A separate summary holder
 * turns the parser's per-star counts into whole percentages that add up to at most 100. The
 * parser, the current theme and the logged-in user are read again at every bind, so changing them
 * only shows after a rebind. Clicks either open other activities, passing ids through Intent
 * extras or PublicCache, or report to CallbackManager under fixed keys; the list itself is never
 * changed here.
 */
package app.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.ExpandableTextView;
import com.drararia.sy233.customview.FloatTextHelper;
import com.drararia.sy233.customview.HalfCircleProgressView;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.ScreenShotsActivity;
import com.drararia.sy233.home.game.model.CommentModel;
import com.drararia.sy233.home.game.model.CommentParser;
import com.drararia.sy233.home.game.model.ReplyModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.SpanUtils;
import app.graphics.DrawableTintUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class CommentAdapter extends SectionAdapter {

    /**
     * Used to inflate rows, load resources and start activities. The detail-opening clicks also
     * cast it to BaseActivity, so the adapter must be built with a BaseActivity for those clicks
     * to work.
     */
    private Context context;
    /**
     * A single helper shared by every row; each like click reuses it to float "+1" above that
     * row's like icon.
     */
    private FloatTextHelper floatText;
    /**
     * Holds the five star buckets. SummaryViewHolder.bindSummary clears and refills it on every
     * summary bind, so it only has meaning during and after that call.
     */
    private ArrayList<StarBucket> scoreBuckets;
    /**
     * When null, rows and the summary fall back to fixed colors and mipmaps instead of the theme's
     * colors.
     */
    private ThemeConfig theme;
    /**
     * Null means nobody is logged in: a like click asks for login instead, and the delete button
     * stays hidden.
     */
    private UserInfo userInfo;
    //评论对象
    private CommentParser parser;
    //加载评论图片
    private RequestBuilder<Drawable> imageLoader;
    //加载用户头图片
    private RequestBuilder<Drawable> avatarLoader;


    /**
     * Both image request builders and the float-text helper are made once here and shared by every
     * row this adapter binds.
     */
    public CommentAdapter(Context context, CommentParser parser,
                          CustomRecycler recyclerView, UserInfo userInfo, ThemeConfig theme) {
        super(recyclerView);
        this.context = context;
        this.parser = parser;
        imageLoader = ImageLoader.getColorPlaceholderRequest(this.context);
        avatarLoader = ImageLoader.getUserHeadRequest(this.context);
        floatText = new FloatTextHelper(this.context);
        this.userInfo = userInfo;
        this.theme = theme;
        scoreBuckets = new ArrayList<>();
    }

    @Override
    public int getRowCount(int i) {
        // The section index is ignored, so every section reports the full size of the parser's
        // list; a null list gives zero rows rather than failing.
        return parser.getGameCommentReplyList() == null ? 0 : parser.getGameCommentReplyList().size();
    }

    /**
     * Nothing is rebound here; rows only show the new user's like and delete state the next time
     * they are bound.
     */
    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Besides storing the theme, this recolors the base recycler's progress-row alert text and
     * rebinds every row, because colors are applied only during a bind.
     */
    public void setTheme(ThemeConfig theme) {
        this.theme = theme;
        if(theme != null){
            recycler.getOnProgressHolder().alertView.setTextColor(theme.mainTextColor);
        }
        notifyDataSetChanged();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem sectionItem) {
        // sectionItem.row is used directly as the index into the parser's list, which matches the
        // row count getRowCount reported.
        final CommentModel comment = parser.getGameCommentReplyList().get(sectionItem.row);
        final CommentViewHolder commentHolder = (CommentViewHolder) viewHolder;
        //设置头像事件
        commentHolder.headUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PersonalCenterActivity.class);
                intent.putExtra("uid",comment.getUserId());
                context.startActivity(intent);
            }
        });
        //设置点击事件
        commentHolder.commentContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(context,CommentDetailActivity.class);
                intent.putExtra("commentId",comment.getCommentId());
                intent.putExtra("gameId",comment.getGameId());
                context.startActivity(intent);
                // overridePendingTransition must follow startActivity to affect the launch it just
                // made; this cast throws if the context is not a BaseActivity.
                BaseActivity baseActivity = (BaseActivity)CommentAdapter.this.context;
                baseActivity.overridePendingTransition(R.anim.comment_activity_in,0);
            }
        });
        //设置用户名点击
        commentHolder.userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,PersonalCenterActivity.class);
                intent.putExtra("uid",comment.getUserId());
                context.startActivity(intent);
            }
        });
        //评论点击事件
        commentHolder.commentNumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(CommentAdapter.this.context,CommentDetailActivity.class);
                intent.putExtra("commentId",comment.getCommentId());
                intent.putExtra("gameId",comment.getGameId());
                context.startActivity(intent);
                BaseActivity baseActivity = (BaseActivity) CommentAdapter.this.context;
                baseActivity.overridePendingTransition(R.anim.comment_activity_in,0);
            }
        });
        commentHolder.replyOfficialText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(CommentAdapter.this.context,CommentDetailActivity.class);
                intent.putExtra("commentId",comment.getCommentId());
                intent.putExtra("gameId",comment.getGameId());
                context.startActivity(intent);
                BaseActivity baseActivity = (BaseActivity) CommentAdapter.this.context;
                baseActivity.overridePendingTransition(R.anim.comment_activity_in,0);

            }
        });
        //放大图片
        commentHolder.pic1Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.canClick())
                {
                    PublicCache.getInstance().put("screenShotData",comment.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion",0);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));
                }
            }
        });
        commentHolder.pic2Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.canClick())
                {
                    PublicCache.getInstance().put("screenShotData",comment.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion",1);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));

                }
            }
        });
        commentHolder.pic3Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtils.canClick())
                {
                    PublicCache.getInstance().put("screenShotData",comment.getImgList());
                    PublicCache.getInstance().put("screenShotPosotion",2);
                    context.startActivity(new Intent(context, ScreenShotsActivity.class));

                }
            }
        });
        commentHolder.zanLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-in tap updates the row at once without waiting for the server. The
                // actual upload is handed to whoever listens on "toUploadZan".
                if (userInfo != null) {
                    // The glowing icon set just below shows first; after 500 ms this swaps it for
                    // the plain liked icon, tinted when a theme is set.
                    commentHolder.goodImage.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(theme != null)
                            {
                                DrawableTintUtils.tint(commentHolder.likeDrawable, theme.tabSelectColor);
                                commentHolder.goodImage.setImageDrawable(commentHolder.likeDrawable);
                            } else
                            {
                                commentHolder.goodImage.setImageResource(R.mipmap.like_small_l);
                            }
                        }
                    }, 500);
                    // Disabling the layout blocks a second like on this row. bindComment keeps it
                    // disabled for liked comments and re-enables it otherwise.
                    commentHolder.zanLayout.setEnabled(false);
                    if(theme != null)
                    {
                        DrawableTintUtils.tint(commentHolder.likeGlowDrawable, theme.tabSelectColor);
                        commentHolder.goodImage.setImageDrawable(commentHolder.likeGlowDrawable);
                    } else
                    {
                        commentHolder.goodImage.setImageResource(R.mipmap.like_faguang);
                    }
                    floatText.setText("+1");
                    // Without a theme the float text and the count use colorPrimary from the
                    // jiguang.chat resources.
                    floatText.setTextColor(theme != null? theme.tabSelectColor : context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                    floatText.show(commentHolder.goodImage);
                    commentHolder.zanText.setTextColor(theme != null? theme.tabSelectColor : context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                    // The count shown is the stored total plus one. For example, a total of 0
                    // shows "1", and a total of 41 shows the formatted value of 42. The model's
                    // total is not changed here.
                    if (comment.getTotalLike() <= 0)
                    {
                        commentHolder.zanText.setText("1");
                    } else
                    {
                        String praoesNums = NumberFormatter.formatCompactCountPlus(comment.getTotalLike() + 1);
                        commentHolder.zanText.setText(praoesNums);
                    }
                    // The listener gets the whole CommentModel, so it can identify the comment and
                    // its game.
                    CallbackManager.getInstance().notifyCallback("toUploadZan", Boolean.valueOf(true), comment);
                } else
                {
                    // Shown only when userInfo is null. A dialog click reporting button 0 opens
                    // the login screen, and any other button just closes it.
                    DialogUtils.createDialog(context, "需要登录账户才能点赞哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which)
                            {
                                case 0:
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    break;
                            }
                        }
                    }).show();
                }
            }
        });
        // The delete button shows only when a user is logged in, the comment's user id equals that
        // user's uid, and isGreate is not "0". The "0" value is the same one that makes
        // bindComment show the grade badge.
        if (userInfo != null){
            if (comment.getUserId().equals(userInfo.getUid())){
                if (!comment.getIsGreate().equals("0")){
                    commentHolder.deleteText.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.deleteText.setVisibility(View.GONE);
                }

            } else {
                commentHolder.deleteText.setVisibility(View.GONE);
            }
        } else {
            commentHolder.deleteText.setVisibility(View.GONE);
        }
        // The listener is set on every row, but it can only be reached when the visibility check
        // above showed the button.
        commentHolder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtils.createDialog(context, "优质的点评将会获取平台币奖励\n确定要删除该条点评吗?", "", "取消", "确定", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0){
                            // The dialog button reported as 0 confirms. The comment id and the
                            // item's flat adapter position from indexOfItem go to the
                            // "deleteItemComment" listener, which performs the removal.
                            CallbackManager.getInstance().notifyCallback("deleteItemComment", Boolean.valueOf(true), comment.getCommentId(), Integer.valueOf(indexOfItem(sectionItem)));
                        }
                    }
                }).show();
            }
        });
        (commentHolder.itemView).setTag(comment);
        // Listeners are set first; bindComment then fills the text, images and like state from the
        // same model.
        commentHolder.bindComment(commentHolder,comment,theme);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the root layout_* attributes of item_comment are not
        // applied to the row.
        CommentViewHolder commentViewHolder = new CommentViewHolder(View.inflate(context, R.layout.item_comment, null));
        return commentViewHolder;
    }

    @Override
    public int getHeaderType(int i) {
        // Every section reports the same header type, 1.
        return 1;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem sectionItem) {
        // The rules text only invokes the "popuCallBack" callback with the context; what it shows
        // is up to that callback.
        final SummaryViewHolder summary = (SummaryViewHolder) viewHolder;
        summary.rulesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallbackManager.getInstance().invoke("popuCallBack", context, Boolean.valueOf(true));
            }
        });
        // The parser is passed in explicitly; bindSummary reads the totals and per-star counts
        // from it, not from the adapter field.
        summary.bindSummary(summary,parser, theme,context);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup viewGroup, int i) {
        SummaryViewHolder sumViewHolder = new SummaryViewHolder(View.inflate(context, R.layout.item_comment_header, null));
        return sumViewHolder;
    }

    /**
     * One bucket per star level: index 0 to 4 stands for one to five stars, count is the whole
     * percentage shown, and fraction is the decimal part dropped when the percentage was floored.
     */
    public class StarBucket {
        public int index = 0;
        public int count = 0;
        public float fraction = 0;
    }


    /**
     * Returns true once the counts sum to 100 or more. bindSummary calls it before each bucket it
     * might raise, so it sees the increments already made.
     */
    private boolean isTotalOverLimit(List<StarBucket> buckets) {
        int i = 0;
        Iterator iterator = buckets.iterator();
        while (iterator.hasNext()) {
            StarBucket bucket = (StarBucket) iterator.next();
            i += bucket.count;
        }
        if (i >= 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Holds the rating summary: an overall score arc, the total count, and one arc and percentage
     * label for each star level.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        private TextView fiveStarScoreText;
        private HalfCircleProgressView fiveStarsProgress;
        private TextView fiveStarText;
        private TextView fourStarScoreText;
        private HalfCircleProgressView fourStarsProgress;
        private TextView fourStarText;
        private TextView oneStarScoreText;
        private HalfCircleProgressView oneStarsProgress;
        private TextView oneStarText;
        private List<HalfCircleProgressView> progressViews;
        private List<Float> percents;
        private TextView rulesText;
        private List<TextView> scoreTexts;
        private List<TextView> starTexts;
        private HalfCircleProgressView overallProgress;
        private TextView overallNumText;
        private TextView threeStarScoreText;
        private HalfCircleProgressView threeStarsProgress;
        private TextView threeStarText;
        private TextView titleText;
        private TextView twoStarScoreText;
        private HalfCircleProgressView twoStarsProgress;
        private TextView twoStarText;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            this.overallProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.halfCircle));
            this.overallNumText = ((TextView) itemView.findViewById(R.id.halfCircle_num));
            this.fiveStarScoreText = ((TextView) itemView.findViewById(R.id.ProgressBar_five_stars_fen));
            this.fourStarScoreText = ((TextView) itemView.findViewById(R.id.ProgressBar_four_stars_fen));
            this.threeStarScoreText = ((TextView) itemView.findViewById(R.id.ProgressBar_three_stars_fen));
            this.twoStarScoreText = ((TextView) itemView.findViewById(R.id.ProgressBar_two_stars_fen));
            this.oneStarScoreText = ((TextView) itemView.findViewById(R.id.ProgressBar_one_stars_fen));
            this.fiveStarsProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.ProgressBar_five_stars));
            this.fourStarsProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.ProgressBar_four_stars));
            this.threeStarsProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.ProgressBar_three_stars));
            this.twoStarsProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.ProgressBar_two_stars));
            this.oneStarsProgress = ((HalfCircleProgressView) itemView.findViewById(R.id.ProgressBar_one_stars));
            // bindSummary sets every bar, this one included, to a max of 100 before animating. So
            // this value only holds until the first bind.
            this.oneStarsProgress.setMax(10);
            this.fiveStarText = (TextView) itemView.findViewById(R.id.five_star);
            this.fourStarText = (TextView) itemView.findViewById(R.id.four_star);
            this.threeStarText = (TextView) itemView.findViewById(R.id.three_star);
            this.twoStarText = (TextView) itemView.findViewById(R.id.two_star);
            this.oneStarText = (TextView) itemView.findViewById(R.id.one_star);
            this.titleText = (TextView) itemView.findViewById(R.id.title1);
            this.rulesText = (TextView) itemView.findViewById(R.id.rules_dis);
            // All three lists run from one star to five stars, so position k lines up with bucket
            // index k once the buckets are sorted back by index.
            this.progressViews = new ArrayList();
            this.progressViews.add(this.oneStarsProgress);
            this.progressViews.add(this.twoStarsProgress);
            this.progressViews.add(this.threeStarsProgress);
            this.progressViews.add(this.fourStarsProgress);
            this.progressViews.add(this.fiveStarsProgress);
            this.scoreTexts = new ArrayList();
            this.scoreTexts.add(this.oneStarScoreText);
            this.scoreTexts.add(this.twoStarScoreText);
            this.scoreTexts.add(this.threeStarScoreText);
            this.scoreTexts.add(this.fourStarScoreText);
            this.scoreTexts.add(this.fiveStarScoreText);
            this.starTexts = new ArrayList();
            this.starTexts.add(this.oneStarText);
            this.starTexts.add(this.twoStarText);
            this.starTexts.add(this.threeStarText);
            this.starTexts.add(this.fourStarText);
            this.starTexts.add(this.fiveStarText);
        }

        /**
         * This rounds the per-star shares so the shown percentages never add up to more than 100.
         * The buckets are floored, sorted by fraction, raised by one while the total is under 100,
         * sorted by count and trimmed, then put back in star order for display.
         */
        public void bindSummary(final SummaryViewHolder summaryHolder,CommentParser commentParser,ThemeConfig theme,Context context){
            summaryHolder.itemView.setTag(commentParser);
            // The adapter-level list is reused, so it is emptied first; otherwise each bind would
            // add five more buckets.
            scoreBuckets.clear();
            // Without a theme only the data is set, and the colors come from the layout.
            if(theme != null)
            {
                overallNumText.setTextColor(theme.otherTextColor);
                overallProgress.setNameColor(theme.mainTextColor);
                overallProgress.setArcBackgroundColor(Color.parseColor("#20abaeae"));
                overallProgress.setGradientColors(theme.mainTextColor, theme.mainTextColor);
                for (TextView scoreText : scoreTexts) {
                    scoreText.setTextColor(theme.mainTextColor);
                }
                for (TextView starText : starTexts) {
                    starText.setTextColor(theme.mainTextColor);
                }
                titleText.setTextColor(theme.mainTextColor);
                rulesText.setTextColor(theme.otherTextColor);
                for (HalfCircleProgressView progressView : progressViews) {
                    progressView.setArcBackgroundColor(Color.parseColor("#20abaeae"));
                    progressView.setProgressColor(theme.tabSelectColor);
                }
            }
            for (int i = 0; i < 5; i++) {
                StarBucket bucket = new StarBucket();
                bucket.index = i;
                scoreBuckets.add(bucket);
            }
            percents = new ArrayList();
            // With no comments, percents stays empty and every bucket keeps count 0 and fraction
            // 0. Nothing is raised later, so every label reads 0% and nothing is divided by zero.
            if (commentParser.getTotalComments() == 0) {
                for (int i = 0; i < 5; i++) {
                    StarBucket bucket = (StarBucket) scoreBuckets.get(i);
                    bucket.count = 0;
                }
            }else {
                // Each share is the star count times 100 over the total. For example, 1 of 3
                // comments gives 33.33, so the bucket gets count 33 and fraction about 0.33.
                percents.add(Float.valueOf(commentParser.getStar1() * 100.0F / commentParser.getTotalComments()));
                percents.add(Float.valueOf(commentParser.getStar2() * 100.0F / commentParser.getTotalComments()));
                percents.add(Float.valueOf(commentParser.getStar3() * 100.0F / commentParser.getTotalComments()));
                percents.add(Float.valueOf(commentParser.getStar4() * 100.0F / commentParser.getTotalComments()));
                percents.add(Float.valueOf(commentParser.getStar5() * 100.0F / commentParser.getTotalComments()));
                for (int i = 0; i < 5; i++) {
                    StarBucket bucket = (StarBucket) scoreBuckets.get(i);
                    bucket.count = percents.get(i).intValue();
                    bucket.fraction = (percents.get(i) - percents.get(i).intValue());
                }
            }

            //按小数部分从大到小补足取整损失的百分比，再把超出100的部分清零
            Collections.sort(scoreBuckets, new Comparator() {
                // Orders buckets by fraction, largest first. Collections.sort is stable, so
                // buckets with equal fractions keep their one-to-five-star order.
                public int compare(Object obj1,
                                   Object obj2) {
                    return compareByFraction((StarBucket) obj1, (StarBucket) obj2);
                }

                public int compareByFraction(StarBucket obj1, StarBucket obj2) {
                    return compareFloat(obj1.fraction, obj2.fraction);
                }

                public int compareFloat(float f1, float f2) {
                    if (f1 > f2 ) {
                        return -1;
                    } else if (f1 == f2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // Each bucket with a dropped fraction gains one point until the total reaches 100. For
            // example, counts 1,1,1,0,0 out of 3 floor to 33,33,33,0,0, which sums to 99. The
            // one-star bucket comes first and becomes 34, which makes 100, so the rest stay as
            // they are and the result is 34,33,33,0,0.
            for (StarBucket bucket : scoreBuckets){
                if (!isTotalOverLimit(scoreBuckets) && bucket.fraction > 0) {
                    bucket.count += 1;
                }
            }
            // Orders buckets by count, largest first, so the trim below zeroes the smallest
            // buckets first.
            Collections.sort(scoreBuckets, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return compareByCount((StarBucket) obj1, (StarBucket) obj2);
                }

                public int compareByCount(StarBucket obj1, StarBucket obj2) {
                    return compareInts(obj1.count , obj2.count );
                }

                public int compareInts(int f1, int f2) {
                    if (f1 > f2) {
                        return -1;
                    } else if (f1 == f2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            // i holds the running total before each bucket. Once it has reached 100, every later
            // bucket in this order is set to 0; in the example above the two empty buckets are
            // zeroed and the total stays at 100.
            int i = 0;
            Iterator iterator= scoreBuckets.iterator();
            while (iterator.hasNext()) {
                StarBucket bucket = (StarBucket) iterator.next();
                if (i >= 100){
                    bucket.count = 0;
                }
                i += bucket.count;
            }
            // Restores one-to-five-star order so bucket k matches scoreTexts and progressViews at
            // position k.
            Collections.sort(scoreBuckets, new Comparator() {
                public int compare(Object obj1, Object obj2) {
                    return compareByIndex((StarBucket) obj1, (StarBucket) obj2);
                }

                public int compareByIndex(StarBucket obj1, StarBucket obj2) {
                    return compareInts(obj1.index, obj2.index);
                }

                public int compareInts(int f1, int f2) {
                    if (f1 < f2) {
                        return -1;
                    } else if (f1 == f2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // Shows the total count in compact form followed by "份".
            overallNumText.setText(NumberFormatter.formatCompactCount(commentParser.getTotalComments()) + "份");
            // The pattern gives one decimal place, with at least one digit before the point; for
            // example, 8.37 shows as "8.4".
            DecimalFormat df = new DecimalFormat("##0.0");
            overallProgress.setName(df.format(commentParser.getCommentScore()));
            // The arc animates up to the raw score over 1500 ms while its label shows the rounded
            // text.
            overallProgress.animateProgress(commentParser.getCommentScore(), 1500);
            for (int k = 0; k < 5; k++) {
                TextView scoreText = scoreTexts.get(k);
                StarBucket bucket = scoreBuckets.get(k);
                // Labels show the adjusted whole percentage, not the raw share, so the five labels
                // add up to at most 100.
                scoreText.setText(bucket.count + "%");
            }
            for (int j = 0; j < 5; j++) {
                // Each bar is reset to a max of 100 before animating to its percentage over 1000
                // ms.
                progressViews.get(j).setMax(100);
                progressViews.get(j).animateProgress((float) scoreBuckets.get(j).count,1000);
            }
        }
    }


    /**
     * Holds one comment row. bindComment fills it, and the adapter's bindViewHolder wires its
     * clicks.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView commentText;
        private TextView commentTimeText;
        private ExpandableTextView commentContent;
        private RelativeLayout dispicNumLayout;
        private ImageView goodImage;
        private CircleImageView headIcon;
        private RelativeLayout headUserLayout;
        private ImageView likeCommentImage;
        private BitmapDrawable likeDrawable;
        private BitmapDrawable likeGlowDrawable;
        private LinearLayout imageLayout;
        private ImageView pic1Image;
        private ImageView pic2Image;
        private ImageView pic3Image;
        private TextView picNumText;
        private ImageView officialImage;
        private TextView zanText;
        private LinearLayout zanLayout;
        private ImageView commentNumImage;
        private LinearLayout commentNumLayout;
        private TextView deleteText;
        private List<ImageView> picViews;
        private MyRatingBar ratingBar;
        private TextView replyOfficialText;
        private TextView userNameText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            this.headUserLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_head_user));
            this.imageLayout = ((LinearLayout) itemView.findViewById(R.id.ll_image));
            this.zanLayout = ((LinearLayout) itemView.findViewById(R.id.ll_zan));
            this.commentNumLayout = ((LinearLayout) itemView.findViewById(R.id.ll_commentNum));
            this.dispicNumLayout = ((RelativeLayout) itemView.findViewById(R.id.rl_dispic_mum));
            this.headIcon = ((CircleImageView) itemView.findViewById(R.id.iv_head_icon));
            this.ratingBar = ((MyRatingBar) itemView.findViewById(R.id.my_rating_bar));
            this.userNameText = ((TextView) itemView.findViewById(R.id.tv_user_name));
            this.commentTimeText = ((TextView) itemView.findViewById(R.id.commnent_time));
            this.commentText = ((TextView) itemView.findViewById(R.id.txt_comment));
            this.zanText = ((TextView) itemView.findViewById(R.id.praise_zan));
            this.picNumText = ((TextView) itemView.findViewById(R.id.pic_num));
            this.commentContent = ((ExpandableTextView) itemView.findViewById(R.id.comment_content));
            this.replyOfficialText = ((TextView) itemView.findViewById(R.id.reply_official));
            this.likeCommentImage = ((ImageView) itemView.findViewById(R.id.iv_like_ccomment));
            this.goodImage = ((ImageView) itemView.findViewById(R.id.good));
            this.pic1Image = ((ImageView) itemView.findViewById(R.id.iv_dias_pic1));
            this.pic2Image = ((ImageView) itemView.findViewById(R.id.iv_dias_pic2));
            this.pic3Image = ((ImageView) itemView.findViewById(R.id.iv_dias_pic3));
            this.commentNumImage = ((ImageView) itemView.findViewById(R.id.commentNum_image));
            this.officialImage = ((ImageView) itemView.findViewById(R.id.official));
            this.deleteText = ((TextView) itemView.findViewById(R.id.delete));
            this.picViews = new ArrayList();
            this.picViews.add(this.pic1Image);
            this.picViews.add(this.pic2Image);
            this.picViews.add(this.pic3Image);
            // Each holder decodes its own copies of the two like bitmaps; binds and like clicks
            // tint these drawables in place.
            this.likeDrawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.mipmap.like_small_d));
            this.likeGlowDrawable = new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), R.mipmap.like_faguang));
        }
        public void bindComment(CommentViewHolder model,final CommentModel comment,ThemeConfig theme){

            //加载头像
            CommentAdapter.this.avatarLoader.load(comment.getUserIcon()).into(headIcon);
            //判断是否是官方的
            officialImage.setVisibility("0".equals(comment.getCertification()) ? View.VISIBLE : View.GONE);
            //是否精选点评
            if (comment.getIsGreate().equals("0")) {
                // A comment whose isGreate is "0" gets a grade badge for levels 1 to 5. Any other
                // level hides the badge, and it is also hidden when isGreate is not "0".
                likeCommentImage.setVisibility(View.VISIBLE);
                switch (comment.getGreateCommLevel()) {
                    case 1:
                        likeCommentImage.setImageResource(R.mipmap.grade_100);
                        break;
                    case 2:
                        likeCommentImage.setImageResource(R.mipmap.grade_200);
                        break;
                    case 3:
                        likeCommentImage.setImageResource(R.mipmap.grade_300);
                        break;
                    case 4:
                        likeCommentImage.setImageResource(R.mipmap.grade_400);
                        break;
                    case 5:
                        likeCommentImage.setImageResource(R.mipmap.grade_500);
                        break;
                    default:
                        likeCommentImage.setVisibility(View.GONE);
                        break;
                }
            } else {
                likeCommentImage.setVisibility(View.GONE);
            }
            // With a theme, text and icons take its colors. Without one, the grade badge and
            // reply-count icon are tinted with fixed colors and the other text keeps the layout
            // colors.
            if (theme != null) {
                commentContent.setTextContentColor(theme.mainTextColor);
                commentContent.setCollapseExpandTextColor(theme.tabSelectColor);
                userNameText.setTextColor(theme.otherTextColor);
                commentText.setTextColor(theme.otherTextColor);
                commentTimeText.setTextColor(theme.otherTextColor);
                deleteText.setTextColor(theme.otherTextColor);
                replyOfficialText.setBackground(context.getResources().getDrawable(R.drawable.reply_conten_bg));
                // The badge drawable may be null, so it is tinted only when one is present.
                Drawable drawable = likeCommentImage.getDrawable();
                if(drawable != null)
                {
                    DrawableTintUtils.tint(drawable, theme.tabSelectColor);
                }
                DrawableTintUtils.tint(commentNumImage.getDrawable(), theme.otherTextColor);
                ratingBar.setStarTrans(theme.otherTextColor);
            } else
            {
                Drawable drawable = likeCommentImage.getDrawable();
                if(drawable != null)
                {
                    DrawableTintUtils.tint(drawable, Color.parseColor("#21c3cc"));
                }
                DrawableTintUtils.tint(commentNumImage.getDrawable(), Color.parseColor("#999999"));
            }
            // Resets the expandable text before the new content is set, so the recycled view
            // starts from its reset state.
            commentContent.resetState();
            commentContent.setText(comment.getContent());
            userNameText.setText(comment.getNickname());
            // getStarNum must hold a numeric string; Float.parseFloat throws on anything else,
            // null included.
            ratingBar.setStarRating(Float.parseFloat(comment.getStarNum()));
            commentTimeText.setText(DateUtils.formatTime(comment.getPublishTime()));
            // A liked comment shows the like icon and count in the highlight color, and the layout
            // is disabled so it can't be liked again. An unliked one gets the muted look and is
            // re-enabled. Setting both branches matters because holders are recycled between
            // comments.
            if (comment.isLiked())
            {
                if(theme != null)
                {
                    DrawableTintUtils.tint(likeDrawable, theme.tabSelectColor);
                    goodImage.setImageDrawable(likeDrawable);
                    zanText.setTextColor(theme.tabSelectColor);
                } else
                {
                    DrawableTintUtils.tint(likeDrawable, Color.parseColor("#21c3cc"));
                    goodImage.setImageDrawable(likeDrawable);
                    zanText.setTextColor(Color.parseColor("#21c3cc"));
                }
                zanLayout.setEnabled(false);
            } else
            {
                if(theme != null)
                {
                    DrawableTintUtils.tint(likeDrawable, theme.otherTextColor);
                    goodImage.setImageDrawable(likeDrawable);
                    zanText.setTextColor(theme.otherTextColor);
                } else
                {
                    goodImage.setImageResource(R.mipmap.like_small_d);
                    zanText.setTextColor(context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
                }
                zanLayout.setEnabled(true);
            }
            // A total of 0 shows the word "赞" instead of a number. Any other total is shown in
            // compact form, with no +1 here, unlike the click handler.
            if (comment.getTotalLike() == 0)
            {
                zanText.setText("赞");
            } else
            {
                zanText.setText(NumberFormatter.formatCompactCountPlus(comment.getTotalLike()));
            }
            // The reply count is set as the model's string as-is. The same string is parsed as an
            // int below.
            commentText.setText(comment.getTotalReplys());
            List imgList = comment.getImgList();
            // A null or empty image list hides the whole image strip.
            if (imgList != null && imgList.size() > 0) {
                imageLayout.setVisibility(View.VISIBLE);
                // The extra count area shows once there are more than two images, while the "共N张"
                // text below only shows for more than three.
                if (imgList.size() > 2) {
                    dispicNumLayout.setVisibility(View.VISIBLE);
                } else {
                    dispicNumLayout.setVisibility(View.GONE);
                }
                // At most three thumbnails load. For example, five images fill all three views and
                // show "共5张", while two images fill the first two views and hide the third.
                int start = imgList.size() > 3 ? 3 : imgList.size();
                for (int i = 0; i < start; i++) {
                    picViews.get(i).setVisibility(View.VISIBLE);
                    CommentAdapter.this.imageLoader.load((String)imgList.get(i)).into(picViews.get(i));
                }
                // Hides the views beyond the list's size; with three or more images this loop does
                // not run.
                for (int i = imgList.size(); i < 3; i++) {
                    picViews.get(i).setVisibility(View.GONE);
                }
                if (imgList.size() > 3) {
                    picNumText.setVisibility(View.VISIBLE);
                    picNumText.setText("共" + imgList.size() + "张");
                } else
                {
                    picNumText.setVisibility(View.GONE);
                }
            } else
            {
                imageLayout.setVisibility(View.GONE);
            }
            final TextView replyText = replyOfficialText;
            List<ReplyModel> replyList = comment.getReplyList();
            // getTotalReplys must be an integer string, or parseInt throws. When it is above 0,
            // getReplyList must be non-null and hold at least one reply, since the first entry is
            // read.
            int i = Integer.parseInt(comment.getTotalReplys());
            if (i > 0)
            {
                ReplyModel replyModel = replyList.get(0);
                replyOfficialText.setVisibility(View.VISIBLE);
                // The preview reads "sender 回复 receiver: content", then a blank line and
                // "查看全部N条回复", with each part in its own color. In the content, each run of line
                // breaks, tabs or spaces becomes one space, so "a\n\nb" shows as "a b".
                replyText.setText(new SpanUtils()
                        .append(replyModel.getUserNickSend())
                        .setForegroundColor(theme != null? theme.otherTextColor : context.getResources().getColor(jiguang.chat.R.color.titleBlackColor))
                        .append(" 回复 ")
                        .setForegroundColor(theme != null? theme.mainTextColor : context.getResources().getColor(R.color.graytextcolor2))
                        .append(replyModel.getUserNickReceive())
                        .setForegroundColor(theme != null ? theme.tabSelectColor :context.getResources().getColor(jiguang.chat.R.color.titleBlackColor))
                        .append(": "+replyModel.getReplyContent().replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)"," "))
                        .setForegroundColor(theme != null ? theme.mainTextColor : context.getResources().getColor(R.color.graytextcolor2))
                        .append("\n\n"+"查看全部"+ comment.getTotalReplys()+"条回复")
                        .setForegroundColor(theme != null ? theme.tabSelectColor : context.getResources().getColor(jiguang.chat.R.color.colorPrimary))
                        .create());
            } else
            {
                // With no replies the preview is hidden, so a recycled row does not keep the
                // previous comment's reply.
                replyText.setVisibility(View.GONE);
            }

        }
    }
}
