/*
 * Binds one recommended game into a row and handles its two taps. bind records the game, the
 * callback and the position, because onClick needs them later and the holder is reused for other
 * rows. The receive button is visible only when the game has gifts, which lets onClick take the
 * first gift without a check.
 */
package giftlist;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter.ItemClickCallback;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.home.welfare.GiftReceiver;

import app.imageload.RequestBuilder;

/**
 * One row of the recommended gifts (item_recommend_gift): a game, its gift count and its first
 * gift with the receive button. A tap on the row opens the game's gifts; a tap on the button first
 * tells the callback which row was chosen, then receives the gift.
 */
public class GiftItemView extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface Callback {
        void onHolderSelected(ItemClickCallback holder);
    }

    private final BaseActivity activity;
    private final ImageView gameIcon;
    private final TextView gameName;
    private final TextView giftCount;
    private final TextView giftName;
    private final TextView giftContent;
    private final TextView receiveButton;
    /** The row's place in the list, handed to the callback. */
    public final ItemClickCallback clickCallback = new ItemClickCallback();
    private Callback callback;
    private GameInfo game;

    public GiftItemView(BaseActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        gameIcon = (ImageView) itemView.findViewById(R.id.iv_game_icon);
        gameName = (TextView) itemView.findViewById(cn.sy233.pay.R.id.tv_game_name);
        giftCount = (TextView) itemView.findViewById(R.id.tv_gift_count);
        giftName = (TextView) itemView.findViewById(R.id.tv_gift_name);
        giftContent = (TextView) itemView.findViewById(R.id.tv_gift_content);
        receiveButton = (TextView) itemView.findViewById(R.id.bt_gift_receive);
        itemView.setOnClickListener(this);
        receiveButton.setOnClickListener(this);
    }

    /**
     * iconLoader is the adapter's shared request builder; load and into start the icon request for
     * this row's image view.
     */
    public void bind(GameInfo game, int position, Callback callback, RequestBuilder<Drawable> iconLoader) {
        this.game = game;
        this.callback = callback;
        clickCallback.position = position;
        iconLoader.load(game.gameIcon).into(gameIcon);
        gameName.setText(game.gameName);
        // A null gift list counts as 0. For example, three gifts give the text "共 3 款礼包", and the
        // first of them is shown.
        int count = game.gifts == null ? 0 : game.gifts.size();
        giftCount.setText("共 " + count + " 款礼包");
        if (count > 0) {
            GiftModel gift = game.gifts.get(0);
            giftName.setText(gift.giftName);
            giftContent.setText(gift.giftDetail);
            receiveButton.setVisibility(View.VISIBLE);
            GiftReceiver.setUseButtonState(activity, receiveButton, gift);
        } else {
            giftName.setText("");
            giftContent.setText("");
            receiveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == receiveButton) {
            if (callback != null) {
                // The callback is told first, so the listener already knows the row through
                // clickCallback.position when GiftReceiver.handleReceive runs.
                callback.onHolderSelected(clickCallback);
            }
            GiftReceiver.handleReceive(activity, game, game.gifts.get(0));
        } else {
            // The game is passed through PublicCache under "DetailGameInfo", and the intent
            // carries no extras.
            PublicCache.getInstance().put("DetailGameInfo", game);
            activity.startActivity(new Intent(activity, GameGiftListActivity.class));
        }
    }
}
