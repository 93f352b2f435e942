/*
 * Drives a sectioned RecyclerView for a post detail screen. The rows are an option row (like,
 * collect and view counts), a module row, a comment header (total count and sort toggles), then
 * one row per comment with an empty-state footer. buildItems fills `items` with one PagedList per
 * section, and getOffset on each list is compared with the TYPE_ codes. getRowCount turns those
 * codes into row counts, createItemViewHolder picks a holder per view type, and bindViewHolder
 * fills it from `post` and the comment list. Holder clicks either call PostActionListener or start
 * activities, so setPost must run before any row binds.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;
import app.graphics.DrawableTintUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.customview.ExpandableTextView;
import com.drararia.sy233.customview.TagSpan;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.community.PostCommentDetailActivity;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.RegexSpaceReplacer;
import com.drararia.sy233.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class PostDetailAdapter extends SectionAdapter {


    /**
     * One PagedList per section in display order; a SectionItem's section field is an index into
     * this list.
     */
    private List<PagedList> items = new ArrayList<>();
    private Context context;
    /**
     * Built once in the constructor and reused for every bind: one builder for user avatars, one
     * for the module logo.
     */
    private RequestBuilder<Drawable> userIconRequests;
    private RequestBuilder<Drawable> moduleLogoRequests;
    /**
     * Read without a null check by every bind and click handler, so it has to be set through
     * setPost before rows bind.
     */
    private PostModel post;
    /**
     * Tinted once in the constructor and shared by every comment row's like count, so the rows
     * never allocate icons per bind.
     */
    private Drawable likedIcon;
    private Drawable unlikedIcon;
    /**
     * Holders from the most recent bind of their row type, exposed so callers can update those
     * views directly; they stay null until that row binds.
     */
    public SectionViewHolder sectionHolder;
    public OptionViewHolder optHolder;

    /**
     * These codes double as section types and view types, so each must be distinct; the first six
     * each yield exactly one row in getRowCount.
     */
    private static final int TYPE_TITLE = 291;
    private static final int TYPE_POST_HEADER = 292;
    private static final int TYPE_WEB_CONTENT = 293;
    private static final int TYPE_OPTION = 294;
    private static final int TYPE_SECTION = 295;
    private static final int TYPE_FOLLOW_HEADER = 296;
    private static final int TYPE_COMMENT = 297;
    private static final int TYPE_EMPTY_FOOTER = 1027;

    /**
     * Only the value 1 highlights the reverse-order toggle in the comment header; any other value
     * highlights normal order.
     */
    private int sortOrder;
    /**
     * Adapter positions recorded while binding the comment header and the option row; both stay 0
     * until those rows bind.
     */
    public int headerPosition;
    public int optPosition;
    private PostActionListener listener;
    private List<PostCommentModel> comments;

    /**
     * Redraws only the comment header using the headerPosition saved at bind time, with a non-null
     * payload for a partial update. If the header has never bound, position 0 is refreshed
     * instead.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
        notifyItemChanged(headerPosition, "");
    }

    public void setPost(PostModel post) {
        this.post = post;
    }

    /**
     * Receives the user actions raised in the holders: onOptionClick gets 0 for like and 1 for
     * collect, onOrderChange gets 0 for normal and 1 for reverse.
     */
    public interface PostActionListener {
        void onOptionClick(int postion);

        void onAuthorClick(String userId);

        void onLikeComment(PostCommentModel PostFollowModel);

        void onOrderChange(int order);

        void onDeleteComment(PostCommentModel comment);

    }

    /**
     * Keeps the caller's comment list by reference, so buildItems shows whatever that list holds
     * when rows bind. Also prepares the two like icons: primary colour for liked, gray for not
     * liked.
     */
    public PostDetailAdapter(Context context, CustomRecycler recycle, List<PostCommentModel> comments) {
        super(recycle);
        this.context = context;
        userIconRequests = ImageLoader.getUserHeadRequest(context);
        moduleLogoRequests = ImageLoader.getDefaultRequest(context);
        this.comments = comments;
        likedIcon = context.getResources().getDrawable(R.mipmap.like_small_l);
        unlikedIcon = context.getResources().getDrawable(R.mipmap.like_small_d);
        DrawableTintUtils.tint(likedIcon, context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        DrawableTintUtils.tint(unlikedIcon, context.getResources().getColor(jiguang.chat.R.color.graytextcolor));
    }

    /**
     * Rebuilds the four sections from scratch, discarding earlier ones, then refreshes the whole
     * list. The single-row sections get empty lists because getRowCount gives them one row
     * whatever their content.
     */
    public void buildItems() {
        items.clear();
        // Insertion order is display order: option, module, comment header, comments.
        items.add(new PagedList(new ArrayList(), TYPE_OPTION));
        items.add(new PagedList(new ArrayList(), TYPE_SECTION));
        items.add(new PagedList(new ArrayList(), TYPE_FOLLOW_HEADER));

        // Comment section with an empty-state footer
        PagedList pagedList = new PagedList(comments, TYPE_COMMENT);
        // Only the comment section reports TYPE_EMPTY_FOOTER through getFooterType; that footer is
        // the empty-state view bound in bindHeaderViewHolder.
        pagedList.setFooterType(TYPE_EMPTY_FOOTER);
        items.add(pagedList);
        notifyDataSetChanged();
    }

    public void setActionListener(PostActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemSpan(SectionAdapter.SectionItem position) {
        // Returns the section's type code, taken from getOffset, for the given row's section.
        return items.get(position.section).getOffset();
    }

    @Override
    public int getSectionCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getRowCount(int position) {
        // An option or header section gives 1 row even with an empty list, a comment section with
        // 12 comments gives 12 rows, and any other code gives 0.
        return items.get(position).getOffset() == TYPE_TITLE ||
                items.get(position).getOffset() == TYPE_POST_HEADER ||
                items.get(position).getOffset() == TYPE_WEB_CONTENT ||
                items.get(position).getOffset() == TYPE_OPTION ||
                items.get(position).getOffset() == TYPE_SECTION ||
                items.get(position).getOffset() == TYPE_FOLLOW_HEADER
                ? 1 : items.get(position).getOffset() == TYPE_COMMENT
                ? items.get(position).getItems().size()
                : 0;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Maps each view type to its layout and holder; any other type returns null.
        if (viewType == TYPE_OPTION)
            return new OptionViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_post_detail_opt, parent, false));
        else if (viewType == TYPE_SECTION)
            return new SectionViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_post_detail_section, parent, false));
        else if (viewType == TYPE_FOLLOW_HEADER)
            return new FollowHeaderViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_post_detail_follow_header, parent, false));
        else if (viewType == TYPE_COMMENT)
            return new CommentViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.item_post_detail_follow_content, parent, false));

        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem position) {
        // Each count shows a bare label when zero or negative, for example likeNums 0 shows "赞".
        // Otherwise it shows the label plus the compact count. The icons follow the post's like
        // and collect flags.
        if (holder instanceof OptionViewHolder) {
            // Remembered so a caller can refresh this row by position.
            optPosition = indexOfItem(position);
            optHolder = (OptionViewHolder) holder;
            optHolder.collectCount.setText(post.collectionNums <= 0 ? "收藏" : "收藏 " + NumberFormatter.formatCompactCountPlus(post.collectionNums));
            optHolder.likeCount.setText(post.likeNums <= 0 ? "赞" : "赞 " + NumberFormatter.formatCompactCountPlus(post.likeNums));
            optHolder.showCount.setText(post.viewNums <= 0 ? "浏览" : "浏览 " + NumberFormatter.formatCompactCountPlus(post.viewNums));
            optHolder.collectIcon.setImageResource(post.isCollectPost ? R.mipmap.collect_l : R.mipmap.collect_d);
            optHolder.likeIcon.setImageResource(post.isLikePost ? R.mipmap.like_big_l : R.mipmap.like_big_d);
        } else if (holder instanceof SectionViewHolder) {
            // Saved so callers can reach the module views later.
            sectionHolder = (SectionViewHolder) holder;
            moduleLogoRequests.load(post.moduleLogo).into(sectionHolder.sectionIcon);
            sectionHolder.sectionName.setText(post.moduleName);
            // Html.fromHtml renders the post count in a coloured font tag after the plain label.
            sectionHolder.postCount.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + NumberFormatter.formatCompactCount(post.postNums) + "</font>"));
            // The click handler reads the adapter's `post` field when clicked, not when bound, so
            // it opens the module of whatever post is current at that moment.
            sectionHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ModuleDetailActivity.class);
                    intent.putExtra("moduleId", post.moduleId);
                    intent.putExtra("moduleName", post.moduleName);
                    context.startActivity(intent);
                }
            });
        } else if (holder instanceof FollowHeaderViewHolder) {
            // Saved so setSortOrder can redraw this header alone.
            headerPosition = indexOfItem(position);
            FollowHeaderViewHolder followHolder = (FollowHeaderViewHolder) holder;
            // Shows the raw comment count as plain text; the other counts use the compact
            // formatter.
            followHolder.allFollowCountView.setText(post.commentNums + "");
            // With sortOrder 1 the reverse toggle turns primary and the normal one gray; any other
            // value gives the opposite.
            followHolder.orderNormal.setTextColor(context.getResources().getColor(sortOrder == 1 ? jiguang.chat.R.color.graytextcolor : jiguang.chat.R.color.colorPrimary));
            followHolder.orderReverse.setTextColor(context.getResources().getColor(sortOrder == 1 ? jiguang.chat.R.color.colorPrimary : jiguang.chat.R.color.graytextcolor));
        } else if (holder instanceof CommentViewHolder) {
            CommentViewHolder followHolder = (CommentViewHolder) holder;
            // Row index maps directly into the section's list, which is assumed to hold only
            // PostCommentModel.
            final PostCommentModel comment = (PostCommentModel) items.get(position.section).getItems().get(position.row);
            followHolder.bind(comment);
            // The avatar uses a keyed tag and the other views the plain tag; onCommentClick must
            // read each back the same way, or the cast or the userId lookup fails.
            followHolder.avatarView.setTag(R.id.tag_img, comment);
            followHolder.nicknameView.setTag(comment);
            followHolder.likeCountView.setTag(comment);
            followHolder.deleteView.setTag(comment);
            // Tapping the row opens the comment detail screen; floor is sent as a string, so floor
            // 5 becomes "5".
            followHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostCommentDetailActivity.class);
                    intent.putExtra("postId", post.postId);
                    intent.putExtra("floor", comment.floor + "");
                    intent.putExtra("commentId", comment.commentId);
                    intent.putExtra("moduleId", post.moduleId);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds a title string with optional tag badges in front. postType 1 marks top, 2 marks
     * essence, 3 marks both, and 0 or any other value marks neither. Each badge adds one
     * placeholder space at the front, and badge i covers character i. For type 3 and title "Hi",
     * the text is two spaces then "Hi", with 顶 on character 0 and 精 on character 1. Top is added
     * first so it always comes first.
     */
    private SpannableString buildTitle(int postType, String postTitle) {
        boolean isTop = false, isEssence = false;
        final List<TagSpan> tagList = new ArrayList<>();
        StringBuilder title = new StringBuilder();
        switch (postType) {
            case 0:
                break;
            case 1:
                isTop = true;
                break;
            case 2:
                isEssence = true;
                break;
            case 3:
                isTop = true;
                isEssence = true;
                break;
        }

        if (isTop) {
            title.append(" ");
            tagList.add(new TagSpan(context, jiguang.chat.R.color.colorPrimary, "顶"));
        }

        if (isEssence) {
            title.append(" ");
            tagList.add(new TagSpan(context, R.color.yellow, "精"));
        }

        title.append(postTitle);

        SpannableString string = new SpannableString(title.toString());
        for (int i = 0; i < tagList.size(); i++) {
            string.setSpan(tagList.get(i), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Only the empty-state footer is built here; any other type goes to the base class.
        if (viewType == TYPE_EMPTY_FOOTER)
            return new ErrorViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.error_layout, parent, false));
        return super.createHeaderViewHolder(parent, viewType);
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem position) {
        // With no comments, the footer takes wrap-content height (-2 is
        // ViewGroup.LayoutParams.WRAP_CONTENT). Its root is 300dp tall, it shows the nothing image
        // with "暂无帖子" and no retry button, and the retry area is lifted 50dp. With any comments
        // its height is 0, so it stays in the list but takes no space.
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
            List list = items.get(position.section).getItems();
            if (list == null || list.size() == 0) {
                errorHolder.itemView.getLayoutParams().height = -2;
                errorHolder.rootLayout.getLayoutParams().height = DensityUtils.dpToPx(context, 300.0F);
                errorHolder.showError(R.mipmap.nothing, "暂无帖子", false);
                errorHolder.setRetryOffset(DensityUtils.dpToPx(context, -50.0F));
            } else {
                errorHolder.itemView.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Reports each section's own footer type; only the comment section has one set here.
     */
    @Override
    public int getFooterType(int position) {
        return items.get(position).getFooterType();
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_post_title)
        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }

    public class PostHeaderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.civ_user_head)
        private CircleImageView avatarView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(jiguang.chat.R.id.tv_publish_time)
        private TextView publishTimeView;
        @ViewInject(R.id.tv_follow)
        private TextView followView;

        public PostHeaderViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Passes the post author's id to onAuthorClick; nothing happens without a listener.
         */
        @ViewClick(values = R.id.tv_follow)
        private void onFollowClick(View view) {
            if (listener != null) {
                listener.onAuthorClick(post.userId);
            }
        }
    }

    public class WebViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(cn.sy233.pay.R.id.webview)
        private CustomWebView webView;

        public WebViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }

    public class OptionViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.ll_like_layout)
        private LinearLayout likeLayout;
        @ViewInject(R.id.iv_like_img)
        private ImageView likeIcon;
        @ViewInject(R.id.tv_like_count)
        private TextView likeCount;
        @ViewInject(R.id.ll_collect_layout)
        private LinearLayout collectLayout;
        @ViewInject(R.id.iv_collect_img)
        private ImageView collectIcon;
        @ViewInject(R.id.tv_collect_count)
        private TextView collectCount;
        @ViewInject(R.id.ll_show_layout)
        private LinearLayout showLayout;
        @ViewInject(R.id.iv_show_img)
        private ImageView showIcon;
        @ViewInject(R.id.tv_show_count)
        private TextView showCount;

        public OptionViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Translates the tapped layout into an option index for the listener: like gives 0,
         * collect gives 1.
         */
        @ViewClick(values = {R.id.ll_collect_layout, R.id.ll_like_layout})
        private void onOptionClick(View view) {
            String type = (String) view.getTag();
            switch (view.getId()) {
                case R.id.ll_like_layout:
                    if (listener != null) {
                        listener.onOptionClick(0);
                    }
                    break;
                case R.id.ll_collect_layout:
                    if (listener != null) {
                        listener.onOptionClick(1);
                    }
                    break;
            }
        }
    }

    /**
     * Injection happens in the constructor even though the fields are declared after it;
     * declaration order does not matter because the fields have no initializers.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder {

        public SectionViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        @ViewInject(R.id.iv_section_icon)
        private ImageView sectionIcon;
        @ViewInject(R.id.tv_section_name)
        private TextView sectionName;
        @ViewInject(R.id.tv_post_count)
        private TextView postCount;
        @ViewInject(R.id.cl_section_layout)
        private ConstraintLayout sectionLayout;
    }

    public class FollowHeaderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_all_follow_count)
        private TextView allFollowCountView;
        @ViewInject(R.id.tv_normal_order)
        private TextView orderNormal;
        @ViewInject(R.id.tv_reverse_order)
        private TextView orderReverse;

        public FollowHeaderViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Only tells the listener the chosen order. The highlight changes only when setSortOrder
         * is called, not on the tap itself.
         */
        @ViewClick(values = {R.id.tv_normal_order, R.id.tv_reverse_order})
        private void onOrderClick(View view) {
            switch (view.getId()) {
                case R.id.tv_normal_order:
                    if (listener != null) {
                        listener.onOrderChange(0);
                    }
                    break;
                case R.id.tv_reverse_order:
                    if (listener != null) {
                        listener.onOrderChange(1);
                    }
                    break;
            }
        }
    }

    /**
     * 帖子评论
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.civ_user_head)
        private CircleImageView avatarView;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(R.id.tv_author)
        private TextView authorView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipView;
        @ViewInject(R.id.tv_floor_count)
        private TextView floorView;
        @ViewInject(R.id.etv_follow_content)
        private ExpandableTextView contentView;
        @ViewInject(R.id.tv_follow_time)
        private TextView timeView;
        @ViewInject(R.id.tv_follow_like_count)
        private TextView likeCountView;
        @ViewInject(R.id.tv_follow_reply_count)
        private TextView replyCountView;
        @ViewInject(R.id.tv_follow_reply_content)
        private TextView replyContentView;
        @ViewInject(jiguang.chat.R.id.tv_delete)
        private TextView deleteView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        /**
         * Fills every view on each bind because the holder is reused for different comments.
         * contentView.reset runs before the new text is set.
         */
        public void bind(PostCommentModel comment) {
            userIconRequests.load(comment.userIcon).into(avatarView);
            vipView.setVisibility(comment.certification ? View.VISIBLE : View.GONE);
            nicknameView.setText(comment.userNickname);
            floorView.setText(comment.floor + "楼");
            moderatorView.setVisibility(comment.isOwer ? View.VISIBLE : View.GONE);
            authorView.setVisibility(comment.isAuthor ? View.VISIBLE : View.GONE);
            contentView.reset();
            contentView.setText(new RegexSpaceReplacer(comment.content).replaceMatches("\\s{3,}", "\r\n"));
            timeView.setText(DateUtils.formatSmartTime(comment.publishTime));

            // Delete appears only on the current user's own comments.
            setVisibleIfCurrentUser(deleteView, comment.userId);

            // Zero or negative likes show " 赞"; otherwise a leading space and the compact count.
            // The shared tinted icon follows isLikeComment.
            likeCountView.setText(comment.likeNums <= 0 ? " 赞" : " " + NumberFormatter.formatCompactCountPlus(comment.likeNums));
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(comment.isLikeComment ? likedIcon : unlikedIcon, null, null, null);
            replyCountView.setText(" " + NumberFormatter.formatCompactCountPlus(comment.replyNums));
            // replyList must be non-null; only the first reply is previewed.
            if (comment.replyList.size() > 0) {
                replyContentView.setVisibility(View.VISIBLE);
                CommentReplyModel reply = comment.replyList.get(0);
                SpanUtils utils = new SpanUtils();
                utils.append(reply.userNickname)
                        .setForegroundColor(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor));
                // Adds "回复 name" only when the reply targets a user, that is, when replyUserId is
                // not empty.
                if (!TextUtils.isEmpty(reply.replyUserId)) {
                    utils.append(" 回复 ").setForegroundColor(context.getResources().getColor(R.color.graytextcolor2))
                            .append(reply.replyUserNickname).setForegroundColor(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor));
                }
                // Each run of line breaks, tabs or spaces in the reply becomes one space, so
                // "x\n\ny" becomes "x y". A link-coloured line follows with the total, for example
                // replyNums 4 gives "查看全部4条回复".
                utils.append(": " + reply.replyContent.replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " ")).setForegroundColor(context.getResources().getColor(R.color.graytextcolor2))
                        .append("\n\n查看全部" + comment.replyNums + "条回复").setForegroundColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
                replyContentView.setText(utils.create());
            } else {
                replyContentView.setVisibility(View.GONE);
            }
        }

        /**
         * Avatar and nickname both open the commenter's personal page with their uid. The like
         * count and delete views pass the comment to the listener, and nothing happens without a
         * listener.
         */
        @ViewClick(values = {R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete})
        private void onCommentClick(View v) {
            switch (v.getId()) {
                case R.id.civ_user_head: {
                    // The avatar carries its comment under a keyed tag
                    PostCommentModel avatarComment = (PostCommentModel) v.getTag(R.id.tag_img);
                    Intent avatarIntent = new Intent(context, PersonalCenterActivity.class);
                    avatarIntent.putExtra("uid", avatarComment.userId);
                    context.startActivity(avatarIntent);
                    break;
                }
                case R.id.tv_user_nickname:
                    PostCommentModel comment = (PostCommentModel) v.getTag();
                    Intent intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", comment.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_follow_like_count:
                    PostCommentModel postComment = (PostCommentModel) v.getTag();
                    if (listener != null) {
                        listener.onLikeComment(postComment);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    PostCommentModel delComment = (PostCommentModel) v.getTag();
                    if (listener != null) {
                        listener.onDeleteComment(delComment);
                    }
                    break;
            }
        }
    }

    /**
     * Looks up its views under rl_root_load. If that view is absent the fields stay null, so
     * showError, setContentVisible and setRetryOffset all require it to exist.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;
        private View loadingView;
        private View retryLayout;
        private ImageView errorImage;
        private TextView errorText;
        private TextView retryButton;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void bindViews(View itemView) {
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rl_root_load);
            if (rootLayout != null) {
                loadingView = rootLayout.findViewById(R.id.baseLoadingView);
                retryLayout = rootLayout.findViewById(R.id.retry_layout);
                errorImage = (ImageView) rootLayout.findViewById(R.id.show_error_img);
                errorText = (TextView) rootLayout.findViewById(R.id.show_error_text);
                retryButton = (TextView) rootLayout.findViewById(R.id.show_error_retry);
            }
        }

        public void showError(int resId, String errMsg, boolean showRetry) {
            errorImage.setImageResource(resId);
            errorText.setText(errMsg);
            retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
            setContentVisible(true);
        }

        /**
         * The loading indicator is hidden in both cases; the root and retry area follow the flag.
         */
        public void setContentVisible(boolean visible) {
            rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        /**
         * A negative offset moves the retry area upward, as in the -50dp used for the empty
         * comment list.
         */
        public void setRetryOffset(int offset) {
            retryLayout.setTranslationY(offset);
        }
    }

    /**
     * The parameter named likeCountView receives the delete view here. It becomes visible only
     * when a UserInfo is cached under "UserInfo" and its uid equals the comment's; otherwise it is
     * GONE. uid must be non-null because equals is called on it.
     */
    private void setVisibleIfCurrentUser(TextView likeCountView, String uid) {
        UserInfo info = (UserInfo) PublicCache.getInstance().get("UserInfo");
        likeCountView.setVisibility(info != null && uid.equals(info.getUid()) ? View.VISIBLE : View.GONE);
    }
}
