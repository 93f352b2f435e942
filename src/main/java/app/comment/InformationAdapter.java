/*
 * Lists short news items, each showing a name label, a title and a month-day publish date, with
 * colors optionally taken from a ThemeConfig. Tapping an item puts its model into PublicCache
 * under "InformationDetail" and starts a video or text detail screen depending on its kind.
 */
package app.comment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.information.model.InformationModel;
import com.drararia.sy233.utils.DateUtils;
import app.util.DensityUtils;

import java.util.List;

public class InformationAdapter extends RecyclerView.Adapter<InformationAdapter.InformationHolder> {
    private Context context;
    /**
     * May be null, in which case getItemCount reports 0.
     */
    private List<InformationModel> informations;
    private ThemeConfig theme;

    public InformationAdapter(Context context, List<InformationModel> informations) {
        this.context = context;
        this.informations = informations;
    }

    public void setTheme(ThemeConfig theme) {
        this.theme = theme;
    }

    /**
     * Replaces the list and redraws every row; a null list is accepted.
     */
    public void setInformations(List<InformationModel> infos) {
        informations = infos;
        notifyDataSetChanged();
    }

    @Override
    public InformationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so layout params on the XML root are not applied.
        return new InformationHolder(View.inflate(context, R.layout.item_game_information_short, null));
    }


    @Override
    public void onBindViewHolder(InformationHolder holder, int position) {
        // Final so the click listener below can capture it. Each bind installs a new listener for
        // the item now shown.
        final InformationModel information = informations.get(position);
        holder.nameView.setText(information.informName);
        holder.titleView.setText(information.title);
        holder.timeView.setText(DateUtils.formatMonthDashDay(information.publishDate));
        // The theme is read at every bind, so setTheme affects rows bound after the call. With a
        // theme, the name label gets a background built in code: a 1dp outline in tabSelectColor
        // with 2dp corners. Without one it uses the tv_inform_name_bg resource.
        if (theme != null) {
            holder.nameView.setTextColor(theme.tabSelectColor);
            holder.titleView.setTextColor(theme.mainTextColor);
            holder.timeView.setTextColor(theme.mainTextColor);
            GradientDrawable dr = new GradientDrawable();
            dr.setStroke(DensityUtils.dpToPx(context, 1.0F), theme.tabSelectColor);
            dr.setCornerRadius(DensityUtils.dpToPx(context, 2.0F));
            holder.nameView.setBackgroundDrawable(dr);
        } else {
            holder.nameView.setBackgroundResource(R.drawable.tv_inform_name_bg);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicCache.getInstance().put("InformationDetail", information);
                // "0".equals sends a null kind to the text detail branch, so only kind "0" opens
                // the video screen.
                if ("0".equals(information.kind)) {
                    context.startActivity(new Intent(context, InformationVideoDetailActivity.class));
                } else {
                    context.startActivity(new Intent(context, InformationDetailActivity.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return informations == null ? 0 : informations.size();
    }

    public class InformationHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_inform_name)
        private TextView nameView;
        @ViewInject(R.id.tv_inform_title)
        private TextView titleView;
        @ViewInject(R.id.tv_inform_time)
        private TextView timeView;

        public InformationHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }
    }
}
