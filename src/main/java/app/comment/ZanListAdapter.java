/*
 * Shows a list of users from ZanListModel entries. Any section reports the full list as its rows,
 * and binding reads only the row index. Each bind reattaches two listeners. A tap on the row opens
 * PersonalCenterActivity with the user's id as the "uid" extra. A tap on the follow area sends
 * "followZan" or "cancelFollowZan" through CallbackManager, with the user id and the item's flat
 * index. The holder then fills the avatar, official badge, name and introduction, and styles the
 * follow button from the attention state and from whether the row belongs to currentUser.
 * currentUser is shared state that setCurrentUser replaces, and it affects only rows bound after
 * the change.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.custom_library.view.recyclerview.SectionAdapter.SectionItem;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.ZanListModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class ZanListAdapter extends SectionAdapter {
    private Context context;
    /**
     * Kept as the caller's list object; a null list gives zero rows.
     */
    private List<ZanListModel> zanList;
    private RequestBuilder<Drawable> imageLoader;
    /**
     * May be null, which makes every row use the plain follow styling.
     */
    private UserInfo currentUser;

    public ZanListAdapter(Context context, List<ZanListModel> zans, CustomRecycler recyclerView, UserInfo userInfo) {
        super(recyclerView);
        this.context = context;
        this.zanList = zans;
        this.imageLoader = ImageLoader.getUserHeadRequest(this.context);
        currentUser=userInfo;
    }

    /**
     * Does not notify the adapter, so rows already on screen keep their old button state until
     * they are bound again.
     */
    public void setCurrentUser(UserInfo currentUser){
        this.currentUser=currentUser;
    }
    @Override
    public int getRowCount(int section) {
        // Every section reports the same count, because the whole list is used whatever the
        // section index.
        return zanList == null ? 0 : zanList.size();
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final SectionItem item) {
        // Only the row is used; the section index is ignored when looking up the model.
        final ZanListModel info = zanList.get(item.row);
        ZanViewHolder zanHolder = (ZanViewHolder) holder;
        // Listeners are set on every bind so that they capture the model and item of the row now
        // shown, not those of the view's earlier use.
        zanHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("uid", info.getUserId());
                context.startActivity(intent);
            }
        });
        zanHolder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "0" sends a follow event; "1", "2", null or any other
                // value sends a cancel. The event carries the flag true, the user id and the
                // item's flat adapter index from indexOfItem.
                if ("0".equals(info.getAttentionState())) {
                    CallbackManager.getInstance().dispatch(
                            "followZan",
                            true,
                            info.getUserId(),
                            indexOfItem(item));
                } else {
                    CallbackManager.getInstance().dispatch(
                            "cancelFollowZan",
                            true,
                            info.getUserId(),
                            indexOfItem(item));
                }
            }
        });
        // The holder passes itself as the first argument, and bind works on that holder's itemView
        // plus its own fields.
        zanHolder.bind(zanHolder, info,currentUser);
    }

    /**
     * This is an inner class so that it can use the adapter's context and imageLoader.
     */
    public class ZanViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView userName;
        private TextView introduce;
        private TextView followButton;
        private ImageView officialBadge;
        private ImageView mutualBadge;
        private LinearLayout followLayout;

        public ZanViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_head_icon);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            introduce = (TextView) itemView.findViewById(R.id.user_introduce);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            officialBadge = (ImageView) itemView.findViewById(R.id.official);
            mutualBadge = (ImageView) itemView.findViewById(R.id.mutual);
            followLayout = (LinearLayout) itemView.findViewById(R.id.ll_follow);
        }

        public void bind(final ZanViewHolder holder, ZanListModel model, UserInfo currentUser) {
            // The model is kept as the row's tag.
            holder.itemView.setTag(model);
            // A fixed query suffix requesting a 160 by 160 image is added to the icon URL.
            imageLoader.load(model.getUserIcon() + "?imageView2/2/w/160/h/160").into(avatar);
            // A certification value of "0" shows the official badge; any other value, including
            // null, hides it.
            if ("0".equals(model.getCertification())) {
                officialBadge.setVisibility(View.VISIBLE);
            } else {
                officialBadge.setVisibility(View.GONE);
            }
            userName.setText(model.getNickname());
            // A null or empty introduction is replaced by a fixed placeholder sentence.
            introduce.setText(TextUtils.isEmpty(model.getIntroduction()) ? "这个人很懒，什么也没留下" : model.getIntroduction());
            if (currentUser != null) {
                // The viewer's own row hides the follow text. A null user id here throws.
                if (model.getUserId().equals(currentUser.getUid())) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    // A null attention state makes the string switch throw a NullPointerException.
                    // The mutual badge is hidden in every branch, "2" included.
                    switch (model.getAttentionState()) {
                        //State:0-未关注、1-已关注、2-互相关注
                        case "0":
                            mutualBadge.setVisibility(View.GONE);
                            followButton.setText("关注");
                            followButton.setTextColor(Color.WHITE);
                            followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
                            break;
                        case "1":
                            mutualBadge.setVisibility(View.GONE);
                            followButton.setText("已关注");
                            followButton.setTextColor(Color.parseColor("#20c2cc"));
                            followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                            break;
                        case "2":
                            mutualBadge.setVisibility(View.GONE);
                            followButton.setText("互相关注");
                            followButton.setTextColor(Color.parseColor("#20c2cc"));
                            followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                            break;
                        default:
                            mutualBadge.setVisibility(View.GONE);
                            followButton.setText("关注");
                            followButton.setTextColor(Color.WHITE);
                            followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
                            break;
                    }
                }
            } else {
                // Without a current user, only the text, color and background are set, and the
                // visibility of the button and badges stays as the reused view had it.
                followButton.setText("关注");
                followButton.setTextColor(Color.WHITE);
                followLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout's own layout params from the XML are not
        // applied.
        return new ZanViewHolder(View.inflate(context, R.layout.item_zan_list, null));
    }
}
