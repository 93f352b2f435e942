/*
 * Lays out community modules two to a row in a RecyclerView, so adapter position p covers list
 * entries 2p and 2p+1. getItemCount turns the list size into a row count, and onCreateViewHolder
 * inflates a two-cell row. bindModule fills the left cell and either fills or hides the right one.
 * Each cell is tagged with its model and uses the adapter itself as click listener, so onClick
 * reads the tag back and forwards it to the registered OnModuleClickListener.
 */
package app.community.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.community.model.ModuleModel;
import com.drararia.sy233.utils.ImageLoader;
import app.imageload.RequestBuilder;

import java.util.List;

public class ModuleGridAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    protected OnModuleClickListener listener;
    protected List<ModuleModel> modules;

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Image request taken once from ImageLoader.getDefaultRequest in the constructor and reused
     * for both icons of every row.
     */
    protected RequestBuilder<Drawable> imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindModule((ModuleViewHolder) holder, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return createModuleHolder(parent, type);
    }

    public ModuleGridAdapter(Context context, List<ModuleModel> modules) {
        this.context = context;
        this.modules = modules;
        imageLoader = ImageLoader.getDefaultRequest(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnModuleClickListener(OnModuleClickListener listener) {
        this.listener = listener;
    }

    public ModuleViewHolder createModuleHolder(ViewGroup parent, int type) {
        return new ModuleViewHolder(inflater.inflate(R.layout.item_section_grid_list, parent, false));
    }

    public void bindModule(ModuleViewHolder holder, int pos) {
        int count = modules.size();

        // The left cell is entry pos*2. It always exists because getItemCount rounds up, so the
        // last row holds at least one entry.
        ModuleModel model = modules.get(pos * 2);
        holder.name1.setText(model.moduleName);
        // A fixed query suffix is appended to the logo URL before loading; the right cell below
        // uses the same suffix.
        imageLoader.load(model.moduleLogo + "?imageView2/2/w/160/h/160").into(holder.icon1);
        // The post count is wrapped in a coloured font tag after a fixed label and rendered as
        // styled text through Html.fromHtml.
        holder.count1.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + model.postNums + "</font>"));
        // onClick reads this tag back. It is set on every bind so that a recycled row never
        // reports its previous module.
        holder.layout1.setTag(model);

        // The right cell is hidden when entry pos*2+1 is past the end or has an empty name. With 5
        // modules, row 2 holds index 4, and index 5 > count-1 = 4, so only the left cell shows.
        if (pos * 2 + 1 > count - 1 || TextUtils.isEmpty(modules.get(pos * 2 + 1).moduleName)) {
            holder.layout2.setVisibility(View.INVISIBLE);
        } else {
            holder.layout2.setVisibility(View.VISIBLE);
            model = modules.get(pos * 2 + 1);
            holder.name2.setText(model.moduleName);
            imageLoader.load(model.moduleLogo + "?imageView2/2/w/160/h/160").into(holder.icon2);
            holder.count2.setText(Html.fromHtml("帖子 <font color='#ffc654'>" + model.postNums + "</font>"));
            holder.layout2.setTag(model);
        }

        // Both cells share the adapter as listener, and onClick tells them apart only by their
        // tags.
        holder.layout1.setOnClickListener(this);
        holder.layout2.setOnClickListener(this);
    }

    // Two modules are shown per row
    @Override
    public int getItemCount() {
        // Rounds up, so 4 modules give 2 rows and 5 give 3. A null list gives 0 rows, so
        // bindModule is never asked to read from it.
        return modules == null ? 0 : modules.size() % 2 == 0 ? modules.size() / 2 : modules.size() / 2 + 1;
    }

    @Override
    public void onClick(View v) {
        // The tag is the ModuleModel set in bindModule. With no listener registered, the click is
        // dropped.
        ModuleModel model = (ModuleModel) v.getTag();
        if (listener != null) {
            listener.onModuleSelected(model);
        }
    }

    public interface OnModuleClickListener {
        void onModuleSelected(ModuleModel model);
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.cl_section_layout_1)
        private ConstraintLayout layout1;

        @ViewInject(R.id.iv_section_icon_1)
        private ImageView icon1;

        @ViewInject(R.id.tv_section_name_1)
        private TextView name1;

        @ViewInject(R.id.tv_post_count_1)
        private TextView count1;

        @ViewInject(R.id.cl_section_layout_2)
        private ConstraintLayout layout2;

        @ViewInject(R.id.iv_section_icon_2)
        private ImageView icon2;

        @ViewInject(R.id.tv_section_name_2)
        private TextView name2;

        @ViewInject(R.id.tv_post_count_2)
        private TextView count2;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            // Fills the annotated view fields from the row view; until this call they are all
            // null.
            ViewInjector.inject(this, itemView);
        }

    }
}
