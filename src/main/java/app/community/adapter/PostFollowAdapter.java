/*
 * Lists the follow-up comments of a post on a sectioned RecyclerView. The row count is the size of
 * the comments list, and each row shows one comment with its floor number, expandable content, and
 * like and reply counts. The header slot is an empty-state panel that takes up space only when the
 * list is empty. Avatar and nickname taps open the author's profile directly; like, delete and row
 * taps go to an optional OnFollowActionListener along with the comment. Views learn which comment
 * they show from tags set at bind time.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.ExpandableTextView;
import com.drararia.sy233.home.community.model.PostCommentModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.RegexSpaceReplacer;

import java.util.List;

public class PostFollowAdapter extends SectionAdapter {

    private Context context;

    private List<PostCommentModel> comments;

    private app.imageload.RequestBuilder<Drawable> requestBuilder;

    /**
     * Loaded once in the constructor and shared by every row; isLikeComment picks which one is
     * drawn beside the like count.
     */
    private Drawable likedDrawable, unlikedDrawable;

    /**
     * May be null; every call to it is guarded, so those taps do nothing until setListener is
     * called.
     */
    private OnFollowActionListener listener;

    public void setListener(OnFollowActionListener listener) {
        this.listener = listener;
    }

    public PostFollowAdapter(Context context, CustomRecycler recycler, List<PostCommentModel> comments) {
        super(recycler);
        this.context = context;
        this.comments = comments;
        requestBuilder = ImageLoader.getUserHeadRequest(context);
        likedDrawable = context.getResources().getDrawable(R.mipmap.like_small_l);
        unlikedDrawable = context.getResources().getDrawable(R.mipmap.like_small_d);
    }

    @Override
    public int getRowCount(int index) {
        // A null list counts as zero rows, and the header panel then shows its empty state.
        return comments == null ? 0 : comments.size();
    }


    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        return new PostCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_post_detail_follow_content, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final SectionItem sectionItem) {
        PostCommentViewHolder vh = (PostCommentViewHolder) holder;
        // sectionItem.row indexes straight into comments, so the list must not change size without
        // the adapter being notified.
        final PostCommentModel comment = comments.get(sectionItem.row);
        vh.bind(comment);
        // bind reads none of these tags, and the click handler reads them only on a tap, so
        // setting them after bind is fine. The avatar uses the keyed tag R.id.tag_img, matching
        // the key its handler reads.
        vh.avatarView.setTag(R.id.tag_img, comment);
        vh.nicknameView.setTag(comment);
        vh.likeCountView.setTag(comment);
        vh.deleteView.setTag(comment);

        // A new listener is set on each bind, so a recycled row reports the comment it now shows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(comment);
                }
            }
        });
    }

    /*失败*/
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        return new ErrorViewHolder(LayoutInflater.from(context).inflate(R.layout.error_layout, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        // Both branches set the item height, so a header bound while empty shrinks back to 0 once
        // comments exist. When empty, the root is 240 dp tall (720 px at density 3) and the retry
        // area moves up 80 dp.
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder vh = (ErrorViewHolder) holder;
            if (comments == null || comments.size() == 0) {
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
        // The signed-in user comes from the shared cache under the key "UserInfo". If it is
        // absent, the view is hidden, and uid must be non-null because equals is called on it.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        textView.setVisibility(!(userInfo != null && uid.equals(userInfo.getUid())) ? View.GONE : View.VISIBLE);
    }


    public class PostCommentViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.civ_user_head)
        private CircleImageView avatarView;
        @ViewInject(R.id.tv_user_nickname)
        private TextView nicknameView;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorView;
        @ViewInject(R.id.tv_author)
        private TextView authorView;
        @ViewInject(R.id.iv_vip)
        private ImageView vipIcon;
        @ViewInject(R.id.tv_floor_count)
        private TextView floorCountView;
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

        public PostCommentViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
		}

        public void bind(PostCommentModel comment) {
            requestBuilder.load(comment.userIcon).into(avatarView);
            vipIcon.setVisibility(comment.certification ? View.VISIBLE : View.GONE);
            nicknameView.setText(comment.userNickname);
            // Floor 3 shows as "3楼" ("floor 3").
            floorCountView.setText(comment.floor + "楼");
            moderatorView.setVisibility(comment.isOwer ? View.VISIBLE : View.GONE);
            authorView.setVisibility(comment.isAuthor ? View.VISIBLE : View.GONE);
            // The view may come from a recycled row that showed another comment, so reset runs
            // before the new text is set.
            contentView.reset();
            //将连续3个及以上的空白字符替换为换行
            String strReplace = new RegexSpaceReplacer(comment.content).replaceMatches("\\s{3,}", "\r\n");
            contentView.setText(strReplace);
            timeView.setText(DateUtils.formatSmartTime(comment.publishTime));
            setVisibleIfOwner(deleteView, comment.userId);
            // Zero or negative counts show 赞 ("like") in place of a number.
            likeCountView.setText(comment.likeNums <= 0 ? " 赞" : " " + NumberFormatter.formatCompactCountPlus(comment.likeNums));
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(comment.isLikeComment ? likedDrawable : unlikedDrawable, null, null, null);
            replyCountView.setText(" " + NumberFormatter.formatCompactCountPlus(comment.replyNums));
            // The reply preview is hidden on every bind, so a recycled row never shows a previous
            // comment's preview.
            replyContentView.setVisibility(View.GONE);

        }

        @ViewClick(values = {R.id.civ_user_head, R.id.tv_user_nickname, R.id.tv_follow_like_count, jiguang.chat.R.id.tv_delete})
        private void onItemViewClick(View v) {
            Intent intent;
            PostCommentModel comment;
            // Avatar and nickname both open the author's profile, read from the tag set in
            // bindViewHolder. Like and delete pass the tagged comment to the listener.
            switch (v.getId()) {
                case R.id.civ_user_head:
                    comment = (PostCommentModel) v.getTag(R.id.tag_img);
                    intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", comment.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_user_nickname:
                    comment = (PostCommentModel) v.getTag();
                    intent = new Intent(context, PersonalCenterActivity.class);
                    intent.putExtra("uid", comment.userId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_follow_like_count:
                    comment = (PostCommentModel) v.getTag();
                    if (listener != null) {
                        listener.onLikeClicked(comment);
                    }
                    break;
                case jiguang.chat.R.id.tv_delete:
                    comment = (PostCommentModel) v.getTag();
                    if (listener != null) {
                        listener.onDeleteClicked(comment);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Looks up its views by id in the error layout. If rl_root_load is absent, every field stays
     * null.
     */
    public class ErrorViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        private View loadingView;

        // 错误异常部分
        private View retryLayout;
        private ImageView errorImage;
        private TextView errorText;
        private TextView retryButton;

        public ErrorViewHolder(View itemView) {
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
            retryLayout.setTranslationY(s);
        }

    }

    /**
     * Each callback receives the comment the tapped row was last bound to.
     */
    public interface OnFollowActionListener {
        void onItemClicked(PostCommentModel comment);

        void onLikeClicked(PostCommentModel data);

        void onDeleteClicked(PostCommentModel data);

    }
}
