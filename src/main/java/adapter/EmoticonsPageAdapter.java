/*
 * Lays the pages of every set end to end: a pager position is mapped to a set and a page within it
 * by summing page counts in set order. Each page is a new EmoticonPageView whose grid uses one
 * PageGridAdapter as both adapter and click listener. The view itself is the pager's key object,
 * added on instantiate and removed on destroy.
 */
package adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararia.sy233.jchat.view.keyboard.widget.EmoticonPageView;
import com.sj.emoji.EmojiBean;

import entity.EmoticonEntity;
import entity.EmoticonSet;
import listener.EmoticonClickListener;
import util.EmoticonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of all emoticon sets laid end to end for the keyboard's pager. Each page is a grid of
 * its set's emoticons followed by the delete button when the set has one; clicks go to the listener.
 */
public class EmoticonsPageAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<EmoticonSet> emoticonSets = new ArrayList<>();
    private final EmoticonClickListener listener;

    public EmoticonsPageAdapter(Context context, EmoticonClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void add(EmoticonSet set) {
        emoticonSets.add(set);
        // Every add redraws the pager, since the page count grows by the set's pages.
        notifyDataSetChanged();
    }

    public ArrayList<EmoticonSet> getEmoticonSetList() {
        return emoticonSets;
    }

    /** Pages of all sets together. */
    public int getPageCount() {
        int count = 0;
        for (EmoticonSet set : emoticonSets) {
            count += set.getPageCount();
        }
        return count;
    }

    /** The pager position of the set's first page (0 for a set not in the adapter). */
    public int getPageStartPosition(EmoticonSet set) {
        // Sets are compared by identity, so an equal but distinct set is not found and also yields
        // 0.
        int position = 0;
        for (EmoticonSet s : emoticonSets) {
            if (s == set) {
                return position;
            }
            position += s.getPageCount();
        }
        return 0;
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int start = 0;
        EmoticonSet set = null;
        for (EmoticonSet s : emoticonSets) {
            // With sets of 3 and 2 pages, position 4 skips the first set (start becomes 3) and
            // picks page 1 of the second.
            if (position < start + s.getPageCount()) {
                set = s;
                break;
            }
            start += s.getPageCount();
        }
        EmoticonPageView pageView = new EmoticonPageView(context);
        pageView.setNumColumns(set.getColumns());
        // The page index passed to the set is relative to the set's first page.
        PageGridAdapter grid = new PageGridAdapter(set, set.getPage(position - start));
        pageView.getEmoticonsGridView().setAdapter(grid);
        pageView.getEmoticonsGridView().setOnItemClickListener(grid);
        container.addView(pageView);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned from instantiateItem is the view itself, so identity matches them.
        return view == object;
    }

    private class PageGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private final EmoticonSet set;
        private final List<Object> emoticons;

        PageGridAdapter(EmoticonSet set, List<Object> emoticons) {
            this.set = set;
            this.emoticons = emoticons;
        }

        @Override
        public int getCount() {
            // a short last page is filled with empty cells, so its delete button is the last cell too
            return set.isShowDelButton() ? set.getPageSize() + 1 : emoticons.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions past the page's emoticons, including the delete cell, give null.
            return position < emoticons.size() ? emoticons.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused only if it is a TextView.
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(22);
            cell.setPadding(0, 12, 0, 12);
            Object item = getItem(position);
            if (item instanceof EmojiBean) {
                cell.setText(((EmojiBean) item).emoji);
            } else if (item instanceof EmoticonEntity) {
                cell.setText(((EmoticonEntity) item).getContent());
            } else {
                // A null item shows the delete sign in the last cell and nothing elsewhere.
                cell.setText(position == getCount() - 1 ? "\u232B" : "");
            }
            return cell;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null) {
                return;
            }
            Object item = getItem(position);
            // An emoticon is reported with delete false; the last empty cell reports null with
            // delete true; other empty cells do nothing.
            if (item != null) {
                listener.onEmoticonClick(item, EmoticonUtils.CLICK_TYPE_EMOJI, false);
            } else if (position == getCount() - 1) {
                listener.onEmoticonClick(null, EmoticonUtils.CLICK_TYPE_EMOJI, true);
            }
        }
    }
}
