/*
 * Shows one game's small accounts as a single-section list: row 0 becomes a plain title text, and
 * every other row an account entry with nickname, age, recharge total and a check mark. Rows map
 * straight onto indexes of accounts, so the title row uses up the list's first element. The check
 * mark shows when a model's son id equals selectId. Taps go to the listener set through
 * setOnAccountSelectListener, which receives the tapped model.
 */
package transaction;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.transaction.model.SaleSmallAccountModel;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

/**
 * The small accounts a seller can sell in one game. Row 0 is the list's title (the screen puts an
 * empty model there); a tap on any other row picks that account. The account chosen before
 * carries a check mark.
 */
public class SaleSmallAccountAdapter extends SectionAdapter {

    /**
     * getItemSpan returns these values, and createItemViewHolder tests for TYPE_TITLE to tell the
     * title from an account row.
     */
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_ACCOUNT = 2;

    private final Context context;
    private final List<SaleSmallAccountModel> accounts;
    /**
     * Son id of the account picked before; a null or unmatched id leaves every check mark hidden.
     */
    private final String selectId;
    private final LayoutInflater inflater;
    private OnAccountSelectListener listener;

    public SaleSmallAccountAdapter(Context context, List<SaleSmallAccountModel> accounts, CustomRecycler recycler, String selectId) {
        super(recycler);
        this.context = context;
        this.accounts = accounts;
        this.selectId = selectId;
        inflater = LayoutInflater.from(context);
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getRowCount(int section) {
        // Counts the title placeholder too, so row numbers equal list indexes; four models give
        // the title plus three accounts.
        return accounts.size();
    }

    @Override
    public int getItemSpan(SectionItem item) {
        // Only row 0 is the title; every other row is an account.
        return item.row == 0 ? TYPE_TITLE : TYPE_ACCOUNT;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int type) {
        if (type == TYPE_TITLE) {
            TextView title = new TextView(context);
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            // Horizontal padding equals the activity margin and vertical padding half of it: a 16
            // px margin gives 16 left and right, 8 top and bottom.
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setText("请选择要卖出的小号");
            return new RecyclerView.ViewHolder(title) {
            };
        }
        return new AccountHolder(inflater.inflate(R.layout.item_sale_small_account, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, SectionItem item) {
        // The title holder has nothing to bind.
        if (!(holder instanceof AccountHolder)) {
            return;
        }
        final SaleSmallAccountModel model = accounts.get(item.row);
        AccountHolder accountHolder = (AccountHolder) holder;
        accountHolder.nickname.setText(model.getSonNickname());
        // Joins the account's age in days with its recharge total, formatted by NumberFormatter,
        // into one line.
        accountHolder.desc.setText("已创建" + model.sonExistDays + "天，累计充值"
                + NumberFormatter.formatDecimal(model.totalRechargeMoney) + "元");
        // INVISIBLE rather than GONE keeps the mark's space on every row. getSonId is called on
        // directly, so every account model bound here needs a son id.
        accountHolder.check.setVisibility(model.getSonId().equals(selectId) ? View.VISIBLE : View.INVISIBLE);
        accountHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before a listener is set do nothing.
                if (listener != null) {
                    listener.onAccountSelected(model);
                }
            }
        });
    }

    static class AccountHolder extends RecyclerView.ViewHolder {
        final TextView nickname;
        final TextView desc;
        final ImageView check;

        AccountHolder(View itemView) {
            super(itemView);
            nickname = (TextView) itemView.findViewById(R.id.tv_small_account_name);
            desc = (TextView) itemView.findViewById(R.id.tv_small_account_desc);
            check = (ImageView) itemView.findViewById(R.id.iv_small_account_check);
        }
    }

    public interface OnAccountSelectListener {
        void onAccountSelected(SaleSmallAccountModel model);
    }
}
