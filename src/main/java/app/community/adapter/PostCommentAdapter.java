/*
 * Drives a sectioned comment-thread list: one slot shows the top comment with like, delete, sort
 * and go-to-post controls, another shows a placeholder when there are no replies, and each row
 * renders one reply. The owner passes in the reply list, then sets the top comment, the sort order
 * and a CommentActionListener. The binders read those fields at bind time, so changes appear only
 * after a rebind. Each view keeps its model in a tag, and shared click handlers and spans read it
 * back from the clicked view. Like, delete, reply and sort actions go out through the listener,
 * while profile and post screens are opened directly with startActivity.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.SpanBuilder;
import app.util.DensityUtils;
import app.graphics.DrawableTintUtils;

import java.util.List;

/**
 * The section footer slot holds the top comment card, the section header slot holds the
 * empty-replies placeholder, and the rows come from the replies list.
 */
public class PostCommentAdapter extends SectionAdapter {

    private Context context;
    /**
     * Both like icons are built once in the constructor and shared by every row and the header
     * card; bind only chooses between them.
     */
    private final Drawable likeIconSelected;
    private final Drawable likeIconNormal;

    /**
     * One request builder serves every avatar load in both view holders.
     */
    private app.imageload.RequestBuilder<Drawable> requestBuilder;

    private PostCommentModel postComment;
    /**
     * Stored as passed in, not copied. It may be null: getRowCount and the placeholder treat null
     * as empty, while bindViewHolder indexes it directly.
     */
    private List<CommentReplyModel> replies;

    /**
     * Every use of the listener is null-checked, so clicks do nothing until one is set.
     */
    private CommentActionListener listener;

    /**
     * These span objects are created once and reused for every row. The ClickableSpans hold no
     * model; they read it from the clicked widget's tag, which is why CommentReplyViewHolder.bind
     * tags contentView.
     */
    private ForegroundColorSpan grayColorSpan;
    private ForegroundColorSpan titleColorSpan;
    private ClickableSpan userSpan;
    private ClickableSpan contentClickSpan;
    private ClickableSpan replyTagSpan;
    private ClickableSpan replyContentSpan;

    private int orderType;//0为正序，1为倒序

