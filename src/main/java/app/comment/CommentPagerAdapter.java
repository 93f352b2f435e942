/*
 * Builds one page per game comment for a looping RollPagerView. getView inflates a fresh item
 * layout and hands it to a CommentHolder. The holder fills the views from the comment and stores
 * that comment as the tag of the three clickable areas. Its single click handler reads the tag
 * back to choose which screen to open. The two image requests are made once in the constructor and
 * shared by every page.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.home.game.CommentDetailActivity;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameCommentModel;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import app.imageload.RequestBuilder;

import java.util.List;

/**
 * 首页热门游戏评论：每页一条评论，点击游戏进入游戏详情，点击作者进入其主页，点击内容进入评论详情
 */
public class CommentPagerAdapter extends LoopPagerAdapter {
    private Context context;
    /**
     * Held by reference, not copied: getRealCount and getView read the list's current size and
     * items, and a null list counts as zero pages.
     */
    private List<GameCommentModel> comments;
    private RequestBuilder<Drawable> imageLoader;
    private RequestBuilder<Drawable> avatarLoader;

    public CommentPagerAdapter(Context context, RollPagerView viewPager, List<GameCommentModel> comments) {
        super(viewPager);
        this.context = context;
        this.comments = comments;
        // Game icons and avatars use separate requests, built once here and reused for every page
        // bound later.
        imageLoader = ImageLoader.getDefaultRequest(context);
        avatarLoader = ImageLoader.getUserHeadRequest(context);
    }

    @Override
    public View getView(ViewGroup container, int position) {
        // Each call inflates a new view with no parent and no reuse; position must be below
        // getRealCount, since it indexes comments directly.
        View itemView = View.inflate(context, R.layout.item_game_comment, null);
        new CommentHolder(itemView).bind(comments.get(position));
        return itemView;
    }

    @Override
    public int getRealCount() {
        return comments == null ? 0 : comments.size();
    }

    class CommentHolder implements View.OnClickListener {
        @ViewInject(R.id.ll_game_layout)
        View gameLayout;
        @ViewInject(R.id.iv_game_icon)
        ImageView gameIconView;
        @ViewInject(R.id.tv_game_name)
        TextView gameNameText;
        @ViewInject(R.id.tv_discount)
        TextView discountText;
        @ViewInject(R.id.rb_star)
        MyRatingBar ratingBar;
        @ViewInject(R.id.tv_add_vm)
        TextView addVmText;
        @ViewInject(R.id.tv_comment_content)
        TextView commentContentText;
        @ViewInject(R.id.ll_user_layout)
        View userLayout;
        @ViewInject(R.id.iv_avatar)
        ImageView avatarView;
        @ViewInject(R.id.tv_nickname)
        TextView nicknameText;
        @ViewInject(R.id.tv_publish_time)
        TextView publishTimeText;

        /**
         * Injection must run first: the three setOnClickListener calls below use fields that
         * ViewInjector fills from the annotations above, and all three share this holder as their
         * listener.
         */
        CommentHolder(View itemView) {
            ViewInjector.inject(this, itemView);
            gameLayout.setOnClickListener(this);
            userLayout.setOnClickListener(this);
            commentContentText.setOnClickListener(this);
        }

        void bind(GameCommentModel comment) {
            // The comment travels in each tag so onClick can read it back from whichever view was
            // tapped.
            gameLayout.setTag(comment);
            userLayout.setTag(comment);
            commentContentText.setTag(comment);
            imageLoader.load(comment.iconPath + "?imageView2/2/w/160/h/160").into(gameIconView);
            gameNameText.setText(comment.gameName);
            // The discount shows only when strictly between 0 and 100: a value of 0, or of 100 or
            // more, hides it.
            if (comment.gameDiscountValue > 0 && comment.gameDiscountValue < 100) {
                discountText.setText(NumberFormatter.formatDiscount(comment.gameDiscountValue));
                discountText.setVisibility(View.VISIBLE);
            } else {
                discountText.setVisibility(View.GONE);
            }
            ratingBar.setStarRating(comment.starNum);
            // Multiplication binds before string concatenation, so level 2 shows "+200", not
            // "+2100".
            addVmText.setText("+" + comment.greateCommLevel * 100);
            commentContentText.setText(comment.content);
            avatarLoader.load(comment.userIcon + "?imageView2/2/w/160/h/160").into(avatarView);
            nicknameText.setText(comment.nickname);
            publishTimeText.setText(DateUtils.formatSmartTime(comment.publishTime));
        }

        @Override
        public void onClick(View view) {
            GameCommentModel comment = (GameCommentModel) view.getTag();
            // The user layout and the comment text are checked first; any other tapped view, which
            // can only be the game layout, opens the game.
            if (view == userLayout) {
                context.startActivity(new Intent(context, PersonalCenterActivity.class).putExtra("uid", comment.userId));
            } else if (view == commentContentText) {
                context.startActivity(new Intent(context, CommentDetailActivity.class).putExtra("commentId", comment.commentId));
            } else {
                // The game screen gets only the game id, through a GameInfo put under the shared
                // cache key DetailGameInfo instead of an intent extra.
                GameInfo info = new GameInfo();
                info.gameId = comment.gameId;
                PublicCache.getInstance().put("DetailGameInfo", info);
                context.startActivity(new Intent(context, GameDetailActivityNew.class));
            }
        }
    }
}
