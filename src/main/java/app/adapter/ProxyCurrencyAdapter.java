/*
 * Lists per-game proxy currency balances, one row per ProxyCurrencyModel, showing the game icon,
 * name and formatted amount. Tapping a row opens ProxyCurrencyRecordActivity for that game,
 * passing its id and name as extras.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.model.ProxyCurrencyModel;
import com.drararia.sy233.home.usercenter.wallet.ProxyCurrencyRecordActivity;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

public class ProxyCurrencyAdapter extends SectionAdapter {
    private Context context;
    /**
     * Kept as given, not copied; a null list gives zero rows.
     */
    private List<ProxyCurrencyModel> proxyCurrencies;
    private RequestBuilder<Drawable> iconLoader;

    public ProxyCurrencyAdapter(Context context, CustomRecycler customRecycler, List<ProxyCurrencyModel> proxyCurrencies) {
        super(customRecycler);
        this.context = context;
        this.proxyCurrencies = proxyCurrencies;
        iconLoader = ImageLoader.getDefaultRequest(context);
    }

    @Override
    public int getRowCount(int section) {
        // The section argument is ignored; row n binds proxyCurrencies[n].
        return proxyCurrencies == null ? 0 : proxyCurrencies.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the row's XML layout params while
        // leaving attachment to RecyclerView.
        return new ProxyCurrencyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_proxy_currency_list, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        ProxyCurrencyViewHolder viewHolder = (ProxyCurrencyViewHolder) holder;
        // Declared final so the click listener below can capture this row's model; a new listener
        // replaces the old one on every bind.
        final ProxyCurrencyModel proxyCurrency = proxyCurrencies.get(item.row);
        iconLoader.load(proxyCurrency.gameIcon).into(viewHolder.icon);
        viewHolder.gameName.setText(proxyCurrency.gameName);
        // money is shown through NumberFormatter.formatPriceWithComma rather than as raw text.
        viewHolder.moneyText.setText(NumberFormatter.formatPriceWithComma(proxyCurrency.money));

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProxyCurrencyRecordActivity.class);
                // The record screen gets the game through the "gameId" and "gameName" extras, not
                // through PublicCache.
                intent.putExtra("gameId", proxyCurrency.gameId);
                intent.putExtra("gameName", proxyCurrency.gameName);
                context.startActivity(intent);
            }
        });
    }

    public class ProxyCurrencyViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_game_icon)
        private ImageView icon;

        @ViewInject(R.id.tv_game_name)
        private TextView gameName;

        @ViewInject(R.id.tv_money)
        private TextView moneyText;

        public ProxyCurrencyViewHolder(View itemView) {
            super(itemView);
            // Fills the three @ViewInject fields from itemView before bindViewHolder uses them.
            ViewInjector.inject(this, itemView);
        }

    }
}
