/*
 * Builds a sectioned list of modules and posts for a CustomRecycler. rebuildSections wraps each
 * non-empty list in a PagedList tagged MODULE_TYPE or POST_TYPE, and the section callbacks read
 * counts, spans and titles from those PagedLists. createItemViewHolder switches on the same two
 * values to pick a module holder or a PostHolder. Each section's title block is a footer view
 * built in code, and tapping a post opens a video or a plain detail screen.
 */
package app.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.community.adapter.FollowModuleAdapter;
import app.imageload.RequestBuilder;
import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SectionPostAdapter extends SectionAdapter {

    protected RequestBuilder<Drawable> likeLoader;
    protected RequestBuilder<Drawable> commentLoader;
    protected RequestBuilder<Drawable> shareLoader;
    private FollowModuleAdapter.OnFollowClickListener moduleListener;
    private Context context;
    private RequestBuilder<Drawable> avatarLoader;
    private LayoutInflater inflater;
    private List<ModuleModel> modules;
    /**
     * Held by reference; changes to it reach the section list only after rebuildSections runs.
     */
    protected List<PostModel> posts;
    /**
     * Given to each PagedList as its type and matched in createItemViewHolder, so the two values
     * must stay distinct.
     */
    private final int MODULE_TYPE = 8801;
    private final int POST_TYPE = 8802;
    private final String KEY_TITLE = "titleKey";
    /**
     * Loaded once in the constructor and shared by every PostHolder to mark a post as liked or not
     * liked.
     */
    private final Drawable likeLightDrawable;
    private final Drawable likeDarkDrawable;

    public void setModuleListener(FollowModuleAdapter.OnFollowClickListener moduleListener) {
        this.moduleListener = moduleListener;
    }

    /**
     * Filled only by rebuildSections, and never holds more than two entries, modules before posts.
     */
    private List<PagedList> sections;

    public SectionPostAdapter(CustomRecycler recycler, Context context, List<ModuleModel> modules, List<PostModel> posts) {
        super(recycler);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.modules = modules;
        this.posts = posts;
        sections = new ArrayList<>();
         avatarLoader = ImageLoader.getDefaultRequest(context);
         likeLoader =  ImageLoader.getUserHeadRequest(context);
         commentLoader =  ImageLoader.getColorPlaceholderRequest(context);
         shareLoader =  ImageLoader.getColorPlaceholderRequest(context);
         likeLightDrawable=context.getResources().getDrawable(R.mipmap.like_small_l);
         likeDarkDrawable=context.getResources().getDrawable(R.mipmap.like_small_d);
        rebuildSections();
    }

    /**
     * A null or empty list adds no section, so section indices shift: with no modules, posts
     * become section 0. Example: 2 modules and 0 posts give one section, while 2 modules and 5
     * posts give two sections of 2 and 5 rows.
     */
    public void rebuildSections() {
        sections.clear();
        PagedList<ModuleModel> modulePagedList;
        if (modules != null && !modules.isEmpty()) {
            modulePagedList = new PagedList<ModuleModel>(modules, MODULE_TYPE);
            modulePagedList.putParam(KEY_TITLE, "");
            sections.add(modulePagedList);
        }
        PagedList<PostModel> postModelPagedList;
        if (posts != null && !posts.isEmpty()) {
            postModelPagedList = new PagedList<PostModel>(posts, POST_TYPE);
            postModelPagedList.putParam(KEY_TITLE, "");
            sections.add(postModelPagedList);
        }

        notifyDataSetChanged();
    }

    //////////////////////////////////////实际加载部分///////////////////////////////////////////////////////////////////////
    @Override
    public int getSectionCount() {
        return sections.size();
    }

    @Override
    public int getRowCount(int section) {
        return sections.get(section).size();
    }

    @Override
    public int getItemSpan(SectionItem item) {
        // The span is whatever getOffset() reports for that section's PagedList.
        return sections.get(item.section).getOffset();
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int sectionType) {
        // Built in code rather than inflated: an 8dp divider, hidden by default, sits above a 16sp
        // title with the vertical margin on its left, top and right. The views get titleViewId and
        // dividerViewId so that SectionHeaderHolder can find them.
        int vertical = context.getResources().getDimensionPixelOffset(jiguang.chat.R.dimen.activity_vertical_margin);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        View view = new View(context);
        view.setId(dividerViewId);
        view.setVisibility(View.GONE);
        view.setBackgroundColor(context.getResources().getColor(R.color.line));
        linearLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 8)));

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(vertical, vertical, vertical, 0);
        textView.setTextSize(16);
        textView.setTextColor(context.getResources().getColor(R.color.blacktextcolor));
        textView.setId(titleViewId);
        linearLayout.addView(textView, params);
        return new SectionHeaderHolder(linearLayout);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MODULE_TYPE: {
                View view = inflater.inflate(R.layout.item_my_follow_module, parent, false);
                return new FollowModuleAdapter.FollowModuleHolder(view, context);
            }
            case POST_TYPE: {
                View view = inflater.inflate(R.layout.item_search_community, parent, false);
                return new PostHolder(view);
            }
            default:
                return null;
        }
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        SectionHeaderHolder itemHolder = (SectionHeaderHolder) holder;
        // The title is the KEY_TITLE parameter followed by the section's item count, so a title
        // "Posts" over 12 items reads "Posts12". The divider shows only for sections after the
        // first.
        String title = sections.get(item.section).getParams().get(KEY_TITLE).toString()+sections.get(item.section).getItems().size();
        itemHolder.titleView.setText(title);
        itemHolder.dividerView.setVisibility(item.section > 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // The holder class, not item.section, decides which list is read, since section indices
        // move when the module list is empty.
        if (holder instanceof FollowModuleAdapter.FollowModuleHolder) {
            final FollowModuleAdapter.FollowModuleHolder itemHolder = (FollowModuleAdapter.FollowModuleHolder) holder;
            itemHolder.bind(modules.get(item.row), avatarLoader, moduleListener);
            // the last module row hides its separator line
            int visibility=item.row<modules.size()-1?View.VISIBLE:View.GONE;
            itemHolder.lineView.setVisibility(visibility);
        } else if (holder instanceof PostHolder) {
            PostHolder itemHolder = (PostHolder) holder;
            itemHolder.bind(posts.get(item.row));
        }
    }





    /**
     * One click listener is set in the constructor. onClick reads the PostModel from the tag that
     * bind writes, so a recycled holder opens the post it currently shows.
     */
    public class PostHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(jiguang.chat.R.id.tv_title)
        public TextView titleView;
        @ViewInject(jiguang.chat.R.id.tv_content)
        public TextView contentView;
        @ViewInject(R.id.tv_time_and_module)
        public TextView timeView;
        @ViewInject(R.id.tv_zan_count)
        public TextView likeView;
        @ViewInject(R.id.tv_comment_count)
        public TextView commentView;

        public PostHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(PostModel item) {
            titleView.setText(item.title);
            contentView.setText(item.content);
            timeView.setText((DateUtils.formatSmartTime(item.publishTime) )+ "  " + item.moduleName);
            // A like count of zero or less leaves the text blank, so only the icon shows. The
            // comment count is always written, with a leading space.
            likeView.setText((item.likeNums <= 0 ? "" : " " + NumberFormatter.formatCompactCountPlus(item.likeNums)));
            commentView.setText((" " + NumberFormatter.formatCompactCountPlus(item.commentNums)));
            likeView.setCompoundDrawablesWithIntrinsicBounds(item.isLikePost ? likeLightDrawable : likeDarkDrawable, null, null, null);
            itemView.setTag(item);
        }

        @Override
        public void onClick(View v) {
            PostModel item = (PostModel) v.getTag();
            Intent intent = null;
            // The tag must already hold a PostModel written by bind. Video posts and plain posts
            // open different activities, and both receive moduleId and postId.
            if (item.video) {
                intent = new Intent(itemView.getContext(), PostVideoDetailActivity.class);
            } else {
                intent = new Intent(itemView.getContext(), PostDetailActivity.class);
            }
            intent.putExtra("moduleId", item.moduleId);
            intent.putExtra("postId", item.postId);
            itemView.getContext().startActivity(intent);
        }
    }

    /**
     * Plain ints used as ids on the footer views built in code. They must stay different so that
     * findViewById returns the right view.
     */
    public int titleViewId = 8881;
    public int dividerViewId = 8882;

    public class SectionHeaderHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public View dividerView;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(titleViewId);
            dividerView = (View) itemView.findViewById(dividerViewId);
        }
    }

}
