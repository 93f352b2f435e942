/*
 * Shows a list of words and passes a tapped word to an optional OnWordClickListener.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindHolder.
 */
package app.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;

import java.util.List;

public class WordListAdapter extends RecyclerView.Adapter {

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
    private Context context;
    private List<String> words;
    private OnWordClickListener listener;

    /**
     * Can be set or replaced at any time, since the field is read when a click happens rather than
     * when rows are bound.
     */
    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((WordHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public WordListAdapter(Context context, List<String> words) {
        this.context = context;
        this.words = words;
    }

    public WordHolder createHolder(ViewGroup parent, int viewType) {
        WordHolder holder = new WordHolder(View.inflate(context, R.layout.item_word_list, null));
        return holder;
    }

    /**
     * Each bind installs a new listener that captures this row's word, so a recycled row reports
     * the word it now shows. With no listener set, a tap does nothing.
     */
    public void bindHolder(WordHolder holder, int position) {
        final String word = words.get(position);
        holder.wordView.setText(word);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWordClick(word);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return words == null ? 0 : words.size();
    }

    /**
     * An inner holder whose private fields are filled by ViewInjector from their annotations.
     */
    public class WordHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_word)
        private TextView wordView;

        @ViewInject(R.id.ll_item_view)
        private LinearLayout itemLayout;

        public WordHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }
}
