/*
 * Turns a list of games into GiftItemView rows. Each holder gets the current callback, its
 * position and the one icon request builder made in the constructor. The games list is the
 * caller's object and is read at every count and bind, so changes show once the caller notifies
 * the adapter.
 */
package giftlist;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter.ItemClickCallback;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

/**
 * 推荐礼包: one {@link GiftItemView} per game of the list it is given (the list is the caller's
 * and is read on every call).
 */
public class GiftListAdapter extends RecyclerView.Adapter<GiftItemView> {

    private final BaseActivity activity;
    private final List<GameInfo> games;
    private final RequestBuilder<Drawable> iconLoader;
    /**
     * The callback is read at bind time, so holders bound before setCallback keep the old one
     * until they are bound again.
     */
    private GiftItemView.Callback callback;

    public GiftListAdapter(BaseActivity activity, CustomRecycler recycler, List<GameInfo> games) {
        this.activity = activity;
        this.games = games;
        this.iconLoader = ImageLoader.getDefaultRequest(activity);
    }

    public void setCallback(GiftItemView.Callback callback) {
        this.callback = callback;
    }

    /**
     * The list position of the row the callback was told about.
     */
    public int getPosition(ItemClickCallback holder) {
        // Gives back the position that bind last stored in that holder's clickCallback.
        return holder.position;
    }

    @Override
    public GiftItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GiftItemView(activity, LayoutInflater.from(activity).inflate(R.layout.item_recommend_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(GiftItemView holder, int position) {
        holder.bind(games.get(position), position, callback, iconLoader);
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows instead of failing.
        return games == null ? 0 : games.size();
    }
}
