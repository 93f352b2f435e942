/*
 * Extends the base goods list with a buyer header and an empty-state view. The header is built
 * through the footer hooks when the type is TYPE_HEADER, and the empty view through the header
 * hooks when getFooterType returns TYPE_ERROR. Sort type, sort direction, selected game and header
 * model are stored by setters and read by BuyerHeaderHolder each time it binds. Header taps either
 * start an activity or report back through OnHeaderActionListener, which the host registers with
 * getItemSpan.
 */
package app.transaction;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.buyer.BuyerOrderPagerActivity;
import com.drararia.sy233.home.transaction.buyer.CollectAndHistoryActivity;
import com.drararia.sy233.home.transaction.buyer.SelectGameActivity;
import com.drararia.sy233.home.transaction.buyer.TransDynamicActivity;
import com.drararia.sy233.home.transaction.buyer.TransMyPlayedActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.model.TransBuyHeaderModel;
import com.drararia.sy233.home.usercenter.LoginActivity;

import app.goods.GoodsAdapter;
import app.util.DensityUtils;

import java.util.List;

/**
 * Item rows come from GoodsAdapter. This subclass only adds the buyer header, the empty-state
 * holder and the state they display.
 */
public class BuyerHeaderAdapter extends GoodsAdapter {

    /**
     * Compared as view types in the create methods; getHeaderType and getFooterType also return
     * them.
     */
    public static final int TYPE_HEADER = 1054;
    /**
     * getFooterType returns this while showError is set, and createHeaderViewHolder turns it into
     * a LoadErrorHolder.
     */
    public static final int TYPE_ERROR = 1055;

    /**
     * Holds the order counts and played games shown in the header. It is read in bind without a
     * null check, so it must be non-null whenever the header binds.
     */
    private TransBuyHeaderModel headerModel;
    /**
     * Stays null until getItemSpan is called. Every use in onClick checks for null first, so taps
     * just do nothing until then.
     */
    private OnHeaderActionListener listener;
    /**
     * Null means no game filter. It sets the base hideGameInfo flag and the header's filter label.
     */
    private GameInfo selectedGame;
    /**
     * Only 0, 1 and 2 map to a sort label in bind. Any other value leaves whatever label the
     * reused header view already had.
     */
    private int sortType;
    private boolean sortAscending;
    private boolean showError;
    /**
     * The most recently inflated header view. Its bottom edge is sent with onSortClicked, so it
     * stays null until a TYPE_HEADER holder has been created.
     */
    private View headerView;


    public BuyerHeaderAdapter(Context context, CustomRecycler customRecycler, List<GoodsInfo> goodsInfos, TransBuyHeaderModel headerModel, int goodsType) {
        super(context, customRecycler, goodsInfos, goodsType);
        this.headerModel = headerModel;
    }

    /**
     * Only stores the listener that header taps report to. It triggers no redraw.
     */
    public void getItemSpan(OnHeaderActionListener listener) {
        this.listener = listener;
    }

    /**
     * A full refresh is needed so the bound header rebinds and shows the new label.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        notifyDataSetChanged();
    }

    public void setSortAscending(boolean ascending) {
        this.sortAscending = ascending;
        notifyDataSetChanged();
    }

    /**
     * Redraws only adapter position 0 rather than the whole list. The non-null payload is passed
     * through to the bind for that position.
     */
    public void setHeaderModel(TransBuyHeaderModel headerModel) {
        this.headerModel = headerModel;
        notifyItemChanged(0, "");
    }

    /**
     * Rows hide their game info while a single game is selected. No refresh is triggered here, so
     * the new label and flag appear on the next bind.
     */
    public void setSelectedGame(GameInfo selectedGame) {
        this.selectedGame = selectedGame;
        hideGameInfo = (this.selectedGame != null);
    }

    public void setShowError(boolean showError) {
        this.showError = showError;
        notifyDataSetChanged();
    }

