/*
 * Drives a ListView that the caller has already placed in its layout, using it as a drop-down of
 * past logins that is shown and hidden by visibility. The adapter keeps no copy: each count, item
 * and row is read from UserController's login history at the time of the call. Calling
 * notifyDataSetChanged is therefore enough to pick up additions or removals.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import util.DensityUtil;
import util.ResourceUtil;

/**
 * The accounts logged in with before, shown in the login dialog's list under the account field:
 * tapping one picks it, its delete icon forgets it.
 */
public class AccountHistoryPopup {

    public interface OnAccountSelectListener {
        void onHistorySelected(LoginModel account);
    }

    private final Activity activity;
    private final ListView listView;
    private final HistoryAdapter adapter = new HistoryAdapter();
    private OnAccountSelectListener listener;

    public AccountHistoryPopup(Activity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
        listView.setAdapter(adapter);
        // The list is hidden before the listener runs, so the listener may show it again.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hide();
                if (listener != null) {
                    listener.onHistorySelected(adapter.getItem(position));
                }
            }
        });
    }

    public void setOnAccountSelectListener(OnAccountSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Refreshes first so accounts saved since the last show appear.
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        listView.setVisibility(View.GONE);
    }

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return UserController.getInstance(activity).getLoginHistory().size();
        }

        @Override
        public LoginModel getItem(int position) {
            return UserController.getInstance(activity).getLoginHistory().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position alone; it changes when an earlier account is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is not reused; the model is
            // captured per row so its delete icon removes that exact account.
            final LoginModel model = getItem(position);
            LinearLayout row = new LinearLayout(activity);
            int padding = DensityUtil.dpToPx(activity, 8f);
            row.setPadding(padding, padding, padding, padding);
            TextView name = new TextView(activity);
            name.setText(model.uName);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView delete = new ImageView(activity);
            delete.setImageResource(ResourceUtil.getDrawableId(activity, "sy233_delete"));
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal is followed by a refresh that re-reads the history, and the list
                    // hides itself once the last account is gone.
                    UserController.getInstance(activity).removeLoginHistory(model);
                    notifyDataSetChanged();
                    if (getCount() == 0) {
                        hide();
                    }
                }
            });
            // The delete icon is a fixed 24 dp square; the name takes the rest of the row through
            // width 0 and weight 1.
            row.addView(delete, new LinearLayout.LayoutParams(DensityUtil.dpToPx(activity, 24f), DensityUtil.dpToPx(activity, 24f)));
            return row;
        }
    }
}
