/*
 * Shows community modules as a horizontal RecyclerView list, each row holding a module's logo and
 * name, and a tap on a row opens ModuleDetailActivity for that module. The list from the
 * constructor or from setModules is read directly on every bind, and the single image request
 * builder passed in loads every row's logo.
 */
package app.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.community.model.ModuleModel;

import java.util.List;

public class HorizontalSectionAdapter extends RecyclerView.Adapter<HorizontalSectionAdapter.SectionHolder> {
    private Context context;
    private List<ModuleModel> modules;
    private app.imageload.RequestBuilder<Drawable> imageLoader;

    public HorizontalSectionAdapter(Context context, List<ModuleModel> modules, app.imageload.RequestBuilder<Drawable> imageLoader) {
        this.context = context;
        this.modules = modules;
        this.imageLoader = imageLoader;
    }

    /**
     * Swaps in the new list reference and redraws every row, since no per-item change information
     * is available.
     */
    public void setModules(List<ModuleModel> modules) {
        this.modules = modules;
        notifyDataSetChanged();
    }

    @Override
    public SectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SectionHolder(LayoutInflater.from(context).inflate(R.layout.item_section_horizontal_list, parent, false));
    }

    @Override
    public void onBindViewHolder(SectionHolder holder, final int position) {
        // The module is captured as a final local so the click listener below opens the module
        // shown when the row was bound.
        final ModuleModel module = modules.get(position);
        holder.sectionName.setText(module.moduleName);
        imageLoader.load(module.moduleLogo).into(holder.sectionIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ModuleDetailActivity.class);
                // The detail screen receives the module under the keys "moduleId" and
                // "moduleName".
                intent.putExtra("moduleId", module.moduleId);
                intent.putExtra("moduleName", module.moduleName);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before any modules
        // arrive.
        return modules == null ? 0 : modules.size();
    }

    public class SectionHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_section_icon)
        private ImageView sectionIcon;
        @ViewInject(R.id.tv_section_name)
        private TextView sectionName;

        public SectionHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from the inflated row by their resource ids;
            // onBindViewHolder relies on both being set.
            ViewInjector.inject(this, itemView);
        }
    }
}