    /**
     * TYPE_HEADER is created here as a footer view type; every other type is left to the base
     * adapter.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_HEADER) {
            // Kept so a sort tap can report where the header ends.
            headerView = inflater.inflate(R.layout.item_transaction_buy_header, parent, false);
            viewHolder = new BuyerHeaderHolder(headerView);
        } else {
            viewHolder = super.createFooterViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public int getHeaderType(int section) {
        return TYPE_HEADER;
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // Base footers are bound first. The header is bound only in section 0, with login state
        // from the hosting activity, so context must be a BaseActivity.
        super.bindFooterViewHolder(holder, item);
        if (item.section == 0 && holder instanceof BuyerHeaderHolder) {
            ((BuyerHeaderHolder) holder).bind(headerModel, ((BaseActivity) context).isStateShown());
        }
    }

    /**
     * TYPE_ERROR becomes the empty-state holder inflated from error_layout; every other type is
     * left to the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_ERROR) {
            viewHolder = new LoadErrorHolder(inflater.inflate(R.layout.error_layout, parent, false));
        } else {
            viewHolder = super.createHeaderViewHolder(parent, viewType);
        }
        return viewHolder;
    }

    @Override
    public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // Only the empty-state holder is bound here. The base bind is not called, so any other
        // header holder receives no data from this method.
        if (holder instanceof LoadErrorHolder) {
            LoadErrorHolder errorHolder = (LoadErrorHolder) holder;
            // Shows the no-accounts-for-sale message and image with the retry button hidden.
            errorHolder.showError(R.mipmap.nothing, "暂无账号出售", false);
            // Moves the retry area up by 50 dp, converted to pixels for the current screen.
            errorHolder.setRetryOffset(DensityUtils.dip2px(context, -50));
        }
    }

    @Override
    public int getFooterType(int section) {
        // While showError is set, every section's footer becomes the empty view in place of the
        // base footer.
        return showError ? TYPE_ERROR : super.getFooterType(section);
    }

    public class BuyerHeaderHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.fl_go_login)
        private FrameLayout loginLayout;

        @ViewInject(R.id.ll_order_layout)
        private LinearLayout orderLayout;

        @ViewInject(R.id.tv_paying_count)
        private TextView payingCount;

        @ViewInject(R.id.tv_payed_count)
        private TextView payedCount;

        @ViewInject(R.id.tv_all_order_count)
        private TextView allOrderCount;

        @ViewInject(R.id.ll_my_played)
        private LinearLayout myPlayedLayout;

        @ViewInject(R.id.rl_game_sale_1)
        private RelativeLayout gameSaleLayout1;

        @ViewInject(R.id.iv_game_icon_1)
        private ImageView gameIcon1;

        @ViewInject(R.id.tv_game_name_1)
        private TextView gameName1;

        @ViewInject(R.id.tv_game_sale_count_1)
        private TextView gameSaleCount1;

        @ViewInject(R.id.rl_game_sale_2)
        private RelativeLayout gameSaleLayout2;

        @ViewInject(R.id.iv_game_icon_2)
        private ImageView gameIcon2;

        @ViewInject(R.id.tv_game_name_2)
        private TextView gameName2;

        @ViewInject(R.id.tv_game_sale_count_2)
        private TextView gameSaleCount2;

        @ViewInject(R.id.tv_sort_name)
        private TextView sortName;

        @ViewInject(R.id.iv_sort_arrow)
        private ImageView sortArrow;

        @ViewInject(R.id.tv_select_name)
        private TextView selectName;

        @ViewInject(R.id.iv_game_clean)
        private ImageView gameCleanButton;

        @ViewInject(R.id.line)
        private View divider;

        public BuyerHeaderHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }

        public void bind(TransBuyHeaderModel headerModel, boolean isLogin) {
            // Logged out, the header shows only the login prompt and hides the order and
            // played-game areas. Logged in, it shows the orders, and shows the played-game area
            // only if the model has at least one game.
            if (!isLogin) {
                loginLayout.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
                myPlayedLayout.setVisibility(View.GONE);
            } else {
                loginLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                if (headerModel.itemList != null && headerModel.itemList.size() > 0) {
                    myPlayedLayout.setVisibility(View.VISIBLE);
                    bindGames(headerModel.itemList);
                } else {
                    myPlayedLayout.setVisibility(View.GONE);
                }
            }
            // Counts are written in both login states, and a negative count shows as "0". For
            // example, -1 gives "0" and 3 gives "3".
            payingCount.setText(headerModel.notPayOrderNum < 0 ? "0" : (headerModel.notPayOrderNum + ""));
            payedCount.setText(headerModel.payedOrderNum < 0 ? "0" : (headerModel.payedOrderNum + ""));
            allOrderCount.setText(headerModel.allOrderNum < 0 ? "0" : (headerModel.allOrderNum + ""));

            // The labels are latest, lowest price and highest price.
            if (sortType == 0)
                sortName.setText("最新发布");
            else if (sortType == 1)
                sortName.setText("价格最低");
            else if (sortType == 2)
                sortName.setText("价格最高");
            // The arrow points up when ascending and down otherwise.
            sortArrow.setImageResource(sortAscending ? R.mipmap.sort_up : R.mipmap.sort_down);

            updateSelectedGameName();
        }

        /**
         * With no game selected, it shows the all-games label in the title color and hides the
         * clear button. Otherwise it shows the game's name in the primary color with the clear
         * button visible.
         */
        public void updateSelectedGameName() {
            if (selectedGame == null) {
                gameCleanButton.setVisibility(View.GONE);
                selectName.setText("全部游戏");
                selectName.setTextColor(context.getResources().getColor(jiguang.chat.R.color.titleBlackColor));
            } else {
                gameCleanButton.setVisibility(View.VISIBLE);
                selectName.setText(selectedGame.gameName);
                selectName.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
            }
        }

