/*
 * Extends the post list adapter with a module summary card and an empty-list placeholder placed
 * around the posts. Views of type HEADER_TYPE2 are created through the footer hooks and bound with
 * the stored module only for section 0, while views of type ERROR_TYPE are created through the
 * header hooks and either show a "no posts yet" message or collapse to zero height. On the card,
 * the tab, follow and sort buttons report to a SectionCallback, and the module and moderator areas
 * start activities themselves. The module, postFilter and sortOrder are adapter state read at bind
 * time, so setModule only shows after the next rebind, while setPostFilter and setSortOrder
 * trigger a full redraw.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DensityUtils;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter.SectionItem;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.TagSpan;
import com.drararia.sy233.home.community.ModuleOwerListActivity;
import com.drararia.sy233.home.community.PostDetailActivity;
import com.drararia.sy233.home.community.PostVideoDetailActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class SectionHeaderAdapter extends PostListAdapter {
    /**
     * Type codes 1026 and 1027, returned for the section header and footer slots and matched again
     * in the create methods.
     */
    public static final int HEADER_TYPE2 = 0x400 + 2;
    public static final int ERROR_TYPE = 0x400 + 3;
    private View headerView;
    private SectionCallback callback;
    private ModuleModel moduleModel;
    /**
     * Both default to 0, which highlights the "all posts" tab and labels the sort button as newest
     * posts first.
     */
    private int postFilter, sortOrder;

    public SectionHeaderAdapter(Context context, CustomRecycler recyclerView, List<PostModel> posts) {
        super(context, recyclerView, posts);
        this.context = context;
        // Enables the base adapter's selectable mode.
        setSelectable(true);
    }

    public void setModule(ModuleModel moduleModel) {
        this.moduleModel = moduleModel;
    }

    public void setCallback(SectionCallback callback) {
        this.callback = callback;
    }

    public void setPostFilter(int postFilter) {
        // The full redraw makes the bound card restyle its tabs from the new filter value.
        this.postFilter = postFilter;
        this.notifyDataSetChanged();
    }

    public void setSortOrder(int sortOrder) {
        // The full redraw makes the card relabel the sort button; only the value 1 selects the
        // "latest reply" label.
        this.sortOrder = sortOrder;
        this.notifyDataSetChanged();
    }

    @Override
    public int getHeaderType(int section) {
        return HEADER_TYPE2;
    }

    @Override
    public int getFooterType(int section) {
        return ERROR_TYPE;
    }

    /**
     * Builds the module card for HEADER_TYPE2 and keeps its root in headerView, which the sort
     * click later reads for its bottom edge; any other type falls back to the base class.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        // Each creation overwrites headerView, so it always refers to the most recently inflated
        // card.
        if (viewType == HEADER_TYPE2) {
            headerView = LayoutInflater.from(context).inflate(R.layout.item_community_section_header_list, parent, false);
            return new HeaderHolder(headerView);
        } else
            return super.createFooterViewHolder(parent, viewType);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem section) {
        // The base binding runs first, then only the card in section 0 is filled from the stored
        // moduleModel.
        super.bindFooterViewHolder(holder, section);
        if (section.section == 0 && holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind(moduleModel);
        }
    }

    /**
     * Builds the placeholder holder for ERROR_TYPE; every other type goes to the base class.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ERROR_TYPE) {
            return new ErrorHolder(LayoutInflater.from(context).inflate(R.layout.error_layout, parent, false));
        } else {
            return super.createHeaderViewHolder(parent, viewType);
        }
    }

    /**
     * Only ErrorHolder views are handled here; other holder types get no binding from this method.
     */
    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem section) {
        if (holder instanceof ErrorHolder) {
            ErrorHolder errorHolder = (ErrorHolder) holder;
            // With no posts, the slot wraps a 300dp placeholder whose retry area is lifted 50dp.
            // Otherwise the item height is set to 0, so the slot stays in the list but takes no
            // space.
            if (posts == null || posts.size() == 0) {
                errorHolder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                errorHolder.rootLayout.getLayoutParams().height = DensityUtils.dpToPx(context, 300);
                errorHolder.showError(R.mipmap.nothing, "暂无帖子", false);
                errorHolder.setRetryOffset(DensityUtils.dpToPx(context, -50));
            } else {
                errorHolder.itemView.getLayoutParams().height = 0;
            }
        }
    }

    /**
     * Holds the shared error layout, found by plain id lookups rather than injection.
     */
    public class ErrorHolder extends RecyclerView.ViewHolder {
        private View loadingView, retryLayout;
        private RelativeLayout rootLayout;
        private ImageView errorImage;
        private TextView errorText, retryText;

        public ErrorHolder(View v) {
            super(v);
            bindViews(v);
        }

        public void bindViews(View v) {
            rootLayout = v.findViewById(R.id.rl_root_load);
            // Every child is looked up inside rootLayout, so all of them stay null when the root
            // id is not present in the layout.
            if (rootLayout != null) {
                loadingView = rootLayout.findViewById(R.id.baseLoadingView);
                retryLayout = rootLayout.findViewById(R.id.retry_layout);
                errorImage = rootLayout.findViewById(R.id.show_error_img);
                errorText = rootLayout.findViewById(R.id.show_error_text);
                retryText = rootLayout.findViewById(R.id.show_error_retry);
            }
        }

        /**
         * Sets the image and message, shows the retry text only when isRetry is true, then reveals
         * the whole block through setLoadingState(true).
         */
        public void showError(int lcation, String msg, boolean isRetry) {
            errorImage.setImageResource(lcation);
            errorText.setText(msg);
            retryText.setVisibility(isRetry ? View.VISIBLE : View.GONE);
            setLoadingState(true);
        }

        /**
         * The loading view is hidden in both cases; show only toggles the root and the retry
         * layout together.
         */
        public void setLoadingState(boolean show) {
            rootLayout.setVisibility(show ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(!show ? View.GONE : View.VISIBLE);
        }

        /**
         * Shifts the retry area vertically by the given pixels, for example upward by 50dp as
         * converted in bindHeaderViewHolder.
         */
        public void setRetryOffset(int px) {
            retryLayout.setTranslationY(px);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_section_icon)
        private ImageView sectionIcon;
        @ViewInject(R.id.tv_section_name)
        private TextView sectionName;
        @ViewInject(R.id.tv_post_count)
        private TextView postCount;
        @ViewInject(R.id.tv_moderator)
        private TextView moderatorName;
        @ViewInject(R.id.tv_follow)
        private TextView followButton;
        @ViewInject(R.id.civ_moderator_1)
        private CircleImageView moderatorAvatar1;
        @ViewInject(R.id.civ_moderator_2)
        private CircleImageView moderatorAvatar2;
        @ViewInject(R.id.civ_moderator_3)
        private CircleImageView moderatorAvatar3;
        @ViewInject(R.id.civ_moderator_4)
        private CircleImageView moderatorAvatar4;
        @ViewInject(R.id.tv_go_game)
        private TextView goGameButton;
        @ViewInject(R.id.tv_all_post)
        private TextView allPostButton;
        @ViewInject(R.id.tv_essence_post)
        private TextView essencePostButton;
        @ViewInject(R.id.tv_post_sort)
        private TextView sortButton;
        @ViewInject(R.id.ll_top_layout)
        private LinearLayout topPostLayout;
        @ViewInject(R.id.line)
        private View dividerView;
        private CircleImageView[] moderatorAvatars;

        /**
         * The avatar array is built after injection so that it holds the injected views in slot
         * order 1 to 4.
         */
        public HeaderHolder(View v) {
            super(v);
            ViewInjector.inject(this, v);
            moderatorAvatars = new CircleImageView[]{moderatorAvatar1, moderatorAvatar2, moderatorAvatar3, moderatorAvatar4};
        }

        @ViewClick(values = {R.id.cl_moderator, R.id.tv_follow,
                R.id.cl_section_layout, R.id.tv_all_post,
                R.id.tv_essence_post, R.id.tv_post_sort})
        private void onItemClick(View v) {
            // Reads the adapter's moduleModel field rather than the value passed to bind, so
            // clicks act on whatever module is stored at click time.
            switch (v.getId()) {
                case R.id.cl_section_layout:
                    // Opens game details only when the module has a game id, handing the game over
                    // through PublicCache under "DetailGameInfo" instead of through intent extras.
                    if (!TextUtils.isEmpty(moduleModel.gameId)) {
                        GameInfo gameInfo = new GameInfo();
                        gameInfo.gameId = moduleModel.gameId;
                        PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                        Intent intent = new Intent(context, GameDetailActivityNew.class);
                        context.startActivity(intent);
                    }
                    break;
                case R.id.cl_moderator:
                    Intent intent = new Intent(context, ModuleOwerListActivity.class);
                    intent.putExtra("moduleId", moduleModel.moduleId);
                    context.startActivity(intent);
                    break;
                case R.id.tv_all_post:
                    // Tab taps report 0 for all posts and 1 for essence posts; the adapter's own
                    // filter is left unchanged until setPostFilter is called.
                    if (callback != null) {
                        callback.onTabSelected(0);
                    }
                    break;
                case R.id.tv_essence_post:
                    if (callback != null) {
                        callback.onTabSelected(1);
                    }
                    break;
                case R.id.tv_follow:
                    if (callback != null) {
                        callback.onFollowClicked();
                    }
                    break;
                case R.id.tv_post_sort:
                    if (callback != null) {
                        // Passes the bottom edge of the card, in pixels within its parent, which
                        // is 0 if that view has not been laid out yet.
                        callback.onSortClicked(headerView.getBottom());
                    }
                    break;
            }
        }

        /**
         * A null module leaves every view as it was.
         */
        public void bind(ModuleModel moduleModel) {
            if (moduleModel != null) {
                defaultRequest.load(moduleModel.moduleLogo).into(sectionIcon);
                sectionName.setText(moduleModel.moduleName);
                // The post count is shown as HTML so that only the number gets the highlight
                // color.
                postCount.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + moduleModel.postNums + "</font>"));
                // The label ends in "none yet" only when the list is empty; otherwise the avatars
                // below stand in for names.
                moderatorName.setText("版主：" + (moduleModel.owerList.size() == 0 ? "暂无" : ""));
                // Fills up to four avatar slots. For example, with 2 moderators, slots 0 and 1 are
                // shown and loaded, and slots 2 and 3 are hidden; with more than 4, only the first
                // four appear.
                for (int i = 0; i < moderatorAvatars.length; i++) {
                    if (i < moduleModel.owerList.size()) {
                        moderatorAvatars[i].setVisibility(View.VISIBLE);
                        avatarRequest.load(moduleModel.owerList.get(i)).into(moderatorAvatars[i]);
                    } else {
                        moderatorAvatars[i].setVisibility(View.GONE);
                    }
                }
                // Text, background and text color all switch together on isFollowModule, giving
                // the "following" or "follow" look.
                followButton.setText(moduleModel.isFollowModule ? "已关注" : "关注");
                followButton.setBackgroundResource(moduleModel.isFollowModule ? R.drawable.bt_exchange_bg : R.drawable.bt_detail_down_solid_bg);
                followButton.setTextColor(context.getResources().getColor(moduleModel.isFollowModule ? R.color.colorPrimary : R.color.white));
                // Styles the tabs from the adapter's current postFilter, not from the module.
                updateTabStyle(postFilter);
                sortButton.setText(sortOrder == 1 ? "按最新回复  " : "按最新发帖  ");
                if (moduleModel.topPostList.size() > 0) {
                    dividerView.setVisibility(View.VISIBLE);
                    topPostLayout.setVisibility(View.VISIBLE);
                    // Clears earlier rows first, so rebinding the same card does not stack
                    // duplicate pinned-post titles.
                    topPostLayout.removeAllViews();
                    for (PostModel model : moduleModel.topPostList) {
                        TextView tv = new TextView(context);
                        tv.setPadding(0, DensityUtils.dpToPx(context, 7.5f), 0, DensityUtils.dpToPx(context, 7.5f));
                        tv.setSingleLine();
                        tv.setTextColor(context.getResources().getColor(R.color.titleBlackColor));
                        tv.setTextSize(16);
                        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setBackgroundResource(R.drawable.nomaskripple);
                        tv.setText(buildTitleSpan(model.property, model.title));
                        // The post is stored as the view's tag, and the listener reads it back
                        // from the clicked view to pick the post.
                        tv.setTag(model);
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PostModel model = (PostModel) v.getTag();
                                Intent intent;
                                // Video posts open the video detail screen; all others open the
                                // regular post screen. Both receive postId and moduleId.
                                if (model.video) {
                                    intent = new Intent(context, PostVideoDetailActivity.class);
                                } else {
                                    intent = new Intent(context, PostDetailActivity.class);
                                }
                                intent.putExtra("postId", model.postId);
                                intent.putExtra("moduleId", model.moduleId);
                                context.startActivity(intent);
                            }
                        });
                        topPostLayout.addView(tv);
                    }
                } else {
                    dividerView.setVisibility(View.GONE);
                    topPostLayout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * A filter of 1 gives the essence tab the selected style (primary color and bt_login_bg)
         * and dims the all tab; any other value does the reverse.
         */
        private void updateTabStyle(int postFilter) {
            allPostButton.setTextColor(context.getResources().getColor(postFilter == 1 ? R.color.moreColor : R.color.colorPrimary));
            allPostButton.setBackgroundResource(postFilter == 1 ? R.drawable.bt_task_lock_bg : R.drawable.bt_login_bg);
            essencePostButton.setTextColor(context.getResources().getColor(postFilter != 1 ? R.color.moreColor : R.color.colorPrimary));
            essencePostButton.setBackgroundResource(postFilter != 1 ? R.drawable.bt_task_lock_bg : R.drawable.bt_login_bg);
        }

        /**
         * Builds a title prefixed by one tag badge per flag. Property 1 marks it pinned, 2 marks
         * it essence, 3 marks both, and any other value adds no tag.
         */
        private SpannableString buildTitleSpan(int property, String title) {
            List<TagSpan> tagSpanList = new ArrayList<>();
            StringBuilder tags = new StringBuilder();
            boolean topTag = false;
            boolean essenceTag = false;
            switch (property) {
                case 1://置顶
                    topTag = true;
                    break;
                case 2://精帖
                    essenceTag = true;
                    break;
                case 3://置顶加精帖
                    topTag = true;
                    essenceTag = true;
                    break;
            }
            // each tag takes one placeholder space at the start, later covered by its span
            if (topTag) {
                tags.append(" ");
                tagSpanList.add(new TagSpan(context, R.color.colorPrimary, "顶"));
            }
            if (essenceTag) {
                tags.append(" ");
                tagSpanList.add(new TagSpan(context, R.color.yellow, "精"));
            }
            tags.append(title);
            SpannableString spannableString = new SpannableString(tags.toString());
            // Span i covers character i, which works because the spaces and the spans were added
            // in the same order. For example, property 3 with title "abc" gives "  abc", with the
            // pinned tag on [0,1) and the essence tag on [1,2).
            for (int i = 0; i < tagSpanList.size(); i++) {
                spannableString.setSpan(tagSpanList.get(i), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannableString;
        }
    }

    /**
     * Receives the card's tab, sort and follow taps. onSortClicked gets the card's bottom edge in
     * pixels.
     */
    public interface SectionCallback {
        void onTabSelected(int position);

        void onSortClicked(int height);

        void onFollowClicked();
    }

}
