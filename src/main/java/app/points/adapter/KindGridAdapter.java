/*
 * Lays out commodities in a grid two per row, on a plain RecyclerView. Each row reuses the row
 * holder from PointsShopAdapter with its two cells. setData swaps the list and redraws everything.
 * The item count and the bind logic together map row position p to list indices 2p and 2p+1.
 */
package app.points.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.CommodityModel;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class KindGridAdapter extends RecyclerView.Adapter {


    private List<CommodityModel> items;
    private Context context;
    private app.imageload.RequestBuilder<Drawable> imageLoader;

    public KindGridAdapter(Context context, List<CommodityModel> items) {
        this.context = context;
        this.items = items;
        // Uses the default request instead of the colour-placeholder request the other adapters
        // use.
        imageLoader = ImageLoader.getDefaultRequest(this.context);
    }

    public void setData(List<CommodityModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_points_kind_list, null);
        return new PointsShopAdapter.CommodityRowHolder(view, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PointsShopAdapter.CommodityRowHolder viewHolder = (PointsShopAdapter.CommodityRowHolder) holder;
        // No null check is needed here: getItemCount returns 0 for a null list, so no row is
        // bound. Example with 5 items: rows 0 and 1 give 4 and 6, neither above 5, so each shows 2
        // cells. Row 2 gives 6 > 5, so 5 % 2 = 1 cell, index 4.
        int itemSize = items.size();
        // Each row shows up to two commodities; the last row may hold only one.
        int itemCount = (position + 1) * 2 > itemSize ? itemSize % 2 : 2;
        for (int i = 0; i < 2; i++) {
            if (i >= itemCount) {
                // INVISIBLE keeps the empty cell's space, so a lone last item stays in the left
                // column at half width instead of stretching.
                viewHolder.cells[i].contentLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.cells[i].contentLayout.setVisibility(View.VISIBLE);
                CommodityModel model = items.get(position * 2 + i);
                viewHolder.cells[i].bind(model, imageLoader);
                viewHolder.cells[i].contentLayout.setTag(model);
            }
        }
    }

    @Override
    public int getItemCount() {
        // This is the ceiling of size/2: for example, 4 items make 2 rows, 5 make 3, and a null
        // list makes 0.
        return items == null ? 0 : items.size() % 2 == 0 ? items.size() / 2 : (items.size() / 2 + 1);
    }


}
