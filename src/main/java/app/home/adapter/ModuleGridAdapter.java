/*
 * Lays out modules two per row and binds each row through ModuleSectionAdapter.GridItemHolder.
 * Each holder is given the whole module list, the index of the last row and its own row position.
 */
package app.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.community.adapter.ModuleSectionAdapter;
import app.imageload.RequestBuilder;

import com.drararia.sy233.R;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.utils.ImageLoader;

import java.util.List;

public class ModuleGridAdapter extends RecyclerView.Adapter {

    public static final int TYPE_GRID = 1;
    public static final int TYPE_LIST = 2;

    /**
     * The holder layout is chosen from this field, not from the viewType argument passed to
     * onCreateViewHolder.
     */
    private int viewType = TYPE_GRID;
    private Context context;
    private LayoutInflater inflater;
    private List<ModuleModel> modules;
    private RequestBuilder<Drawable> imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGridHolder((ModuleSectionAdapter.GridItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridHolder(parent, viewType);
    }

    public ModuleGridAdapter(Context context, List<ModuleModel> modules) {
        this.context = context;
        this.modules = modules;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getDefaultRequest(this.context);
    }

    public ModuleSectionAdapter.GridItemHolder createGridHolder(ViewGroup parent, int viewType) {
        if (this.viewType == TYPE_GRID) {
            // Inflated against parent without attaching it, so the row keeps the layout params
            // from its XML.
            View view = inflater.inflate(R.layout.item_section_grid_list, parent, false);
            ModuleSectionAdapter.GridItemHolder holder = new ModuleSectionAdapter.GridItemHolder(view);
            return holder;
        } else if (this.viewType == TYPE_LIST) {
        }
        return null;
    }

    public void bindGridHolder(ModuleSectionAdapter.GridItemHolder holder, int position) {
        holder.bind(modules, getItemCount() - 1, position, imageLoader);
    }

    @Override
    public int getItemCount() {
        // The module count is halved and rounded up: 5 modules give 5/2+1 = 3 rows, and 4 give 2.
        // modules must not be null here.
        return modules.size()%2==0? modules.size()/2 : modules.size()/2+1;
    }

}
