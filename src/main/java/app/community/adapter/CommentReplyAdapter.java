/*
 * Builds the reply list for one post comment on a sectioned RecyclerView. The row count is the
 * size of the replies list, and each row is one reply. The footer slot shows the parent comment
 * held in headerComment, and the header slot is an empty-state panel that takes up space only when
 * there are no replies. Spans, tinted like icons and the image request are built once in the
 * constructor and shared by all rows, so each view learns which reply it shows from a tag set at
 * bind time. Taps reach one OnReplyActionListener: the parent comment as type 1 with null data,
 * and a reply as type 2 with that reply.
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

import app.graphics.DrawableTintUtils;
import app.util.DensityUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.model.CommentReplyModel;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.SpanBuilder;

import java.util.List;

public class CommentReplyAdapter extends SectionAdapter {

    private Context context;

    private app.imageload.RequestBuilder<Drawable> imageLoader;

    private List<CommentReplyModel> replies;

    private PostCommentModel headerComment;

    /**
     * Read only when the parent comment is bound. A value of 1 colors the reverse-order label with
     * the primary color and the normal-order label grey; any other value swaps the two colors.
     */
    private int sortOrder;


    /**
     * May be null. Every call to it is guarded, so like, delete and item taps do nothing until
     * setListener is called.
     */
    private OnReplyActionListener listener;

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setHeaderComment(PostCommentModel headerComment) {
        this.headerComment = headerComment;
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Created once and shared by all rows. The isLikeReply or isLikeComment flag picks which of
     * the two is drawn to the left of the like count.
     */
    private final Drawable likedDrawable, unlikedDrawable;
    private ForegroundColorSpan secondaryTextSpan, titleTextSpan;
    /**
     * One instance of each span serves every row, so a span cannot know its row by itself. onClick
     * instead casts the clicked TextView's tag to the reply, and ReplyViewHolder.bind sets that
     * tag on the content view before building the text.
     */
    private ClickableSpan replySpan, contentSpan, replyUserSpan, replyContentSpan;

    public CommentReplyAdapter(Context context, CustomRecycler recycler, List<CommentReplyModel> replies) {
        super(recycler);
        this.context = context;
        this.replies = replies;
        this.imageLoader = ImageLoader.getUserHeadRequest(context);
        likedDrawable = context.getResources().getDrawable(R.mipmap.like_small_l);
        unlikedDrawable = context.getResources().getDrawable(R.mipmap.like_small_d);

        DrawableTintUtils.tint(likedDrawable, context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        DrawableTintUtils.tint(unlikedDrawable, context.getResources().getColor(jiguang.chat.R.color.graytextcolor));

        secondaryTextSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.graytextcolor2));
        titleTextSpan = new ForegroundColorSpan(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor));

        // Covers the "@nickname" part of a reply-to line. It opens the profile of the user being
        // replied to (replyUserId), not the profile of the reply's author.
        replyUserSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel reply = (CommentReplyModel) widget.getTag();
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("uid", reply.replyUserId);
                context.startActivity(intent);
            }

            // Left empty so the span adds no link color or underline. The ForegroundColorSpan set
            // on the same range alone decides the color.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };

        // contentSpan, replySpan and replyContentSpan all report the reply as an item click of
        // type 2, the same as tapping the row. A tap on any part of the text therefore acts like a
        // tap on the row.
        contentSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel reply = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onItemClicked(reply, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };

        replySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel reply = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onItemClicked(reply, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
            }
        };

        replyContentSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommentReplyModel reply = (CommentReplyModel) widget.getTag();
                if (listener != null) {
                    listener.onItemClicked(reply, 2);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {

            }
        };
    }

    @Override
    public int getRowCount(int index) {
        // A null list counts as zero rows instead of failing, and the header panel then shows its
        // empty state.
        return replies == null ? 0 : replies.size();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int type) {
        // The footer slot shows the parent comment with the comment-header layout, bound from
        // whatever headerComment holds at bind time.
        return new PostCommentHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_comment_header, parent, false));
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        PostCommentHeaderViewHolder vh = (PostCommentHeaderViewHolder) holder;
        // headerComment may still be null here; bind then leaves the header's views as they were.
        vh.bind(headerComment);
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new ReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_comment_reply_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final SectionItem sectionItem) {
        ReplyViewHolder vh = (ReplyViewHolder) holder;
        // sectionItem.row indexes straight into replies, so the list must not change size without
        // the adapter being notified.
        final CommentReplyModel reply = replies.get(sectionItem.row);

        // onItemViewClick reads these tags back when the view is tapped. The avatar uses the keyed
        // tag R.id.tag_img, and the handler reads it with the same key, so the avatar's plain tag
        // stays free.
        vh.avatarView.setTag(R.id.tag_img, reply);
        vh.nicknameView.setTag(reply);
        vh.deleteView.setTag(reply);
        vh.likeCountView.setTag(reply);

        vh.bind(reply);

        // A new listener is set on each bind, so a recycled row reports the reply it now shows and
        // not an earlier one.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(reply, 2);
                }
            }
        });
    }


    /*失败*/
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        // The header slot is the empty-state panel. It is inflated from the shared error layout
        // and sized in bindHeaderViewHolder.
        return new ReplyErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.error_layout, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        // Both branches set the item height, because a header bound while empty must shrink back
        // to 0 once replies exist. With no replies, the root is 240 dp tall (720 px at density 3)
        // and the retry area is shifted up 80 dp (-240 px).
        if (holder instanceof ReplyErrorViewHolder) {
            ReplyErrorViewHolder vh = (ReplyErrorViewHolder) holder;
            if (replies == null || replies.size() == 0) {
                vh.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                vh.rootLayout.getLayoutParams().height = DensityUtils.dpToPx(context, 240);
                vh.showError(R.mipmap.nothing, "暂无回复", false);
                vh.setRetryTranslationY(DensityUtils.dpToPx(context, -80));
            } else {
                vh.itemView.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * 根据userId, 设置view的可见性
     */
    private void setVisibleIfOwner(TextView textView, String uid) {
        // The signed-in user is read from the shared cache under the key "UserInfo". If it is
        // absent, the view is hidden. uid must be non-null, because equals is called on it.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        textView.setVisibility(!(userInfo != null && uid.equals(userInfo.getUid())) ? View.GONE : View.VISIBLE);
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.civ_user_head)
        private CircleImageView avatarView;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(R.id.tv_author)
        private TextView authorView;
        @ViewInject(R.id.tv_follow_content)
        private TextView contentView;
        @ViewInject(R.id.tv_follow_time)
        private TextView timeView;
        @ViewInject(R.id.tv_follow_like_count)
        private TextView likeCountView;

        @ViewInject(jiguang.chat.R.id.tv_delete)
        private TextView deleteView;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
		}

        public void bind(CommentReplyModel reply) {
            imageLoader.load(reply.userIcon).into(avatarView);
            nicknameView.setText(reply.userNickname);
            vipIcon.setVisibility(reply.certification ? View.VISIBLE : View.GONE);
            timeView.setText(DateUtils.formatSmartTime(reply.publishTime));
            // Zero or negative counts show 赞 ("like") instead of a number. Otherwise a leading
            // space separates the number from the icon, so 12 shows as " 12".
            likeCountView.setText(reply.likeNums <= 0 ? " 赞" : " " + reply.likeNums);
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(reply.isLikeReply ? likedDrawable : unlikedDrawable, null, null, null);
            moderatorView.setVisibility(reply.isOwer ? View.VISIBLE : View.GONE);
            authorView.setVisibility(reply.isAuthor ? View.VISIBLE : View.GONE);
            // The delete button appears only when the signed-in user wrote this reply.
            setVisibleIfOwner(deleteView, reply.userId);

            contentView.setTag(reply);
            // The text is the reply's own content. When the reply answers another reply, "
            // //@nickname: quoted content" follows it, each piece with its own color span and
            // click span.
            SpanBuilder content = new SpanBuilder();
            content.append(reply.content)
                    .setSpan(titleTextSpan)
                    .setSpan(contentSpan);

            // An empty or null replyUserId means the reply answers the parent comment directly, so
            // only the reply's own content is shown.
            if (!TextUtils.isEmpty(reply.replyUserId)) {
                content.append(" //").setSpan(titleTextSpan).setSpan(replySpan);
                content.append("@" + reply.replyUserNickname).setSpan(secondaryTextSpan).setSpan(replyUserSpan);
                String rc = reply.replyContent;
                //将连续的空格、制表符、换行符替换为单个空格
                String regEx = "((\r\n)+|(\t)+|(\n)+|(\r)+|(\n\r)+|( )+)";
                rc = rc.replaceAll(regEx, " ");
                content.append(": " + rc).setSpan(titleTextSpan).setSpan(replyContentSpan);
            }
            contentView.setText(content.build());
            // Without LinkMovementMethod, the ClickableSpans never receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @ViewClick(values = {R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete})
        private void onItemViewClick(View v) {
            Intent intent;
            CommentReplyModel reply;
            // Each case casts the tag that bindViewHolder set on the tapped view. Avatar and
            // nickname open the author's profile, and like and delete go to the listener as type
            // 2.
            switch (v.getId()) {
                case R.id.civ_user_head:
                    reply = (CommentReplyModel) v.getTag(R.id.tag_img);
                    intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", reply.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_user_nickname:
                    reply = (CommentReplyModel) v.getTag();
                    intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", reply.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_follow_like_count:
                    reply = (CommentReplyModel) v.getTag();
                    if (listener != null) {
                        listener.onLikeClicked(reply, 2);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    reply = (CommentReplyModel) v.getTag();
                    if (listener != null) {
                        listener.onDeleteClicked(reply, 2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the parent comment. Unlike reply rows, it sets no tags, and its click handler reads
     * headerComment directly when tapped.
     */
    public class PostCommentHeaderViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.civ_user_head)
        private CircleImageView avatarView;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(R.id.tv_author)
        private TextView authorView;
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
        @ViewInject(R.id.cut_off)
        private View cutOffView;
        @ViewInject(R.id.tv_reverse_order)
        private TextView reverseOrderView;


        public PostCommentHeaderViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
		}

        public void bind(PostCommentModel comment) {
            if (comment != null) {
                imageLoader.load(comment.userIcon).into(avatarView);
                nicknameView.setText(comment.userNickname);
                vipIcon.setVisibility(comment.certification ? View.VISIBLE : View.GONE);
                timeView.setText(DateUtils.formatSmartTime(comment.publishTime));
                likeCountView.setText(comment.likeNums <= 0 ? " 赞" : " " + comment.likeNums);
                likeCountView.setCompoundDrawablesWithIntrinsicBounds(comment.isLikeComment ? likedDrawable : unlikedDrawable, null, null, null);
                moderatorView.setVisibility(comment.isOwer ? View.VISIBLE : View.GONE);
                authorView.setVisibility(comment.isAuthor ? View.VISIBLE : View.GONE);
                replyCountView.setText(comment.replyNums + "");
                contentView.setText(comment.content);
                normalOrderView.setTextColor(context.getResources().getColor(sortOrder == 1 ? jiguang.chat.R.color.graytextcolor : jiguang.chat.R.color.colorPrimary));
                reverseOrderView.setTextColor(context.getResources().getColor(sortOrder != 1 ? jiguang.chat.R.color.graytextcolor : jiguang.chat.R.color.colorPrimary));

                setVisibleIfOwner(deleteView, comment.userId);

                // The go-to-post link, reply count, both sort labels and their divider are hidden
                // after being filled, so the text and colors set for them above are not seen.
                goPostView.setVisibility(View.GONE);
                replyCountView.setVisibility(View.GONE);
                normalOrderView.setVisibility(View.GONE);
                cutOffView.setVisibility(View.GONE);
                reverseOrderView.setVisibility(View.GONE);
            }
        }

        /**
         * The parent comment is reported with null data and type 1, so the listener must act on
         * its own copy of the comment. Profile taps read headerComment.userId at tap time.
         */
        @ViewClick(values = {R.id.tv_go_post, R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete})
        private void onItemViewClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.civ_user_head:
                case R.id.tv_user_nickname:
                    intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", headerComment.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_follow_like_count:
                    if (listener != null) {
                        listener.onLikeClicked(null, 1);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    if (listener != null) {
                        listener.onDeleteClicked(null, 1);
                    }
                    break;
                case R.id.tv_go_post:
                    intent = new Intent(context, PostDetailActivity.class);
                    intent.putExtra("postId", headerComment.postId);
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds its views by id in the error layout instead of using injection. If rl_root_load is
     * absent, every field stays null.
     */
    public class ReplyErrorViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        private View loadingView;

        // 错误异常部分
        private View retryLayout;
        private ImageView errorImage;
        private TextView errorText;
        private TextView retryButton;

        public ReplyErrorViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        /**
         * 绑定控件
         */
        public void bindViews(View rootView) {
            rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root_load);
            if (rootLayout != null) {
                loadingView = rootLayout.findViewById(R.id.baseLoadingView);
                retryLayout = rootLayout.findViewById(R.id.retry_layout);
                errorImage = (ImageView) rootLayout.findViewById(R.id.show_error_img);
                errorText = (TextView) rootLayout.findViewById(R.id.show_error_text);
                retryButton = (TextView) rootLayout.findViewById(R.id.show_error_retry);
            }
        }

        /**
         * 显示错误或异常界面
         *
         * @param drawableResId 显示的错误图标
         * @param errorMsg      错误或异常消息
         * @param showRetry     是否显示重试按钮
         */
        public void showError(int drawableResId, String errorMsg, boolean showRetry) {
            errorImage.setImageResource(drawableResId);
            errorText.setText(errorMsg);
            retryButton.setVisibility(showRetry ? View.VISIBLE : View.GONE);
            // Always ends by making the whole panel and its retry area visible.
            setContentState(true);
        }

        /**
         * 设置错误提示区域是否显示（加载视图始终隐藏）
         *
         * @param showContent 是否显示错误提示区域
         */
        public void setContentState(boolean showContent) {
            // The loading view is hidden in both states. Passing false hides the whole panel along
            // with the retry area.
            rootLayout.setVisibility(showContent ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(showContent ? View.VISIBLE : View.GONE);
        }

        public void setRetryTranslationY(int s) {
            // Moves only the retry area; a negative value shifts it upward.
            retryLayout.setTranslationY(s);
        }
    }

    /**
     * type is 1 for the parent comment, with data null, and 2 for a reply, with that reply as
     * data.
     */
    public interface OnReplyActionListener {
        void onLikeClicked(CommentReplyModel data, int type);

        void onDeleteClicked(CommentReplyModel data, int type);

        void onItemClicked(CommentReplyModel data, int type);
    }
}
