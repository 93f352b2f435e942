/*
 * Shows a row of users, each with a round avatar, a certification badge and a name, and opens that
 * user's personal center on tap. createUserItemView builds item views in code and gives them the
 * ids that the holder's ViewInject fields name, so ViewInjector can find them. The bound User
 * rides on the item's tag, and the holder's click handler reads it back to put its userId in the
 * Intent as "uid". The theme text color is read only while a view is built, so setTheme affects
 * views created afterwards.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;
import app.util.DensityUtils;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameInfo.User;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.userhomepage.PersonalCenterActivity;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.UserViewHolder>
{
    private Context context;
    /**
     * Built once from the user-head request and reused for every avatar.
     */
    private RequestBuilder<Drawable> imageRequester;
    List<User> users;
    private ThemeConfig themeConfig;

    public UserListAdapter(Context context, List<User> users)
    {
        this.context = context;
        this.users = users;
        this.imageRequester = ImageLoader.getUserHeadRequest(context);
    }

    /**
     * Replaces the list reference and rebinds every row; a null list shows no rows.
     */
    public void setUsers(List<User> users)
    {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Nothing is rebuilt here, so views already created keep their name color.
     */
    public void setTheme(ThemeConfig themeConfig)
    {
        this.themeConfig = themeConfig;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new UserViewHolder(createUserItemView());
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position)
    {
        User user = users.get(position);
        // Loads the icon URL, with a fixed query appended, into the avatar, which starts with the
        // default head image set when the view was built.
        imageRequester.load(user.userIcon + "?imageView2/2/w/160/h/160").into(holder.avatarView);
        // The badge is shown only for certified users and removed from the layout otherwise.
        holder.certifiedView.setVisibility(user.certification ? View.VISIBLE : View.GONE);
        holder.nameView.setText(user.nickname);
        // The tag is refreshed on every bind, so a recycled view opens the user it now displays.
        holder.itemView.setTag(user);
    }

    @Override
    public int getItemCount()
    {
        return users == null ? 0 : users.size();
    }


    private View createUserItemView()
    {
        //头像(名称)
        LinearLayout llContainer = new LinearLayout(context);
        llContainer.setOrientation(LinearLayout.VERTICAL);
        RecyclerView.LayoutParams rlp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 15 dp right margin separates neighbouring items, and both dimensions wrap their
        // content.
        rlp.setMargins(0, 0, DensityUtils.dpToPx(context, 15), 0);
        llContainer.setLayoutParams(rlp);
        llContainer.setBackgroundResource(R.drawable.hor_nomaskripple);
        llContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        //头像
        FrameLayout flAvatar = new FrameLayout(context);
        LinearLayout.LayoutParams llpc = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
        flAvatar.setLayoutParams(llpc);
        CircleImageView head = new CircleImageView(context);
        // These ids must match the ViewInject annotations in UserViewHolder, or injection will not
        // find the views.
        head.setId(jiguang.chat.R.id.iv_avatar);
        head.setImageResource(R.mipmap.user_head_default);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 50), DensityUtils.dpToPx(context, 50));
        head.setLayoutParams(flp);
        //认证
        ImageView im = new ImageView(context);
        im.setId(R.id.certification);
        im.setImageResource(R.mipmap.vip);
        FrameLayout.LayoutParams imp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(context, 15), DensityUtils.dpToPx(context, 15));
        // Both views are children of the same FrameLayout, so the 15 dp badge sits over the bottom
        // right corner of the 50 dp avatar.
        imp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        im.setLayoutParams(imp);

        flAvatar.addView(head);
        flAvatar.addView(im);

        llContainer.addView(flAvatar);
        //名称
        TextView tv = new TextView(context);
        tv.setId(cn.sy233.pay.R.id.tv_name);
        tv.setTextSize(14);
        if (themeConfig != null)
            tv.setTextColor(themeConfig.mainTextColor);
        else
            tv.setTextColor(context.getResources().getColor(R.color.blacktextcolor));
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setGravity(Gravity.CENTER);
        // The name is limited to 60 dp wide on one line, so long nicknames end in an ellipsis.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 60), ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.setMargins(0, DensityUtils.dpToPx(context, 10), 0, 0);
        tv.setLayoutParams(llp);
        tv.setText("");
        llContainer.addView(tv);

        return llContainer;
    }

    class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        @ViewInject(R.id.certification)
        public ImageView certifiedView;

        @ViewInject(jiguang.chat.R.id.iv_avatar)
        public ImageView avatarView;

        @ViewInject(cn.sy233.pay.R.id.tv_name)
        public TextView nameView;

        public UserViewHolder(View itemView)
        {
            super(itemView);
            ViewInjector.inject(this, itemView);
            // The listener is set once per holder and reads the tag at click time instead of
            // holding a User.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            // Reads back the User that onBindViewHolder stored on this item view.
            User user = (User) v.getTag();
            Intent intent = new Intent(context, PersonalCenterActivity.class);
            intent.putExtra("uid", user.userId);
            context.startActivity(intent);
        }
    }


}
