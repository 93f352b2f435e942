/*
 * Extends the post list adapter with a header row that holds a horizontal strip of recommended
 * modules. setModules stores the list. Each header bind sizes the row and hands the list to a
 * nested HorizontalSectionAdapter, which is created once and updated afterwards. The header's more
 * link opens ModuleRecommendActivity.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.ModuleRecommendActivity;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.home.community.model.PostModel;

import java.util.List;

public class ModuleRecommendAdapter extends PostListAdapter {

    /**
     * Null until setModules is called. The header treats a null list and an empty one the same way
     * and collapses.
     */
    private List<ModuleModel> modules;

    public ModuleRecommendAdapter(Context context, CustomRecycler recyclerView, List<PostModel> posts) {
        super(context, recyclerView, posts);
    }

    public void setModules(List<ModuleModel> modules) {
        this.modules = modules;
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int type) {
        return new RecommendViewHolder(LayoutInflater.from(context).inflate(R.layout.item_module_recommend_list, parent, false));
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionAdapter.SectionItem item) {
        // The parent's header binding runs first, and the row height is overridden after it.
        super.bindHeaderViewHolder(holder, item);

        RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
        // The holder's existing layout params are changed in place. A height of 0 hides the row
        // without removing it from the list.
        final ViewGroup.LayoutParams halfLayoutParams = recommendHolder.itemView.getLayoutParams();
        // Collapse the recommendation row when there are no modules
        if (modules != null && modules.size() > 0) {
            halfLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            halfLayoutParams.height = 0;
        }

        // Runs even when the row is collapsed, so the inner adapter still receives the current
        // list, which may be null or empty.
        recommendHolder.bindAdapter();

    }


    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.recyclerview)
        private CustomRecycler recyclerView;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            recyclerView.setHasFixedSize(true);
            // Horizontal, non-reversed layout, so the modules scroll sideways inside the header.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }

        public void bindAdapter() {
            // The inner adapter is built once per holder from the inherited context and
            // defaultRequest. Later binds only swap in the latest module list.
            if (recyclerView.getAdapter() == null) {
                HorizontalSectionAdapter adapter = new HorizontalSectionAdapter(context, modules, defaultRequest);
                recyclerView.setAdapter(adapter);
            } else {
                ((HorizontalSectionAdapter) recyclerView.getAdapter()).setModules(modules);
            }
            // The refresh runs in both branches, so a newly built adapter and a swapped list are
            // both redrawn.
            recyclerView.getAdapter().notifyDataSetChanged();
        }

        @ViewClick(values = R.id.tv_more)
        private void onMoreClicked(View view) {
            switch (view.getId()) {
                case R.id.tv_more:
                    context.startActivity(new Intent(context, ModuleRecommendActivity.class));
                    break;
            }
        }

    }

}
