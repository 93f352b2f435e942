/*
 * Turns a list of server-opening groups into a flat list of services, copying each group's open
 * time onto its services so that every row can show its own time. Binding fills the icon, game
 * name, server name, formatted open time and discount, and stores the service bean as the item
 * layout's tag. Clicking the item reads that tag back, builds a GameInfo holding only the game id,
 * puts it in PublicCache and opens GameDetailActivityNew with a shared-element transition.
 * updateServices rebuilds the flat list and then redraws everything.
 */
package app.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.imageload.RequestBuilder;
import android.support.v4.util.Pair;
import app.util.Logger;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.find.model.NewServerModel;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends RecyclerView.Adapter {

    /**
     * Created once in the constructor and cleared and refilled on each update, so it is not null
     * after construction.
     */
    private List<NewServerModel.ServicesBean> services;
    private Context context;
    /**
     * Supplied by the caller and used only for game icons.
     */
    private RequestBuilder<Drawable> imageLoader;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ServerViewHolder.
        ServerViewHolder gameHolder = (ServerViewHolder) holder;
        bindService(gameHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createServiceHolder(parent, viewType);
    }

    public ServerListAdapter(Context context, List<NewServerModel> newServerList, RequestBuilder<Drawable> imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        // The list must exist before setServices, because setServices starts by clearing it.
        this.services = new ArrayList<>();
        setServices(newServerList);
    }

    private void setServices(List<NewServerModel> newServerList) {
        // Clearing first makes each call replace the contents instead of appending; a null input
        // leaves the list empty.
        services.clear();
        if (newServerList == null) {
            return;
        }
        // For groups [time A: s1, s2] and [time B: s3], this yields s1 and s2 stamped with A and
        // s3 stamped with B, at positions 0 to 2. A group whose services list is null throws in
        // the inner loop.
        for (NewServerModel model : newServerList) {
            String openTime = model.getOpentime();
            List<NewServerModel.ServicesBean> list = model.getServices();
            for (NewServerModel.ServicesBean serviceBean : list) {
                // The caller's beans are changed in place.
                serviceBean.setOpentime(openTime);
            }
            services.addAll(list);
        }
    }

    public ServerViewHolder createServiceHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout's own layout params from the XML are not
        // applied.
        return new ServerViewHolder(View.inflate(context, R.layout.item_service_horizontal, null));
    }

    public void bindService(ServerViewHolder holder, int position) {
        NewServerModel.ServicesBean service = services.get(position);
        imageLoader.load(service.getGameIcon()).into(holder.gameIcon);
        holder.gameName.setText(service.getGameName());
        holder.serverName.setText(service.getServiceName());
        holder.serviceTime.setText(DateUtils.formatParsedDateTime(service.getOpentime()));
        holder.discount.setText(service.getGameDiscount());
        // A null or empty discount hides the view, after its text has been set.
        holder.discount.setVisibility(TextUtils.isEmpty(service.getGameDiscount())?View.GONE:View.VISIBLE);
        // The click handler reads the service back from this tag, so every row must be bound
        // before it can be clicked.
        holder.itemLayout.setTag(service);
    }

    @Override
    public int getItemCount() {
        return services == null ? 0 : services.size();
    }

    public void updateServices(List<NewServerModel> newServerList) {
        setServices(newServerList);
        notifyDataSetChanged();
    }

    public class ServerViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIcon;
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        private TextView gameName;
        @ViewInject(R.id.tv_server_name)
        private TextView serverName;
        @ViewInject(R.id.tv_service_time)
        private TextView serviceTime;
        @ViewInject(R.id.tv_game_discount)
        private TextView discount;
        @ViewInject(R.id.ll_item_view)
        private LinearLayout itemLayout;

        public ServerViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        @ViewClick(values = {R.id.ll_item_view})
        private void onItemClick(View view) {
            switch (view.getId()) {
                case R.id.ll_item_view:
                    NewServerModel.ServicesBean service = (NewServerModel.ServicesBean) view.getTag();
                    Logger.info("点击开服游戏标题：" + service.getGameName() + ",游戏Id：" + service.getGameId());
                    // Only the game id is filled in, so the detail screen gets a GameInfo with
                    // every other field at its default.
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.gameId = service.getGameId();
                    PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                    Intent intent = new Intent(context, GameDetailActivityNew.class);
                    // The context must be an Activity for the transition cast; the row's icon is
                    // the shared element named "shareAnim".
                    ContextCompat.startActivity(context, intent,
                            ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                    Pair.create(gameIcon, "shareAnim")).toBundle());
                    break;
            }
        }


    }


}
