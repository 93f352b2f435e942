/*
 * Lists comments (MyCommentModel) in a RecyclerView through SectionAdapter, with rows that map
 * one-to-one onto the comments list. createItemViewHolder inflates a row. bindViewHolder then
 * fetches the row's comment, wires two click targets and hands the comment to
 * CommentViewHolder.bindComment to fill the views. Tapping the row opens the comment's detail
 * screen by id. Tapping the header opens the game's detail screen, which gets its game through
 * PublicCache.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.ExpandableTextView;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.model.MyCommentModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

public class CommentAdapter extends SectionAdapter {
    /**
     * Used for inflating rows, loading images, reading colours and starting activities from the
     * click handlers.
     */
    private Context context;
    /**
     * Stored as passed in, not copied, so rows read the caller's current list; a null list yields
     * zero rows instead of failing.
     */
    private List<MyCommentModel> comments;
    /**
     * Built once per adapter from ImageLoader and reused on every bind; bindComment loads each
     * row's icon through iconLoader.
     */
    private RequestBuilder<Drawable> avatarLoader, iconLoader;

    public CommentAdapter(Context context, List<MyCommentModel> comments, CustomRecycler customRecycler) {
        super(customRecycler);
        this.context = context;
        avatarLoader = ImageLoader.getColorPlaceholderRequest(this.context);
        iconLoader = ImageLoader.getDefaultRequest(this.context);
        this.comments = comments;
    }

    @Override
    public int getRowCount(int section) {
        // The section index is ignored, so any section reports the full list size; with one
        // section, row n binds comments[n].
        return comments == null ? 0 : comments.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // item.row is used directly as the list index, so it must lie within the size getRowCount
        // reported for this same list.
        final MyCommentModel comment = comments.get(item.row);
        CommentViewHolder viewHolder = (CommentViewHolder) holder;
        // Listeners are replaced on every bind and capture the final comment, so a recycled holder
        // always opens the row it now shows.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommentDetailActivity.class);
                // The detail screen receives only the comment id, under the "commentId" extra.
                intent.putExtra("commentId", comment.getCommentId());
                context.startActivity(intent);
            }
        });

        viewHolder.headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The game reaches the detail screen through the shared PublicCache key
                // "DetailGameInfo" rather than an Intent extra; only gameId is filled, and the
                // cache entry is written before startActivity.
                GameInfo gameInfo = new GameInfo();
                gameInfo.gameId = comment.getGameId();
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                Intent intent1 = new Intent(context, GameDetailActivityNew.class);
                context.startActivity(intent1);
            }
        });
        viewHolder.bindComment(viewHolder, comment);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        return new CommentViewHolder(View.inflate(context, R.layout.item_persion_comment, null));
    }

    /**
     * Non-static inner class so bindComment can reach the adapter's context and iconLoader.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatar, goodIcon, likeBadge;
        private RelativeLayout headLayout, itemLayout;
        private TextView gameName, commentTime, praiseText, commentText;
        private MyRatingBar ratingBar;
        private ExpandableTextView content;

        public CommentViewHolder(View itemView) {
            // Views are looked up once here and cached in fields, so binding does no findViewById
            // work.
            super(itemView);
            headLayout = itemView.findViewById(R.id.rl_head);
            itemLayout = itemView.findViewById(R.id.rl_item);
            avatar = itemView.findViewById(R.id.image);
            goodIcon = itemView.findViewById(R.id.iv_good_persion);
            ratingBar = itemView.findViewById(R.id.my_rating_bar);
            gameName = itemView.findViewById(R.id.tv_game_name);
            commentTime = itemView.findViewById(R.id.commnent_time);
            commentText = itemView.findViewById(R.id.tv_txt_comment);
            praiseText = itemView.findViewById(R.id.praise_zan_persion);
            content = itemView.findViewById(R.id.comment_content);
            likeBadge = itemView.findViewById(R.id.iv_like_ccomment_persion);
        }

        public void bindComment(CommentViewHolder holder, MyCommentModel comment) {
            // The comment is kept as the item view's tag so the row's model can be read back from
            // its view.
            holder.itemView.setTag(comment);
            iconLoader.load(comment.getIconPath()).into(avatar);
            // Runs before setText on every bind because the holder may still carry the previous
            // comment's view state.
            content.reset();
            content.setText(comment.getContent());
            gameName.setText(comment.getGameName());
            // getStarNum must hold a numeric string; Float.parseFloat throws NumberFormatException
            // on other text and NullPointerException on null.
            ratingBar.setStarRating(Float.parseFloat(comment.getStarNum()));
            commentTime.setText(DateUtils.formatSmartTime(comment.getPublishTime()));
            // Every path sets likeBadge's visibility, so a recycled holder never keeps the
            // previous row's badge. When getIsGreate is "0", levels 1 to 5 pick grade_100 to
            // grade_500, e.g. level 3 shows grade_300. Any other level, such as 0 or 6, and any
            // other flag hide the badge.
            if (comment.getIsGreate().equals("0")) {
                likeBadge.setVisibility(View.VISIBLE);
                switch (comment.getGreateCommLevel()) {
                    case 1:
                        likeBadge.setImageResource(R.mipmap.grade_100);
                        break;
                    case 2:
                        likeBadge.setImageResource(R.mipmap.grade_200);
                        break;
                    case 3:
                        likeBadge.setImageResource(R.mipmap.grade_300);
                        break;
                    case 4:
                        likeBadge.setImageResource(R.mipmap.grade_400);
                        break;
                    case 5:
                        likeBadge.setImageResource(R.mipmap.grade_500);
                        break;
                    default:
                        likeBadge.setVisibility(View.GONE);
                        break;
                }
            } else {
                likeBadge.setVisibility(View.GONE);
            }
            // Both branches set the icon and the text colour together, so the like state never
            // mixes with a recycled row's.
            if (comment.isLiked()) {
                goodIcon.setImageResource(R.mipmap.like_small_l);
                praiseText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                goodIcon.setImageResource(R.mipmap.like_small_d);
                praiseText.setTextColor(context.getResources().getColor(R.color.graytextcolor));
            }
            // Zero likes shows the fixed label "赞" in place of a number; any other total is
            // shortened by NumberFormatter.formatCompactCountPlus.
            if (comment.getTotalLike() == 0) {
                praiseText.setText("赞");
            } else {
                praiseText.setText(NumberFormatter.formatCompactCountPlus(comment.getTotalLike()));
            }
            commentText.setText(comment.getTotalReplys());
        }
    }

}
