/*
 * Section adapter that lists newly opened game servers. Each NewServerModel is one section, its
 * services are laid out two per row, and a footer shows the section's formatted open time.
 * getRowCount reports how many pairs a section needs. bindViewHolder fills the left half from
 * index row*2 and the right half from row*2+1, hiding the right half when that index is past the
 * end. Tapping either half builds a GameInfo holding only the game id, stores it in PublicCache
 * under "DetailGameInfo", and opens GameDetailActivityNew with that half's icon as the shared
 * transition element.
 */
package home.newserver;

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

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.find.model.NewServerModel;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.util.Logger;

import android.support.v4.util.Pair;

import java.util.List;

public class NewServerAdapter extends SectionAdapter {

    private Context context;
    private List<NewServerModel> servers;
    private app.imageload.RequestBuilder<Drawable> imageLoader;

    public NewServerAdapter(Context context, CustomRecycler recyclerView, List<NewServerModel> datas) {
        super(recyclerView);
        this.context = context;
        this.servers = datas;
        imageLoader = ImageLoader.getDefaultRequest(context);
    }

    @Override
    public int getRowCount(int section) {
        // This is the number of services divided by two, rounded up, so 5 services give 3 rows and
        // 4 give 2. Null services give 0, but the servers list itself must not be null.
        return servers.get(section).getServices() == null ? 0 : servers.get(section).getServices().size() % 2 == 0 ? servers.get(section).getServices().size() / 2 : servers.get(section).getServices().size() / 2 + 1;
    }


    @Override
    public int getItemSpan(SectionItem sectionItem) {
        // Delegates unchanged to SectionAdapter's span.
        return super.getItemSpan(sectionItem);
    }

