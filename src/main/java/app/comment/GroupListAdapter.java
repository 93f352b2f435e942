/*
 * Lists chat groups by name and, on tap, asks GroupManager to join the tapped group from the
 * hosting activity. Theme colors are applied once, when a holder is created, so setTheme only
 * affects holders created afterwards. Existing holders keep their look even when setGroups rebinds
 * them. Without a theme, a bundled background and a tint in the primary color are used instead.
 */
package app.comment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.GroupManager;
import app.graphics.DrawableTintUtils;
import app.util.DensityUtils;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.SyGroupInfo;
import com.drararia.sy233.home.game.model.ThemeConfig;

import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.GroupViewHolder>
{
    private Context context;
    List<SyGroupInfo> groups;
    private ThemeConfig themeConfig;

    public GroupListAdapter(Context context, List<SyGroupInfo> groups)
    {
        this.context = context;
        this.groups = groups;
    }

    public void setTheme(ThemeConfig themeConfig)
    {
        this.themeConfig = themeConfig;
    }

    /**
     * Replaces the list reference and rebinds every row; a null list shows no rows.
     */
    public void setGroups(List<SyGroupInfo> groups)
    {
        this.groups = groups;
        notifyDataSetChanged();
    }


    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        GroupViewHolder holder = new GroupViewHolder(View.inflate(context, R.layout.item_game_qq_group_list, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position)
    {
        // The listener below captures info, so each row joins the group it was bound with.
        SyGroupInfo info = groups.get(position);
        holder.groupName.setText(info.name);

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The context is cast to BaseActivity, so the adapter must be built with such an
                // activity or the click throws ClassCastException.
                GroupManager.getInstance(context).joinGroupChat((BaseActivity) context, info);

            }
        });

    }

    @Override
    public int getItemCount()
    {
        return groups == null ? 0 : groups.size();
    }


    /**
     * Inner rather than static, so its constructor can read the adapter's themeConfig and context.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder
    {
        @ViewInject(R.id.iv_qq_group)
        public ImageView groupIcon;
        @ViewInject(R.id.tv_qq_name)
        public TextView groupName;
        @ViewInject(R.id.tv_go_qq)
        public TextView joinText;
        @ViewInject(R.id.iv_right_arrow)
        public ImageView arrowIcon;

        public GroupViewHolder(View itemView)
        {
            super(itemView);
            ViewInjector.inject(this, itemView);
            if (themeConfig != null) {
                groupName.setTextColor(themeConfig.mainTextColor);
                joinText.setTextColor(themeConfig.tabSelectColor);
                DrawableTintUtils.setTint(arrowIcon.getDrawable(), themeConfig.tabSelectColor);
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(DensityUtils.dpToPx(itemView.getContext(), 15));
                // Fills a rounded 15 dp shape with the theme's button background color and sets it
                // behind the group icon.
                drawable.setColor(themeConfig.otherBtBgColor);
                groupIcon.setBackgroundDrawable(drawable);
            } else {
                groupIcon.setBackground(context.getResources().getDrawable(R.drawable.qq_group_bg));
                DrawableTintUtils.setTint(arrowIcon.getDrawable(), context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
            }
        }
    }


}