        /**
         * The caller guarantees a non-empty list. The first game always fills slot 1, and slot 2
         * is filled only when there are at least two games; later games are not shown. Each slot
         * is tagged with its GameInfo, which onClick reads back when the slot is tapped.
         */
        private void bindGames(List<GameInfo> games) {
            GameInfo gameInfo1 = games.get(0);
            iconLoader.load(gameInfo1.gameIcon).into(gameIcon1);
            gameName1.setText(gameInfo1.gameName);
            gameSaleCount1.setText(gameInfo1.onsaleNum + "个账号在售");
            gameSaleLayout1.setTag(gameInfo1);

            if (games.size() > 1) {
                divider.setVisibility(View.VISIBLE);
                gameSaleLayout2.setVisibility(View.VISIBLE);
                GameInfo gameInfo2 = games.get(1);
                iconLoader.load(gameInfo2.gameIcon).into(gameIcon2);
                gameName2.setText(gameInfo2.gameName);
                gameSaleCount2.setText(gameInfo2.onsaleNum + "个账号在售");
                gameSaleLayout2.setTag(gameInfo2);
            } else {
                // INVISIBLE rather than GONE, so the row keeps its layout space with only one
                // game.
                divider.setVisibility(View.INVISIBLE);
                gameSaleLayout2.setVisibility(View.INVISIBLE);
            }
        }