    @Override
    public int getSectionCount() {
        return this.servers == null ? 0 : this.servers.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {//画内容的item
        // Item rows are inflated without a parent, so their root layout_ attributes are not
        // applied.
        View view = View.inflate(context, R.layout.item_new_server_game, null);
        return new NewServerGameHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_new_server_time, null);
        return new NewServerTimeHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {
        NewServerGameHolder itemHolder = (NewServerGameHolder) holder;

        List<NewServerModel.ServicesBean> services = this.servers.get(sectionItem.section).getServices();
        int serversSize = services.size();
        // Row r starts at service 2r, so row 2 shows services 4 and 5.
        NewServerModel.ServicesBean firstItem = services.get(sectionItem.row*2);
        itemHolder.name1.setText(firstItem.getGameName());
        itemHolder.discount1.setText(firstItem.getGameDiscount());
        // An empty discount hides the badge instead of showing a blank one.
        itemHolder.discount1.setVisibility( TextUtils.isEmpty(firstItem.getGameDiscount()) ? View.GONE : View.VISIBLE );
        // A null or empty description is shown as an empty string.
        itemHolder.installCount1.setText(TextUtils.isEmpty(firstItem.getServiceDesc()) ? "" : firstItem.getServiceDesc() );
        itemHolder.serverName1.setText( firstItem.getServiceName() );

        imageLoader.load( firstItem.getGameIcon() + "?imageView2/2/w/160/h/160")
                .into( itemHolder.icon1 );

        // The bean is stored on the half's view so onItemClick can read it back.
        itemHolder.itemView1.setTag( firstItem );
        // The check is true only when index 2r+1 exists. With 5 services, row 2 gives 5 <= 4,
        // which is false, so the right half is hidden.
        if( sectionItem.row*2+1 <= serversSize-1 ){//第二个view有数据
            itemHolder.itemView2.setVisibility( View.VISIBLE );
            NewServerModel.ServicesBean secondItem = services.get(sectionItem.row * 2 + 1);
            itemHolder.name2.setText(secondItem.getGameName());
            itemHolder.discount2.setText(secondItem.getGameDiscount());
            itemHolder.discount2.setVisibility( TextUtils.isEmpty(secondItem.getGameDiscount()) ? View.GONE : View.VISIBLE );
            itemHolder.installCount2.setText(TextUtils.isEmpty(secondItem.getServiceDesc()) ? "" : secondItem.getServiceDesc() );
            itemHolder.serverName2.setText( secondItem.getServiceName() );

            imageLoader.load( secondItem.getGameIcon() + "?imageView2/2/w/160/h/160")
                    .into( itemHolder.icon2 );
            itemHolder.itemView2.setTag( secondItem );
        }else{
            // INVISIBLE keeps the right half's space, so the left half keeps its width on an odd
            // last row.
            itemHolder.itemView2.setVisibility( View.INVISIBLE );
        }
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem sectionItem) {

        NewServerTimeHolder footerHolder = (NewServerTimeHolder) holder;
        // The footer text is the section's opentime run through DateUtils.formatParsedDateTime.
        footerHolder.timeText.setText( DateUtils.formatParsedDateTime(servers.get(sectionItem.section).getOpentime()));
        // Text longer than 9 characters after trimming gets the wider background image. For
        // example, a 10-character time picks time_bg_long.
        if( footerHolder.timeText.getText().toString().trim().length() > 9 ){
            footerHolder.timeText.setBackgroundResource(R.mipmap.time_bg_long);
        }else{
            footerHolder.timeText.setBackgroundResource(R.mipmap.time_bg);
        }
    }


    public class NewServerGameHolder extends RecyclerView.ViewHolder {


        @ViewInject(R.id.iv_game_icon_1)
        private ImageView icon1;//游戏icon
        @ViewInject(R.id.tv_game_name_1)
        private TextView name1;//游戏名
        @ViewInject(R.id.tv_game_install_count_1)
        private TextView installCount1;
        @ViewInject(R.id.tv_game_discount_1)
        private TextView discount1;
        @ViewInject(R.id.tv_server_name_1)
        private TextView serverName1;//开服名

        @ViewInject(R.id.iv_game_icon_2)
        private ImageView icon2;//游戏icon
        @ViewInject(R.id.tv_game_name_2)
        private TextView name2;//游戏名
        @ViewInject(R.id.tv_game_install_count_2)
        private TextView installCount2;
        @ViewInject(R.id.tv_game_discount_2)
        private TextView discount2;
        @ViewInject(R.id.tv_server_name_2)
        private TextView serverName2;//开服名

        @ViewInject(R.id.ll_item_view_1)
        private LinearLayout itemView1;
        @ViewInject(R.id.ll_item_view_2)
        private LinearLayout itemView2;

        public NewServerGameHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        @ViewClick(values = {R.id.ll_item_view_1, R.id.ll_item_view_2})
        private void onItemClick(View view) {
            if( ClickUtils.canClick() ){
                switch (view.getId()) {
                    case R.id.ll_item_view_1:
                        NewServerModel.ServicesBean servicesBean = (NewServerModel.ServicesBean) view.getTag();
                        Logger.log( "" + servicesBean.getGameName() + "" + servicesBean.getGameId() );
                        // The detail screen receives a GameInfo with only gameId set.
                        GameInfo gameMap = new GameInfo();
                        gameMap.gameId = servicesBean.getGameId();
                        PublicCache.getInstance().put("DetailGameInfo", gameMap);
                        // The context is cast to Activity for the shared transition, so the
                        // adapter must be built with an Activity context.
                        ContextCompat.startActivity(context, new Intent(context, GameDetailActivityNew.class), ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                Pair.create(icon1, "shareAnim")).toBundle() );
                        break;
                    // This mirrors the left half, using the right half's bean and icon2.
                    case R.id.ll_item_view_2:
                        NewServerModel.ServicesBean servicesBean2 = (NewServerModel.ServicesBean) view.getTag();
                        Logger.log( "" + servicesBean2.getGameName() + "" + servicesBean2.getGameId() );
                        GameInfo gameMap2 = new GameInfo();
                        gameMap2.gameId = servicesBean2.getGameId();
                        PublicCache.getInstance().put("DetailGameInfo",gameMap2);
                        ContextCompat.startActivity(context, new Intent(context, GameDetailActivityNew.class), ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context,
                                Pair.create( icon2, "shareAnim")).toBundle() );
                        break;
                }
            }
        }

    }

    /**
     * Footer holder that shows a section's open time.
     */
    public class NewServerTimeHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_time)
        private TextView timeText;

        public NewServerTimeHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this,itemView);
        }
    }

}