    /**
     * Only stores the value. The header reads it when bound, so the owner must rebind the header
     * for the highlight to change. Header clicks never call this.
     */
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Read by the header's bind and by its click handlers; those handlers dereference it, so it
     * must be set before the header can be tapped.
     */
    public void setPostComment(PostCommentModel postComment) {
        this.postComment = postComment;
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public PostCommentAdapter(final Context context, CustomRecycler recyclerView, List<CommentReplyModel> replies) {
        super(recyclerView);

        this.context = context;
        this.replies = replies;
        requestBuilder = ImageLoader.getUserHeadRequest(context);
        likeIconSelected = context.getResources().getDrawable(R.mipmap.like_small_l);
        likeIconNormal = context.getResources().getDrawable(R.mipmap.like_small_d);

        // Selected likes take the primary color and unselected ones gray; the shared drawables are
        // tinted once here, not per bind.
        DrawableTintUtils.tint(likeIconSelected, context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        DrawableTintUtils.tint(likeIconNormal, context.getResources().getColor(jiguang.chat.R.color.graytextcolor));

        grayColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.graytextcolor2));
        titleColorSpan = new ForegroundColorSpan(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor));
        // Opens the profile of the user being replied to (replyUserId), not the reply's author.
        // The empty updateDrawState skips ClickableSpan's default link color and underline, so the
        // ForegroundColorSpans alone set the look.
        userSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel tag = (CommentReplyModel) widget.getTag();
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("uid", tag.replyUserId);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
        // contentClickSpan, replyTagSpan and replyContentSpan all forward to onReplyClick with
        // source 2. Tapping any part of the text other than the @name therefore acts like tapping
        // the row itself.
        contentClickSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel tag = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onReplyClick(tag, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
        replyTagSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel tag = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onReplyClick(tag, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
        replyContentSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel tag = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onReplyClick(tag, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
    }

    @Override
    public int getRowCount(int position) {
        if (replies == null) {
            return 0;
        }
        return replies.size();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // The footer slot is filled with the top-comment layout, bound from postComment rather
        // than from a reply.
        return new PostCommentHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_comment_header, parent, false));
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        PostCommentHeaderViewHolder headerViewHolder = (PostCommentHeaderViewHolder) holder;
        headerViewHolder.bind(postComment);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new CommentReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_reply_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        CommentReplyViewHolder commentHolder = (CommentReplyViewHolder) holder;
        // sectionItem.row indexes replies directly, so it must lie within the list's current size.
        final CommentReplyModel reply = replies.get(sectionItem.row);

        // The avatar uses the keyed tag R.id.tag_img, and onViewClick reads it back with the same
        // key; the other three views use the plain tag.
        commentHolder.userHead.setTag(R.id.tag_img, reply);
        commentHolder.userNickname.setTag(reply);
        commentHolder.deleteView.setTag(reply);
        commentHolder.likeCountView.setTag(reply);

        commentHolder.bind(reply);

        // A new listener is set on every bind and captures this row's reply, so a recycled view
        // always reports its current model.
        commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(reply, 2);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // The header slot holds the shared error/empty layout, used here only as the no-replies
        // placeholder.
        return new ErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.error_layout, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder baseViewHolder = (ErrorViewHolder) holder;
            // For a null or empty list the item wraps its content and the inner root is forced to
            // 300dp (900px at density 3). The message shows without a retry button, and the retry
            // area is shifted up 50dp.
            if (replies == null || replies.size() == 0) {
                baseViewHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                baseViewHolder.rootLayout.getLayoutParams().height = DensityUtils.dp2px(context, 300.0F);
                baseViewHolder.showError(R.mipmap.nothing, "暂无回复", false);
                baseViewHolder.setRetryOffsetY(DensityUtils.dp2px(context, -50.0F));
            } else {
                // With replies present, a zero height collapses the placeholder. Both branches set
                // the height because holders are recycled between the two states.
                baseViewHolder.itemView.getLayoutParams().height = 0;
            }
        }
    }

    private void setOwnerVisibility(TextView deleteView, String userId) {
        // Compares against the signed-in user cached under "UserInfo". With no cached user the
        // delete control stays hidden. userId must be non-null, because equals is called on it.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo != null && userId.equals(userInfo.getUid())) {
            deleteView.setVisibility(View.VISIBLE);
        } else {
            deleteView.setVisibility(View.GONE);
        }
    }

    public class ErrorViewHolder extends RecyclerView.ViewHolder {
        private View loadingView;
        private RelativeLayout rootLayout;
        private ImageView errorImage;
        private TextView errorText;
        private TextView retryButton;
        private View retryLayout;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            findViews(itemView);
        }

        /**
         * Children are looked up only inside rl_root_load. If that view is absent they all stay
         * null, so the layout must contain it for the other methods to work.
         */
        public void findViews(View parentView) {
            rootLayout = (RelativeLayout) parentView.findViewById(R.id.rl_root_load);
            if (rootLayout != null) {
                loadingView = rootLayout.findViewById(R.id.baseLoadingView);
                retryLayout = rootLayout.findViewById(R.id.retry_layout);
                errorImage = (ImageView) rootLayout.findViewById(R.id.show_error_img);
                errorText = (TextView) rootLayout.findViewById(R.id.show_error_text);
                retryButton = (TextView) rootLayout.findViewById(R.id.show_error_retry);
            }
        }

        /**
         * Always ends by making the content visible, so a previously hidden placeholder reappears.
         */
        public void showError(int errorImageResId, String text, boolean isShowRetry) {
            this.errorImage.setImageResource(errorImageResId);
            this.errorText.setText(text);
            this.retryButton.setVisibility(isShowRetry ? View.VISIBLE : View.GONE);
            setContentVisible(true);
        }

        /**
         * Despite its name, the flag shows or hides the root and the retry layout together; the
         * loading view is hidden in both cases.
         */
        public void setContentVisible(boolean retryVisible) {
            rootLayout.setVisibility(retryVisible ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(retryVisible ? View.VISIBLE : View.GONE);
        }

        public void setRetryOffsetY(int offsetY) {
            // Translation moves only the drawn position, so the 300dp layout height stays as set.
            retryLayout.setTranslationY(offsetY);
        }
    }

    public class CommentReplyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.civ_user_head)
        private CircleImageView userHead;

        @ViewInject(R.id.tv_user_nickname)
        private TextView userNickname;

        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;

        @ViewInject(R.id.tv_moderator)
        private TextView moderatorLabel;

        @ViewInject(R.id.tv_author)
        private TextView authorLabel;

        @ViewInject(R.id.tv_follow_content)
        private TextView contentView;
        @ViewInject(R.id.tv_follow_time)
        private TextView timeView;
        @ViewInject(R.id.tv_follow_like_count)
        private TextView likeCountView;
        @ViewInject(jiguang.chat.R.id.tv_delete)
        private TextView deleteView;

        public CommentReplyViewHolder(View itemView) {
            super(itemView);
            // bind reads the annotated fields, so injection has to happen here before any bind.
            ViewInjector.inject(this, itemView);
        }

        public void bind(CommentReplyModel model) {
            requestBuilder.load(model.userIcon).into(userHead);
            userNickname.setText(model.userNickname);

            // The VIP badge follows the certification flag.
            vipIcon.setVisibility(model.certification ? View.VISIBLE : View.GONE);

            timeView.setText(DateUtils.formatTime(model.publishTime));

            // The leading space separates the text from the like icon. For example, 0 likes shows
            // " 赞" and 12 likes shows " 12"; negative counts also show the label.
            likeCountView.setText(model.likeNums <= 0 ? " 赞" : " " + model.likeNums);
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(model.isLikeReply ? likeIconSelected : likeIconNormal, null, null, null);

            moderatorLabel.setVisibility(model.isOwer ? View.VISIBLE : View.GONE);
            authorLabel.setVisibility(model.isAuthor ? View.VISIBLE : View.GONE);
            // The delete control appears only on replies written by the signed-in user.
            setOwnerVisibility(deleteView, model.userId);

            // The spans read this tag on tap, so it must be set before the text is tappable.
            contentView.setTag(model);
            SpanBuilder span = new SpanBuilder();
            // The text is built as the content, then for a reply to another reply: " //",
            // "@nickname" and ": " plus that reply's text. For example, "ok" answering Lee's "hi"
            // becomes "ok //@Lee: hi", where only "@Lee" opens a profile.
            span.append(model.content).setSpan(titleColorSpan).setSpan(contentClickSpan);
            // A reply to the top comment has an empty replyUserId and shows only its own content.
            if (!TextUtils.isEmpty(model.replyUserId)) {
                span.append(" //").setSpan(titleColorSpan).setSpan(replyTagSpan);
                span.append("@" + model.replyUserNickname).setSpan(grayColorSpan).setSpan(userSpan);
                // Each run of one kind of whitespace becomes a single space, so "a\r\nb" becomes
                // "a b". Adjacent runs of different kinds each become their own space.
                span.append(": " + model.replyContent.replaceAll("((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)", " ")).setSpan(titleColorSpan).setSpan(replyContentSpan);
            }
            contentView.setText(span.build());
            // LinkMovementMethod is needed for the ClickableSpans to receive taps; without it the
            // text is only styled.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @ViewClick(values = {R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete})
        private void onViewClick(View v) {
            // The avatar and the nickname both open the reply author's profile (userId); the
            // avatar reads the keyed tag and the nickname reads the plain one.
            switch (v.getId()) {
                case R.id.civ_user_head:
                    CommentReplyModel tag = (CommentReplyModel) v.getTag(R.id.tag_img);
                    Intent intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", tag.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_user_nickname:
                    CommentReplyModel nicknameTag = (CommentReplyModel) v.getTag();
                    Intent nicknameIntent = new Intent(context, PersonalCenterActivity.class);
                    nicknameIntent.putExtra("uid", nicknameTag.userId);
                    context.startActivity(nicknameIntent);
                    break;
                case R.id.tv_follow_like_count:
                    // Like and delete on a row pass that row's reply with source 2, leaving the
                    // change to the listener.
                    CommentReplyModel tagOne = (CommentReplyModel) v.getTag();
                    if (listener != null) {
                        listener.onLikeClick(tagOne, 2);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    CommentReplyModel deleteModel = (CommentReplyModel) v.getTag();
                    if (listener != null) {
                        listener.onDeleteClick(deleteModel, 2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public class PostCommentHeaderViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.civ_user_head)
        private CircleImageView userHead;

        @ViewInject(R.id.tv_user_nickname)
        private TextView userNickname;

        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;

        @ViewInject(R.id.tv_moderator)
        private TextView moderatorLabel;

        @ViewInject(R.id.tv_author)
        private TextView authorLabel;

        @ViewInject(R.id.tv_go_post)
        private TextView goPostView;
        @ViewInject(R.id.tv_follow_content)
        private TextView contentView;
        @ViewInject(R.id.tv_follow_time)
        private TextView timeView;
        @ViewInject(jiguang.chat.R.id.tv_delete)
        private TextView deleteView;
        @ViewInject(R.id.tv_follow_like_count)
        private TextView likeCountView;
        @ViewInject(R.id.tv_all_reply_count)
        private TextView replyCountView;

        @ViewInject(R.id.tv_normal_order)
        private TextView normalOrderView;
        @ViewInject(R.id.tv_reverse_order)
        private TextView reverseOrderView;

        public PostCommentHeaderViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bind(PostCommentModel model) {
            // A null model binds nothing, so the card keeps whatever it showed before.
            if (model != null) {
                requestBuilder.load(model.userIcon).into(userHead);
                userNickname.setText(model.userNickname);

                vipIcon.setVisibility(model.certification ? View.VISIBLE : View.GONE);

                timeView.setText(DateUtils.formatTime(model.publishTime));

                likeCountView.setText(model.likeNums <= 0 ? " 赞" : " " + model.likeNums);
                // The like icon uses the comment's own like flag, isLikeComment, rather than a
                // reply's.
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(model.isLikeComment ? likeIconSelected : likeIconNormal, null, null, null);

                moderatorLabel.setVisibility(model.isOwer ? View.VISIBLE : View.GONE);
                authorLabel.setVisibility(model.isAuthor ? View.VISIBLE : View.GONE);

                // Concatenating with "" turns the int count into display text.
                replyCountView.setText(model.replyNums + "");

                // The top comment is shown as plain text, without the spans used in reply rows.
                contentView.setText(model.content);

                // An orderType of 1 highlights the reverse control; any other value highlights the
                // normal one.
                normalOrderView.setTextColor(context.getResources().getColor(orderType == 1 ? jiguang.chat.R.color.graytextcolor : jiguang.chat.R.color.colorPrimary));
                reverseOrderView.setTextColor(context.getResources().getColor(orderType == 1 ? jiguang.chat.R.color.colorPrimary : jiguang.chat.R.color.graytextcolor));

                setOwnerVisibility(deleteView, model.userId);
            }
        }

        @ViewClick(values = {R.id.tv_normal_order, R.id.tv_reverse_order, R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete, R.id.tv_go_post})
        private void onViewClick(View v) {
            switch (v.getId()) {
                // Only reports the choice. The adapter's orderType changes only when the owner
                // calls setOrderType.
                case R.id.tv_normal_order://正序排列
                    if (listener != null) {
                        listener.onOrderChanged(0);
                    }
                    break;
                case R.id.tv_reverse_order://倒序排列
                    if (listener != null) {
                        listener.onOrderChanged(1);
                    }
                    break;
                case R.id.civ_user_head:
                case R.id.tv_user_nickname:
                    Intent intent = new Intent(context, PersonalCenterActivity.class);
                    // Uses the adapter's postComment rather than a view tag, so it must already be
                    // set.
                    intent.putExtra("uid", postComment.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_follow_like_count:
                    if (listener != null) {
                        // A null reply with source 1 stands for the top comment itself.
                        listener.onLikeClick(null, 1);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    if (listener != null) {
                        listener.onDeleteClick(null, 1);
                    }
                    break;
                case R.id.tv_go_post:
                    Intent intent1;
                    // The video flag picks the detail screen; both screens receive postId and
                    // moduleId.
                    if (postComment.video) {
                        intent1 = new Intent(context, PostVideoDetailActivity.class);
                    } else {
                        intent1 = new Intent(context, PostDetailActivity.class);
                    }
                    intent1.putExtra("postId", postComment.postId);
                    intent1.putExtra("moduleId", postComment.moduleId);
                    context.startActivity(intent1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * sourceType is 1 for the top comment, where reply is null, and 2 for a reply row, which
     * passes its model.
     */
    public interface CommentActionListener {
        void onOrderChanged(int orderType);

        void onLikeClick(CommentReplyModel reply, int sourceType);

        void onDeleteClick(CommentReplyModel reply, int sourceType);

        void onReplyClick(CommentReplyModel reply, int sourceType);
    }

}
