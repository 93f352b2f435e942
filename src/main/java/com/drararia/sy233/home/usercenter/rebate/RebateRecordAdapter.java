/*
 * Binds a list of RebateModel rebate applications into RecyclerView rows, each showing the game
 * icon, titles, apply time, a status label and an action button that depends on the status. The
 * adapter keeps the caller's list by reference, so its owner changes that list and then calls
 * notifyDataSetChanged. Each holder stores the bound model as a tag on the row and on the button.
 * A row tap hands that model to RebateRecordDetailActivity through PublicCache, and a button tap
 * goes to the OnActionClickListener given to setActionListener.
 */
package com.drararia.sy233.home.usercenter.rebate;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.game.model.RebateModel;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import java.util.List;

public class RebateRecordAdapter extends RecyclerView.Adapter<RebateRecordAdapter.RebateRecordViewHolder> {

    private List<RebateModel> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Built once in the constructor and reused for every row's icon load.
     */
    private RequestBuilder<Drawable> imageRequests;

    /**
     * Receives taps on a row's action button, with that row's model; bind shows the button only
     * for statuses 0, 4, 5 and 6.
     */
    interface OnActionClickListener {
        void onActionClick(RebateModel item);
    }

    /**
     * Stays null until setActionListener is called; button taps are ignored until then.
     */
    private OnActionClickListener listener;

    public RebateRecordAdapter(Context context, List<RebateModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(this.context);
        imageRequests = ImageLoader.getDefaultRequest(this.context);
    }

    public void setActionListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RebateRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RebateRecordViewHolder(inflater.inflate(R.layout.item_rebate_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RebateRecordAdapter.RebateRecordViewHolder holder, int position) {
        // position indexes the shared list directly, so that list must not change without a notify
        // call, or this can read past its end.
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class RebateRecordViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @ViewInject(R.id.tv_status)
        private TextView statusView;
        @ViewInject(R.id.bt_action)
        private TextView actionButton;
        @ViewInject(R.id.iv_game_icon)
        private ImageView gameIconView;
        @ViewInject(R.id.tv_rebate_name)
        private TextView rebateNameView;
        @ViewInject(R.id.tv_game_name)
        private TextView gameNameView;
        @ViewInject(R.id.tv_apply_time)
        private TextView applyTimeView;

        public RebateRecordViewHolder(View itemView) {
            super(itemView);
            // Injection has to run before the listener calls below, because it is what fills
            // actionButton from its @ViewInject id.
            ViewInjector.inject(this, itemView);
            itemView.setOnClickListener(this);
            actionButton.setOnClickListener(this);
        }

        public void bind(RebateModel model) {
            // The tags are rewritten on every bind so that, after a holder is recycled, onClick
            // reads the model now shown rather than the first one bound.
            itemView.setTag(model);
            actionButton.setTag(model);
            imageRequests.load(model.gameIcon).into(gameIconView);
            rebateNameView.setText(model.title);
            gameNameView.setText(model.gameName);
            applyTimeView.setText("" + DateUtils.formatDateMinute(model.createTime));
            // Hidden first so that a status outside 0 to 6 ends with no button; cases 0, 4, 5 and
            // 6 make it visible again.
            actionButton.setVisibility(View.GONE);
            switch (model.status) {
                case 0:
                    statusView.setText("");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("");
                    break;
                case 1:
                    statusView.setText("");
                    actionButton.setVisibility(View.GONE);
                    break;
                case 2:
                    statusView.setText("");
                    actionButton.setVisibility(View.GONE);
                    break;
                case 3:
                    statusView.setText("");
                    actionButton.setVisibility(View.GONE);
                    break;
                case 4:
                    statusView.setText("");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("");
                    break;
                case 5:
                    statusView.setText("");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("");
                    break;
                case 6:
                    statusView.setText("");
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText("");
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // For a row tap, the model goes into PublicCache before the activity starts, because
            // RebateRecordDetailActivity reads DATA_KEY in onCreate and finishes if it finds
            // nothing.
            if (v == itemView) {
                RebateModel model = (RebateModel) v.getTag();
                PublicCache.getInstance().put(RebateRecordDetailActivity.DATA_KEY, model);
                context.startActivity(new Intent(context, RebateRecordDetailActivity.class));
            } else if (v == actionButton) {
                if (listener != null) {
                    listener.onActionClick((RebateModel) v.getTag());
                }
            }
        }
    }
}
