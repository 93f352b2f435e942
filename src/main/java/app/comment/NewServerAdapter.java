/*
 * Lists a game's newly opened servers, each row showing the server name and an opening time
 * formatted from its month and day. Theme colors are applied once, when each holder is created, so
 * the theme set at that moment decides a row's look.
 */
package app.comment;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.GameNewServerModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.utils.DateUtils;
import app.util.DensityUtils;

import java.util.List;

public class NewServerAdapter extends RecyclerView.Adapter<NewServerAdapter.NewServerHolder> {
    private Context context;
    /**
     * May be null, in which case getItemCount reports 0 and nothing is bound.
     */
    List<GameNewServerModel> servers;
    private ThemeConfig theme;
    public static final int VIEW_TYPE_SERVER = 8888892;
    public static final int VIEW_TYPE_FOOTER = 8888893;

    public NewServerAdapter(Context context, List<GameNewServerModel> servers) {
        this.context = context;
        this.servers = servers;
    }

    public void setTheme(ThemeConfig theme) {
        this.theme = theme;
    }

    /**
     * Swaps the list and redraws all rows; holders already created keep the styling they were
     * built with.
     */
    public void setServers(List<GameNewServerModel> servers) {
        this.servers = servers;
        notifyDataSetChanged();
    }

    @Override
    public NewServerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewServerHolder(View.inflate(context, R.layout.game_detail_newserver_item, null));
    }

    @Override
    public void onBindViewHolder(NewServerHolder holder, int position) {
        // Binding only sets text, so colors and backgrounds stay as the holder's constructor left
        // them.
        GameNewServerModel server = servers.get(position);
        holder.serverName.setText(server.serviceName);
        holder.serverTime.setText(DateUtils.formatMonthDayRelative(server.opentime));
    }


    @Override
    public int getItemCount() {
        return servers == null ? 0 : servers.size();
    }

    class NewServerHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.iv_time)
        public ImageView timeIcon;
        @ViewInject(R.id.tv_server_name)
        public TextView serverName;
        @ViewInject(R.id.tv_time)
        public TextView serverTime;

        public NewServerHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            // With a theme, the server name sits on a pill built in code with 15dp corners, an
            // otherBtBgColor fill and a 1dp tabSelectColor outline, and the time icon is tinted
            // mainTextColor. Without a theme, the icon is tinted graytextcolor2 and the name uses
            // the new_server_bg resource.
            if (theme != null) {
                GradientDrawable dr = new GradientDrawable();
                dr.setCornerRadius(DensityUtils.dpToPx(itemView.getContext(), 15.0F));
                dr.setColor(theme.otherBtBgColor);
                dr.setStroke(DensityUtils.dpToPx(itemView.getContext(), 1.0F), theme.tabSelectColor);
                serverTime.setTextColor(theme.mainTextColor);
                serverName.setTextColor(theme.tabSelectColor);
                serverName.setBackgroundDrawable(dr);
                app.graphics.DrawableTintUtils.tint(timeIcon.getDrawable(), theme.mainTextColor);
            } else {
                app.graphics.DrawableTintUtils.tint(timeIcon.getDrawable(), context.getResources().getColor(R.color.graytextcolor2));
                serverName.setBackgroundResource(R.drawable.new_server_bg);
            }
        }
    }
}
