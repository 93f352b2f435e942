/*
 * Shows a list of community modules, one row per ModuleModel, each with its logo, name, post count
 * and a follow button. FollowModuleAdapter gives SectionAdapter the row count and binding, and
 * FollowModuleHolder fills a row from its model. Taps on the follow button go to an
 * OnFollowClickListener set from outside, and taps on the row open ModuleDetailActivity for that
 * module. The list passed in is kept by reference, so changes the caller makes to it show up on
 * the next bind.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

public class FollowModuleAdapter extends SectionAdapter {

    private Context context;
    private OnFollowClickListener followListener;
    private List<ModuleModel> modules;
    /**
     * One shared request from ImageLoader, reused for every row's logo load.
     */
    private RequestBuilder<Drawable> imageLoader;

    public FollowModuleAdapter(Context context, CustomRecycler recyclerView, List<ModuleModel> modules) {
        super(recyclerView);
        this.context = context;
        this.modules = modules;
        imageLoader = ImageLoader.getDefaultRequest(context);
    }

    /**
     * Each row captures the listener when it is bound. Rows bound before this call keep the
     * earlier listener, possibly null, until they are bound again.
     */
    public void setFollowListener(OnFollowClickListener listener) {
        this.followListener = listener;
    }

    @Override
    public int getRowCount(int section) {
        // A null list counts as zero rows, so bindViewHolder is never asked to index into it.
        return modules == null ? 0 : modules.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {

        return new FollowModuleHolder(LayoutInflater.from(context).inflate(R.layout.item_my_follow_module, parent, false), context);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        FollowModuleHolder moduleHolder = (FollowModuleHolder) holder;

        // item.row is used directly as the index into modules.
        moduleHolder.bind(modules.get(item.row), imageLoader, followListener);

        // These three lines replace the follow-state styling that bind chose. Every row in this
        // adapter ends up with the unfollow text, background and colour, whatever isFollowModule
        // holds.
        moduleHolder.followButton.setText("取消关注");
        moduleHolder.followButton.setBackgroundResource(R.drawable.selector_zan_list_button);
        moduleHolder.followButton.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
    }


    public static class FollowModuleHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_section_icon)
        private ImageView icon;
        @ViewInject(R.id.tv_section_name)
        private TextView nameView;
        @ViewInject(R.id.tv_post_count)
        private TextView postCountView;
        @ViewInject(R.id.tv_follow)
        private TextView followButton;

        @ViewInject(R.id.line)
        public View lineView;

        private Context context;

        public FollowModuleHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            // Fills the @ViewInject fields from itemView. bind relies on them being set.
            ViewInjector.inject(this, itemView);
        }

        public void bind(final ModuleModel model, RequestBuilder<Drawable> imageLoader,
                         final OnFollowClickListener listener) {
            imageLoader.load(model.moduleLogo).into(icon);
            nameView.setText(model.moduleName);
            // The count sits inside a font tag, so only the number is coloured.
            postCountView.setText(Html.fromHtml("帖子 <font color='#ffc654'>"+model.postNums+"</font>"));

            // isFollowModule picks the label, text colour and background together. Followed
            // modules get the unfollow label on the selector background; the rest get the follow
            // label in white on the solid background.
            followButton.setText(model.isFollowModule?"取消关注":"关注");
            followButton.setTextColor(context.getResources().getColor(model.isFollowModule?jiguang.chat.R.color.colorPrimary:jiguang.chat.R.color.white));
            followButton.setBackgroundResource(model.isFollowModule?R.drawable.selector_zan_list_button:R.drawable.bt_detail_down_solid_bg);

            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, tapping follow does nothing.
                    if (listener != null) {
                        listener.onFollow(model);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item view's own context starts the detail screen, with moduleId and
                    // moduleName as extras.
                    Intent intent = new Intent(itemView.getContext(), ModuleDetailActivity.class);
                    intent.putExtra("moduleId", model.moduleId);
                    intent.putExtra("moduleName", model.moduleName);
                    itemView.getContext().startActivity(intent);
                }
            });
        }
    }

    public interface OnFollowClickListener {
        void onFollow(ModuleModel module);
    }

}
