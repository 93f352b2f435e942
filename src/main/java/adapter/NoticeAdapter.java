/*
 * Gives each row of a sectioned recycler one notice model. The row count comes from the size of
 * the notice list. Each row is inflated from a single layout. Binding looks up the notice by the
 * row index that the section item carries.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.custom_library.view.recyclerview.SectionAdapter;
import com.drararia.sy233.R;
import com.drararia.sy233.home.noticecenter.model.NoticeModel;

import java.util.List;

/**
 * 通知中心列表：标题、时间、正文，未读的通知显示红点
 */
public class NoticeAdapter extends SectionAdapter {
    private final Context context;
    private final List<NoticeModel> notices;

    public NoticeAdapter(Context context, List<NoticeModel> notices, CustomRecycler recycler) {
        super(recycler);
        this.context = context;
        this.notices = notices;
    }

    @Override
    public int getRowCount(int section) {
        // Every section reports the same count, which is the size of the whole list. A null list
        // gives zero rows.
        return notices == null ? 0 : notices.size();
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new NoticeHolder(LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false));
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder, SectionItem item) {
        NoticeHolder holder = (NoticeHolder) viewHolder;
        // item.row is used directly as the list index, so it must stay below notices.size().
        NoticeModel notice = notices.get(item.row);
        holder.titleText.setText(notice.title);
        holder.timeText.setText(notice.createDate);
        // TextUtils.isEmpty is also true for null, so a missing addition shows baseContent alone
        // and no "null" is appended. With base "A" and addition "B" the text is "AB".
        holder.contentText.setText(TextUtils.isEmpty(notice.addContent) ? notice.baseContent
                : notice.baseContent + notice.addContent);
        // GONE, unlike INVISIBLE, also frees the dot's space in the row layout.
        holder.unreadView.setVisibility(notice.isRead ? View.GONE : View.VISIBLE);
    }

    static class NoticeHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
        View unreadView;

        NoticeHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            contentText = (TextView) itemView.findViewById(R.id.tv_content);
            unreadView = itemView.findViewById(R.id.iv_unread);
        }
    }
}
