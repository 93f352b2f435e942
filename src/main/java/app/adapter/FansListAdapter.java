/*
 * Binds rows of users from a ZanListModel list, each showing avatar, name, introduction, a
 * certification icon and a follow button. bindViewHolder wires two click listeners and then calls
 * FansViewHolder.bind, which styles the follow button from listType, the viewer in currentUser and
 * the row's attention state. Tapping a row opens that user's PersonalCenterActivity; tapping the
 * follow area either sends a CallbackManager event tagged with callbackTag or, when currentUser is
 * null, offers the login screen. currentUser is shared by bind and the click listeners and can be
 * replaced through setCurrentUser.
 */
package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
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

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.game.model.ZanListModel;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class FansListAdapter extends SectionAdapter {

    private Context context;
    private List<ZanListModel> zanList;
    private app.imageload.RequestBuilder<Drawable> imageLoader;
    private UserInfo currentUser;

    /**
     * Tag supplied by the constructor's caller and passed with every CallbackManager.invoke call
     * made from the follow area.
     */
    private Object callbackTag;

    /**
     * Compared only against "0", in bind and in the follow click handler; a null value would throw
     * on the first bind.
     */
    private String listType;

    public FansListAdapter(Context context, List<ZanListModel> zanList, CustomRecycler recyclerView, UserInfo currentUser, String listType, Object callbackTag) {
        super(recyclerView);
        this.context = context;
        this.zanList = zanList;
        this.listType = listType;
        imageLoader = ImageLoader.getUserHeadRequest(this.context);
        this.currentUser = currentUser;
        this.callbackTag = callbackTag;
    }

    @Override
    public int getRowCount(int position) {
        // The position argument is ignored, so every section reports the whole list's size; a null
        // list gives zero rows.
        return zanList == null ? 0 : zanList.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored; every row inflates the same layout, which FollowListAdapter also
        // uses.
        return new FansViewHolder(View.inflate(context, R.layout.item_list_fans_follow, null));
    }

    /**
     * Rows already on screen keep their button style until rebound, but their click listeners read
     * this field at click time, so a new value takes effect on the next tap.
     */
    public void setCurrentUser(UserInfo currentUser) {
        this.currentUser = currentUser;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, final SectionItem item) {
        // item.row indexes zanList directly. The listeners below capture zan and item and are
        // replaced on every bind, so a recycled holder never acts on an earlier row.
        final ZanListModel zan = zanList.get(item.row);
        final FansViewHolder h = (FansViewHolder) holder;
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalCenterActivity.class);
                intent.putExtra("uid", zan.getUserId());
                context.startActivity(intent);
            }
        });
        h.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentUser is read when the tap happens, not at bind time. When it is set, the
                // button text picks the action: empty text sends MyFansUser at once, any other
                // text asks for confirmation before cancelFansUser. Both events carry the row's
                // user id and the index indexOfItem gives at tap time. listType "0" and other
                // values take identical steps here.
                if (currentUser != null) {
                    if (listType.equals("0")) {
                        if (h.followButton.getText().equals("")) {
                            CallbackManager.getInstance().invoke("MyFansUser", callbackTag, true, new Object[]{zan.getUserId(), indexOfItem(item)});
                        } else {
                            DialogUtils.createConfirmDialog (context, "", "", "", "", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only a which of 0 sends the cancel event; any other choice
                                    // does nothing.
                                    if (which == 0) {
                                        CallbackManager.getInstance().invoke("cancelFansUser", callbackTag, true, new Object[]{zan.getUserId(), indexOfItem(item)});
                                    }
                                }
                            }).show();
                        }
                    } else {
                        if (h.followButton.getText().equals("")) {
                            CallbackManager.getInstance().invoke("MyFansUser", callbackTag, true, new Object[]{zan.getUserId(), indexOfItem(item)});
                        } else {
                            DialogUtils.createConfirmDialog(context, "", "", "", "", true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        CallbackManager.getInstance().invoke("cancelFansUser", callbackTag, true, new Object[]{zan.getUserId(), indexOfItem(item)});
                                    }
                                }
                            }).show();
                        }
                    }
                } else {
                    // No viewer: a confirmation dialog offers the login screen, again acting only
                    // when which is 0.
                    DialogUtils.createConfirmDialog(context, "", "", "", "", true, new DialogInterface.OnClickListener() {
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
        // Styling runs after the listeners are set and receives the adapter's current viewer, so
        // look and click behaviour start from the same currentUser.
        h.bind(h, zan, currentUser, listType);
    }

    /**
     * Finds its views by id once, so each bind only updates their content.
     */
    public class FansViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView avatar;
        private TextView nameView, introView, followButton;
        private ImageView officialIcon, mutualIcon;
        private LinearLayout followLayout;

        public FansViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_head_icon);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            introView = (TextView) itemView.findViewById(R.id.user_introduce);
            followButton = (TextView) itemView.findViewById(R.id.follow);
            officialIcon = (ImageView) itemView.findViewById(R.id.official);
            mutualIcon = (ImageView) itemView.findViewById(R.id.mutual);
            followLayout = (LinearLayout) itemView.findViewById(R.id.ll_follow);
        }

        public void bind(FansViewHolder holder, ZanListModel model, UserInfo currentUser, String listType) {
            // Tagging the row view with its model lets the entry be recovered from the view alone.
            holder.itemView.setTag(model);
            imageLoader.load(model.getUserIcon()).into(avatar);
            // The certification icon shows when certification equals "0" and hides otherwise; a
            // null certification would throw here.
            officialIcon.setVisibility(model.getCertification().equals("0") ? View.VISIBLE : View.GONE);
            nameView.setText(model.getNickname());
            // TextUtils.isEmpty covers both null and empty introductions, which get the fixed
            // placeholder text instead.
            introView.setText(TextUtils.isEmpty(model.getIntroduction()) ? "这个人很懒，什么也没留下" : model.getIntroduction());

            // the attention state decides how the follow button looks
            if (listType.equals("0")) {
                // Under listType "0", attention state "0" gets white text on the follow selector,
                // while "1", "2" and any other value share the gray style. mutualIcon is hidden in
                // every branch of bind. A null state throws, as a switch on a String does.
                switch (model.getAttentionState()) {
                    case "0":
                        mutualIcon.setVisibility(View.GONE);
                        followButton.setText("");
                        followButton.setTextColor(Color.WHITE);
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
                        break;
                    case "1":
                        mutualIcon.setVisibility(View.GONE);
                        followButton.setText("");
                        followButton.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                        break;
                    case "2":
                        mutualIcon.setVisibility(View.GONE);
                        followButton.setText("");
                        followButton.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                        break;
                    default:
                        mutualIcon.setVisibility(View.GONE);
                        followButton.setText("");
                        followButton.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                        followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                        break;
                }
            } else if (currentUser != null) {
                // The viewer's own row hides the follow button; every other row sets it visible
                // again, which matters when a recycled holder last showed the viewer's own row.
                if (model.getUserId().equals(currentUser.getUid())) {
                    followButton.setVisibility(View.GONE);
                } else {
                    followButton.setVisibility(View.VISIBLE);
                    // Here an unknown state falls to the white follow style, like "0", whereas
                    // under listType "0" it gets the gray style; "1" and "2" stay gray in both.
                    switch (model.getAttentionState()) {
                        case "0":
                            mutualIcon.setVisibility(View.GONE);
                            followButton.setText("");
                            followButton.setTextColor(Color.WHITE);
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
                            break;
                        case "1":
                            mutualIcon.setVisibility(View.GONE);
                            followButton.setText("");
                            followButton.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                            break;
                        case "2":
                            mutualIcon.setVisibility(View.GONE);
                            followButton.setText("");
                            followButton.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_button));
                            break;
                        default:
                            mutualIcon.setVisibility(View.GONE);
                            followButton.setText("");
                            followButton.setTextColor(Color.WHITE);
                            followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
                            break;
                    }
                }
            } else {
                // Without a viewer every row shows the white follow style regardless of attention
                // state.
                mutualIcon.setVisibility(View.GONE);
                followButton.setVisibility(View.VISIBLE);
                followButton.setText("");
                followButton.setTextColor(Color.WHITE);
                followButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_zan_list_follow_button));
            }
        }
    }
}
