/*
 * Shows goods in a sectioned RecyclerView whose single section wraps the list given to the
 * constructor. Each row is filled by GoodsViewHolder: game and goods details first, then order
 * status text and buttons chosen by role, then which layouts show according to the mode bit flags.
 * Tapping a row either toggles its selection in select mode, or puts the GoodsInfo into
 * PublicCache and opens an order-detail or goods-detail screen. Taps on the delete and pay buttons
 * branch on the buttons' current label text. These taps either call OnGoodsActionListener or open
 * an edit or confirm-order screen. Selection changes run through applySelection, which calls
 * OnDataChangedListener and then redraws every row.
 */
package app.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.PagedList;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsOrderDetailActivity;
import com.drararia.sy233.home.transaction.buyer.TransSureOrderActivity;
import com.drararia.sy233.home.transaction.model.GoodsInfo;
import com.drararia.sy233.home.transaction.seller.GoodsInformationActivity;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends SectionAdapter {
    /**
     * The flag values 1, 4 and 8 are separate bits, so they can be OR'd into mode. For example,
     * FLAG_TIME | FLAG_ORDER is 12.
     */
    public static final int FLAG_SINGLE = 1;
    public static final int FLAG_TIME = 4;
    public static final int FLAG_ORDER = 8;
    /**
     * When true, rows show singleLayout instead of gameLayout. At its default of false, the game
     * layout is shown.
     */
    protected boolean hideGameInfo;
    protected int mode;// combination of FLAG_SINGLE, FLAG_TIME and FLAG_ORDER
    /**
     * Role picks bindBuyerState or bindSellerState. It also sets the "role" extra (0 buyer, 1
     * seller) and decides whether the server line gets a sub-account prefix.
     */
    public enum Role {SELLER, BUYER}
    protected Role role = Role.BUYER;
    protected Context context;
    /**
     * The constructor adds exactly one PagedList here, and applySelection works only on index 0.
     */
    protected List<PagedList<GoodsInfo>> sectionLists;
    protected LayoutInflater inflater;
    private OnDataChangedListener dataListener;
    private OnGoodsActionListener actionListener;
    private boolean selectMode;
    /**
     * A value of 1 selects all rows and 2 clears all rows on the next applySelection. Any other
     * value, such as the 0 set by a row tap, leaves the flags as they are.
     */
    private int selectAction;
    /**
     * Game icons use iconLoader (default request). Goods pictures use picLoader (colour
     * placeholder request).
     */
    protected app.imageload.RequestBuilder<Drawable> iconLoader;
    protected app.imageload.RequestBuilder<Drawable> picLoader;
    /**
     * The games list becomes the only section, wrapped in a PagedList. The inflater comes from the
     * context's system service, and both image requests are built once here.
     */
    public GoodsAdapter(Context context, CustomRecycler customRecycler, List<GoodsInfo> games,int mode) {
        super(customRecycler);
        this.context = context;
        sectionLists = new ArrayList<PagedList<GoodsInfo>>();
        this.mode = mode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sectionLists.add(new PagedList<GoodsInfo>(games));
        iconLoader = ImageLoader.getDefaultRequest(context);
        picLoader = ImageLoader.getColorPlaceholderRequest(context);
    }
    public void setOnDataChangedListener(OnDataChangedListener dataListener) {
        this.dataListener = dataListener;
    }
    public void setOnGoodsActionListener(OnGoodsActionListener actionListener) {
        this.actionListener = actionListener;
    }
    /**
     * Only stored here. Rows pick it up the next time they are bound, so already drawn rows keep
     * their look until the caller refreshes.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }
    /**
     * Takes effect only when applySelection runs next.
     */
    public void setSelectAction(int selectAction) {
        this.selectAction = selectAction;
    }
    public void setRole(Role role) {
        this.role = role;
    }
    @Override
    public int getSectionCount() {
        return sectionLists.size();
    }
    @Override
    public int getRowCount(int section) {
        return sectionLists.get(section).size();
    }
    /**
     * With selectAction 1, every item in section 0 gets isSelect true; with 2, every item gets
     * false. The listener is told before notifyDataSetChanged rebinds the rows, and rebinding sets
     * each check box from isSelect.
     */
    public void applySelection() {
        if (sectionLists != null) {
            if (selectAction == 1) {
                for (GoodsInfo info : sectionLists.get(0).getItems()) {
                    info.isSelect = true;
                }
            } else if (selectAction == 2) {
                for (GoodsInfo info : sectionLists.get(0).getItems()) {
                    info.isSelect = false;
                }
            }
            if (dataListener != null) {
                dataListener.onDataChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Footers are an empty plain View with no content.
     */
    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent, int m_id) {
        View view = new View(recycler.getContext());
        return new RecyclerView.ViewHolder(view) {
        };
    }
    /**
     * Binding order: game details, then role-specific status, then mode visibility. The GoodsInfo
     * is put into the button and row tags so the click handlers can read it back from the view.
     * Because holders are reused, each tag must be set on every bind.
     */
    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder vh, SectionItem item) {
        final GoodsViewHolder holder = (GoodsViewHolder) vh;
        GoodsInfo info = sectionLists.get(item.section).getItem(item.row);
        holder.bindGameInfo(info);
        holder.bindInfo(info);
        holder.applyModeVisibility();
        holder.payButton.setTag(info);
        holder.deleteButton.setTag(info);
        if (selectMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            // The content is shifted 35 dp to the right while the select column shows. In the else
            // branch the scroll is reset to 0, so a recycled row never keeps the shift.
            holder.contentView.scrollTo(-DensityUtils.dip2px(context, 35.0F), 0);
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            holder.contentView.scrollTo(0, 0);
        }
        holder.selectBox.setChecked(info.isSelect);
        holder.itemView.setTag(info);
        // A tap in select mode sets selectAction to 0 before calling applySelection. Without that,
        // a stored select-all or clear-all would be applied again and undo the single toggle.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoodsInfo tag = (GoodsInfo) v.getTag();
                if (selectMode) {
                    selectAction = 0;
                    tag.isSelect = !tag.isSelect;
                    applySelection();
                } else {
                    // In order mode the GoodsInfo is cached under "goodsOrderInfo" along with a
                    // role extra; otherwise it is cached under "goodsInfo". Each put happens
                    // before startActivity so the cache already holds the item when the screen
                    // starts.
                    if ((mode & FLAG_ORDER) == FLAG_ORDER) {
                        Intent intent = new Intent(context, GoodsOrderDetailActivity.class);
                        if (role == Role.BUYER) {
                            intent.putExtra("role", 0);
                        } else {
                            intent.putExtra("role", 1);
                        }
                        PublicCache.getInstance().put("goodsOrderInfo", tag);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, GoodsDetailActivity.class);
                        PublicCache.getInstance().put("goodsInfo", tag);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int m_id) {
        // The item is inflated without a parent, so the layout root's XML layout parameters are
        // not applied.
        return new GoodsViewHolder(inflater.inflate(R.layout.item_goods_base, null));
    }

    /**
     * The holder is an inner class, so it reads the adapter's role, mode, hideGameInfo, loaders
     * and listeners. Its fields are filled by ViewInjector from the ViewInject ids.
     */
    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.iv_game_icon)
        protected ImageView gameIconView;
        @ViewInject(cn.sy233.pay.R.id.tv_game_name)
        protected TextView gameNameView;
        @ViewInject(R.id.tv_server_name)
        protected TextView serverNameView;
        @ViewInject(R.id.tv_goods_name)
        protected TextView goodsNameView;
        @ViewInject(R.id.ll_money)
        protected LinearLayout moneyLayout;
        @ViewInject(R.id.tv_trans_money_2)
        protected TextView transMoney2View;
        @ViewInject(R.id.iv_goods_pic)
        protected ImageView goodsPicView;
        @ViewInject(R.id.tv_goods_title)
        protected TextView goodsTitleView;
        @ViewInject(R.id.tv_game_service)
        protected TextView gameServiceView;
        @ViewInject(R.id.rl_game_layout)
        protected RelativeLayout gameLayout;
        @ViewInject(R.id.rl_single_layout)
        protected RelativeLayout singleLayout;
        @ViewInject(R.id.interval)
        protected View intervalView;
        @ViewInject(R.id.ll_title_layout)
        protected LinearLayout titleLayout;
        @ViewInject(R.id.ll_time_layout)
        protected LinearLayout timeLayout;
        @ViewInject(R.id.tv_time_desc)
        protected TextView timeDescView;
        @ViewInject(R.id.tv_time)
        protected TextView timeView;
        @ViewInject(R.id.tv_trans_money_1)
        protected TextView transMoney1View;
        @ViewInject(R.id.ll_order_layout)
        protected LinearLayout orderLayout;
        @ViewInject(R.id.tv_trans_desc)
        protected TextView transDescView;
        @ViewInject(R.id.tv_trans_time)
        protected TextView transTimeView;
        @ViewInject(jiguang.chat.R.id.tv_delete)
        protected TextView deleteButton;
        @ViewInject(R.id.tv_pay)
        protected TextView payButton;
        @ViewInject(jiguang.chat.R.id.cb_select)
        public CheckBox selectBox;
        @ViewInject(R.id.fl_select)
        public FrameLayout selectLayout;
        @ViewInject(R.id.ll_content)
        public View contentView;
        @ViewInject(R.id.iv_role_state)
        private ImageView roleStateView;
        @ViewInject(R.id.tv_given_buyer_1)
        private TextView givenBuyer1View;
        @ViewInject(R.id.tv_given_buyer_2)
        private TextView givenBuyer2View;

        public GoodsViewHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

        /**
         * The handler is registered through ViewClick for both buttons and reads the GoodsInfo
         * from the tag set in bindViewHolder. A delete labelled "如何登录" reports type 0. A delete
         * labelled "删除" or "取消出售" reports type 1 for a buyer and calls onGoodsCancelled for a
         * seller. Any other label does nothing, and so does a null listener.
         */
        @ViewClick(values = {jiguang.chat.R.id.tv_delete, R.id.tv_pay})
        public void onItemButtonClick(View view) {
            GoodsInfo info = (GoodsInfo) view.getTag();
            switch (view.getId()) {
                case jiguang.chat.R.id.tv_delete:
                    if ("如何登录".equals(deleteButton.getText())) {
                        if (actionListener != null) {
                            actionListener.onGoodsDeleted(info, 0);
                        }
                    } else if ("删除".equals(deleteButton.getText()) || "取消出售".equals(deleteButton.getText())) {
                        if (role == Role.BUYER) {
                            if (actionListener != null) {
                                actionListener.onGoodsDeleted(info, 1);
                            }
                        } else {
                            if (actionListener != null) {
                                actionListener.onGoodsCancelled(info);
                            }
                        }
                    }
                    break;
                case R.id.tv_pay:
                    // "修改" opens GoodsInformationActivity with action "1", the goodsId and modify
                    // true. "支付" caches the item under "sureOrder" before opening
                    // TransSureOrderActivity.
                    if ("修改".equals(payButton.getText())) {
                        Intent intent = new Intent(context, GoodsInformationActivity.class);
                        intent.putExtra("action", "1");
                        intent.putExtra("goodsId", info.goodsId);
                        intent.putExtra("modify", true);
                        context.startActivity(intent);
                    } else if ("支付".equals(payButton.getText())) {
                        Intent intent = new Intent(context, TransSureOrderActivity.class);
                        PublicCache.getInstance().put("sureOrder", info);
                        context.startActivity(intent);
                    }
                    break;
            }
        }
        /**
         * For a seller whose sonNickname is "a" and txService is "s1", the server line reads "小号：a
         * | 区服：s1"; a buyer sees only "区服：s1". Each visibility is set in both directions so
         * recycled rows carry nothing over.
         */
        public final void bindGameInfo(GoodsInfo info) {
            iconLoader.load(info.gameIcon).into(gameIconView);
            gameNameView.setText(info.gameName);
            serverNameView.setText((role == Role.SELLER ? "小号：" + info.sonNickname + " | " : "") + "区服：" + info.txService);
            goodsNameView.setText(info.goodsTitle);
            transMoney2View.setText(NumberFormatter.formatAmount((double) info.goodsPrice));
            picLoader.load(info.goodsPic).into(goodsPicView);
            goodsTitleView.setText(info.goodsTitle);
            gameServiceView.setText("区服：" + info.txService);
            // TextUtils.isEmpty treats both null and "" as empty, so these labels show only when a
            // buyer id is present.
            givenBuyer1View.setVisibility(TextUtils.isEmpty(info.buyerId) ? View.GONE : View.VISIBLE);
            givenBuyer2View.setVisibility(TextUtils.isEmpty(info.buyerId) ? View.GONE : View.VISIBLE);
            // The role-state icon appears only at status 6: role_out for roleState 1, role_in for
            // 2, and no image otherwise while the view stays visible.
            if (info.status == 6) {
                roleStateView.setVisibility(View.VISIBLE);
                if (info.roleState == 1) {
                    roleStateView.setImageResource(R.mipmap.role_out);
                } else if (info.roleState == 2) {
                    roleStateView.setImageResource(R.mipmap.role_in);
                } else {
                    roleStateView.setImageDrawable(null);
                }
            } else {
                roleStateView.setVisibility(View.GONE);
            }
            gameLayout.setVisibility(hideGameInfo ? View.GONE : View.VISIBLE);
            singleLayout.setVisibility(hideGameInfo ? View.VISIBLE : View.GONE);
        }
        /**
         * The on-sale time is always bound. With role as null, neither status branch runs.
         */
        public final void bindInfo(GoodsInfo info) {
            bindOnSaleTime(info);
            if (role == Role.BUYER) {
                bindBuyerState(info);
            } else if (role == Role.SELLER) {
                bindSellerState(info);
            }
        }
        public void bindOnSaleTime(GoodsInfo info) {
            timeDescView.setText("上架时间：");
            timeView.setText(DateUtils.formatSlashDateTime(info.onSaleTime));
            transMoney1View.setText(NumberFormatter.formatAmount((double) info.goodsPrice));
        }
        /**
         * Both buttons are hidden first, so statuses 1 and 2 leave them hidden. Status 0 shows
         * both buttons and status 3 shows delete only. An unlisted status leaves the status texts
         * from the row's previous binding. The labels set here are the texts onItemButtonClick
         * matches on.
         */
        public void bindBuyerState(GoodsInfo info) {
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            switch (info.orderStatus) {
                case 0:
                    payButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    transDescView.setText("待支付");
                    transTimeView.setText(" (将于" + DateUtils.formatTime(info.orderOffTime) + "关闭)");
                    deleteButton.setText("删除");
                    payButton.setText("支付");
                    break;
                case 1:
                    transDescView.setText("交易成功");
                    transTimeView.setText(" (" + DateUtils.formatSlashDateTime(info.payTime) + ")");
                    break;
                case 2:
                    transDescView.setText("交易失败");
                    transTimeView.setText("");
                    break;
                case 3:
                    deleteButton.setVisibility(View.VISIBLE);
                    transDescView.setText("交易关闭");
                    transTimeView.setText("");
                    deleteButton.setText("删除");
                    break;
            }
        }
        /**
         * Sellers never get either button from this method, whatever the status.
         */
        public void bindSellerState(GoodsInfo info) {
            deleteButton.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            switch (info.orderStatus) {
                case 0:
                    transDescView.setText("待买家支付");
                    transTimeView.setText(" (将于" + DateUtils.formatTime(info.orderOffTime) + "关闭)");
                    break;
                case 1:
                    transDescView.setText("交易成功");
                    transTimeView.setText(" (" + DateUtils.formatSlashDateTime(info.payTime) + ")");
                    break;
                case 2:
                    transDescView.setText("交易失败");
                    transTimeView.setText("");
                    break;
                case 3:
                    transDescView.setText("交易关闭");
                    transTimeView.setText("");
                    break;
            }
        }

        /**
         * The flags are checked in the order SINGLE, TIME, ORDER, and later branches override
         * earlier ones. For example, mode 5 (SINGLE | TIME) ends with the title visible, money
         * hidden and the interval visible. Mode 0 changes nothing and leaves the previous or XML
         * state.
         */
        public final void applyModeVisibility() {
            if ((mode & FLAG_SINGLE) == FLAG_SINGLE) {
                titleLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.VISIBLE);
                intervalView.setVisibility(View.GONE);
            }
            if ((mode & FLAG_TIME) == FLAG_TIME) {
                titleLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.VISIBLE);
                orderLayout.setVisibility(View.GONE);
                moneyLayout.setVisibility(View.GONE);
                intervalView.setVisibility(View.VISIBLE);
            }
            if ((mode & FLAG_ORDER) == FLAG_ORDER) {
                titleLayout.setVisibility(View.VISIBLE);
                timeLayout.setVisibility(View.GONE);
                orderLayout.setVisibility(View.VISIBLE);
                moneyLayout.setVisibility(View.VISIBLE);
                intervalView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnDataChangedListener {
        void onDataChanged();
    }

    /**
     * onGoodsDeleted gets type 0 from a "如何登录" delete and type 1 from a buyer's "删除" or "取消出售"
     * delete.
     */
    public interface OnGoodsActionListener {
        void onGoodsDeleted(GoodsInfo info, int type);
        void onGoodsCancelled(GoodsInfo info);
    }
}