        @ViewClick(values = {R.id.fl_all_order, R.id.fl_collect, R.id.fl_history,
                R.id.fl_payed, R.id.fl_paying,
                R.id.ll_sort_type, R.id.ll_select_game,
                R.id.iv_game_clean, R.id.rl_game_sale_1, R.id.rl_game_sale_2,
                jiguang.chat.R.id.tv_login, R.id.tv_more, R.id.tv_trans_dynamic})
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // History and favorites open the same activity, told apart by type 0 and type 1.
                case R.id.fl_history: {
                    intent = new Intent(context, CollectAndHistoryActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                } break;
                case R.id.fl_collect: {
                    intent = new Intent(context, CollectAndHistoryActivity.class);
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                } break;
                // The order pager opens on page 0 for all orders, 1 for unpaid and 2 for paid.
                case R.id.fl_all_order: {
                    intent = new Intent(context, BuyerOrderPagerActivity.class);
                    intent.putExtra("page", 0);
                    context.startActivity(intent);
                } break;
                case R.id.fl_paying: {
                    intent = new Intent(context, BuyerOrderPagerActivity.class);
                    intent.putExtra("page", 1);
                    context.startActivity(intent);
                } break;
                case R.id.fl_payed: {
                    intent = new Intent(context, BuyerOrderPagerActivity.class);
                    intent.putExtra("page", 2);
                    context.startActivity(intent);
                } break;
                case R.id.ll_sort_type: {
                    // The direction is reset to ascending, which redraws the list. Then the
                    // header's bottom edge, in its parent's coordinates, is reported to the
                    // listener.
                    setSortAscending(true);
                    if (listener != null) {
                        listener.onSortClicked(headerView.getBottom());
                    }
                } break;
                case R.id.ll_select_game: {
                    intent = new Intent(context, SelectGameActivity.class);
                    context.startActivity(intent);
                } break;
                case R.id.iv_game_clean: {
                    if (listener != null) {
                        // Null tells the listener to clear the game filter. The adapter's own
                        // selectedGame stays as it is until setSelectedGame is called.
                        listener.onGameSelected(null);
                    }
                } break;
                case R.id.rl_game_sale_1:
                case R.id.rl_game_sale_2: {
                    if (listener != null) {
                        // The tag is the GameInfo that bindGames stored on this slot.
                        GameInfo gameInfo = (GameInfo) v.getTag();
                        listener.onGameSelected(gameInfo);
                    }
                } break;
                case jiguang.chat.R.id.tv_login: {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                } break;
                case R.id.tv_more: {
                    intent = new Intent(context, TransMyPlayedActivity.class);
                    context.startActivity(intent);
                } break;
                case R.id.tv_trans_dynamic: {
                    intent = new Intent(context, TransDynamicActivity.class);
                    context.startActivity(intent);
                } break;
            }
        }
    }

    /**
     * If the inflated layout has no rl_root_load view, findViews leaves every field null, and
     * showError, setContentVisible and setRetryOffset would then throw.
     */
    public class LoadErrorHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rootLayout;
        private View loadingView;
        private View retryLayout;

        private ImageView errorImage;
        private TextView errorText;
        private TextView retryButton;

        public LoadErrorHolder(View itemView) {
            super(itemView);

            findViews(itemView);
        }

        public void findViews(View root) {
            rootLayout = (RelativeLayout) root.findViewById(R.id.rl_root_load);
            if (rootLayout != null) {
                loadingView = (View) rootLayout.findViewById(R.id.baseLoadingView);
                retryLayout = (View) rootLayout.findViewById(R.id.retry_layout);
                errorImage = (ImageView) rootLayout.findViewById(R.id.show_error_img);
                errorText = (TextView) rootLayout.findViewById(R.id.show_error_text);
                retryButton = (TextView) rootLayout.findViewById(R.id.show_error_retry);
            }
        }

        public void showError(int resId, String text, boolean showRetry) {
            errorImage.setImageResource(resId);
            errorText.setText(text);
            if (showRetry) {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.GONE);
            }
            setContentVisible(true);
        }

        /**
         * The loading view is always hidden; the root and the retry area follow the flag.
         */
        public void setContentVisible(boolean visible) {
            rootLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            loadingView.setVisibility(View.GONE);
            retryLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setRetryOffset(int offset) {
            retryLayout.setTranslationY(offset);
        }
    }

    /**
     * onSortClicked receives the header view's bottom edge. onGameSelected receives the tapped
     * game, or null when the filter is cleared.
     */
    public interface OnHeaderActionListener {
        void onSortClicked(int bottom);

        void onGameSelected(GameInfo game);
    }
}
