/*
 * Renders transaction records in a sectioned recycler list. Each row's label, amount sign, unit
 * and colour are chosen from the record's type code string. Each record is stored as its row
 * view's tag, so the one adapter-wide click listener can recover it and open the detail screen
 * with the record as the "data" extra. The display mode given at construction changes only how
 * type "2" rows show their amount.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.imageload.RequestBuilder;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.model.TransactionRecordModel;
import com.drararia.sy233.home.usercenter.wallet.TransactionDetailActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import java.util.List;

public class TransactionRecordAdapter extends SectionAdapter implements View.OnClickListener {
    private RequestBuilder<Drawable> imageRequest;
    private Context context;
    private CustomRecycler recycler;
    private List<TransactionRecordModel> transactions;
    /**
     * A value of 0 shows type "2" amounts in 元; any other value shows the pMoney count with the
     * unit 个.
     */
    private int displayMode;

    public TransactionRecordAdapter(Context context, CustomRecycler recycler, List<TransactionRecordModel> transactions, int displayMode) {
        super(recycler);
        this.context = context;
        this.recycler = recycler;
        this.transactions = transactions;
        this.displayMode = displayMode;
        imageRequest = ImageLoader.getDefaultRequest(context);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with no parent, so the layout_ attributes on the item's root
        // element are not applied.
        return new TransactionRecordViewHolder(View.inflate(context, R.layout.transaction_record_item, null));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionAdapter.SectionItem from) {
        TransactionRecordViewHolder holder = (TransactionRecordViewHolder) viewHolder;
        int position = from.row;
        TransactionRecordModel transaction = transactions.get(position);
        // The tag is how onClick finds the record, because one listener (this adapter) serves
        // every row.
        holder.rootView.setTag(transaction);
        holder.rootView.setOnClickListener(this);
        // These are the defaults each branch may override: a "-" sign, the absolute amount
        // formatted as a price, and the unit 元. The sign therefore comes only from this variable
        // and never from the number itself.
        String sign = "-";
        String amount = NumberFormatter.formatPrice((double) Math.abs(transaction.getAmount()));
        String unit = "元";
        // equals is called on this value below, so getTxTypes must not return null.
        String types = transaction.getTxTypes();
        if (types.equals("2")) {
            holder.nameView.setText(transaction.getGameName() + " - " + transaction.getItemName());
            holder.amountView.setTextColor(context.getResources().getColor(R.color.record_red));
            // a non-zero display mode shows the amount in platform coins
            if (displayMode != 0) {
                // This branch reads pMoney instead of amount; the absolute value is shown
                // unformatted as a count.
                amount = "" + Math.abs(transaction.getpMoney());
                unit = "个";
            }
        } else if (types.equals("1")) {
            sign = "+";
            holder.nameView.setText("余额充值");
            holder.amountView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        } else if (types.equals("3")) {
            sign = "+";
            unit = "个";
            holder.amountView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
            holder.nameView.setText(transaction.getTxDesc());
            amount = "" + Math.abs(transaction.getAmount());
        } else if (types.equals("5")) {
            // Zero counts as incoming, so an amount of 0 gets "+" and the primary colour.
            if (transaction.getAmount() >= 0) {
                sign = "+";
                holder.nameView.setText("出售小号：" + transaction.getGameName());
                holder.amountView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
            } else {
                holder.nameView.setText("购买小号：" + transaction.getGameName());
                holder.amountView.setTextColor(context.getResources().getColor(R.color.record_red));
            }
        } else if (types.equals("6")) {
            holder.nameView.setText("余额提现");
            holder.amountView.setTextColor(context.getResources().getColor(R.color.record_red));
        } else if (types.equals("7")) {
            // Same split as type "5": amounts of zero or more are shown as received, negative ones
            // as paid out.
            if (transaction.getAmount() >= 0) {
                sign = "+";
                holder.nameView.setText("来自他人的充值");
                holder.amountView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
            } else {
                holder.nameView.setText("为他人充值");
                holder.amountView.setTextColor(context.getResources().getColor(R.color.record_red));
            }
        } else if (types.equals("8")) {
            // Like type "3", the amount is shown as a count with 个, but with a fixed label.
            unit = "个";
            sign = "+";
            holder.nameView.setText("IOS平台币充值");
            amount = "" + Math.abs(transaction.getAmount());
            holder.amountView.setTextColor(context.getResources().getColor(jiguang.chat.R.color.colorPrimary));
        } else {
            // Any other code, including "6"-like debits not listed, falls back to txDesc in red
            // with the default "-" sign.
            holder.nameView.setText(transaction.getTxDesc());
            holder.amountView.setTextColor(context.getResources().getColor(R.color.record_red));
        }
        // Worked example: type "5" with amount -30 gives sign "-", amount formatPrice(30.0) and
        // unit 元, shown as "-" + that text + "元".
        holder.amountView.setText(sign + amount + unit);
        holder.timeView.setText(transaction.getTime());
    }

    @Override
    public int getRowCount(int i) {
        return transactions == null ? 0 : transactions.size();
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.canClick()) {
            // The tag set in bindViewHolder supplies the record. Passing it through putExtra needs
            // the model to be Serializable or Parcelable.
            TransactionRecordModel transaction = (TransactionRecordModel) view.getTag();
            Intent intent = new Intent(context, TransactionDetailActivity.class);
            intent.putExtra("data", transaction);
            context.startActivity(intent);
        }
    }

    /**
     * The holder looks up its views by id once, so later binds only set text and colours.
     */
    public static class TransactionRecordViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView timeView;
        private TextView amountView;

        public TransactionRecordViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.tv_record_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_record_time);
            amountView = (TextView) itemView.findViewById(R.id.tv_record_amount);
        }
    }
}
