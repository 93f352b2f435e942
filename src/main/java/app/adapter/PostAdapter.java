/*
 * Shows posts with PostListAdapter's normal binding, then hides each row's user block and shows
 * its publish time.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.community.adapter.PostListAdapter;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.home.community.model.PostModel;

import java.util.List;

public class PostAdapter extends PostListAdapter {

    public PostAdapter(Context context, CustomRecycler customRecycler, List<PostModel> postList) {
        super(context, customRecycler, postList);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // super must run first so these visibility changes override the parent's; the cast relies
        // on the parent creating PostViewHolder rows.
        super.bindViewHolder(holder, item);
        PostViewHolder myHolder = (PostViewHolder) holder;
        myHolder.userLayout.setVisibility(View.GONE);
        myHolder.publishTimeView.setVisibility(View.VISIBLE);
    }
}
