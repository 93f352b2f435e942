/*
 * Lists tasks in a RecyclerView, one row per TaskItemModel, with a state button whose look depends
 * on the UserInfo cached in PublicCache and on the task's status. Rows are made by
 * createTaskHolder and filled by bindTask, which tags the state layout with its model. A click on
 * that layout passes the model to the registered OnTaskClickListener. The mode field, set by
 * setMode, changes the name text and whether a missing phone number locks the row.
 */
package app.points.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.home.points.model.TaskItemModel;
import com.drararia.sy233.home.usercenter.model.UserInfo;

import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * A null list gives zero rows.
     */
    private List<TaskItemModel> tasks;

    private OnTaskClickListener listener;

    /**
     * With 2, names show without progress and the missing-phone lock is skipped. Any other value,
     * including the default 0, shows progress and applies the lock.
     */
    private int mode;

    public TaskListAdapter(Context context, List<TaskItemModel> models) {
        this.context = context;
        this.tasks = models;
    }

    public void setOnTaskClickListener(OnTaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does not notify, so rows already bound keep their old look until they are bound again.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The view type is ignored: every row uses item_task_list, inflated with no parent.
     */
    public TaskHolder createTaskHolder(ViewGroup parent, int posItem) {
        View view = View.inflate(context, R.layout.item_task_list, null);
        TaskHolder taskHolder = new TaskHolder(view);
        return taskHolder;
    }

    public void bindTask(TaskHolder holder, int position) {
        TaskItemModel taskItemModel = tasks.get(position);
        holder.bind(taskItemModel);
        // onStateClick reads this tag to tell the listener which task was clicked.
        holder.stateLayout.setTag(taskItemModel);
    }

    @Override
    public int getItemCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTask((TaskHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTaskHolder(parent, viewType);
    }

    public class TaskHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_task_name)
        private TextView nameText;
        @ViewInject(R.id.tv_task_points)
        private TextView pointsText;

        @ViewInject(R.id.ll_task_state)
        private LinearLayout stateLayout;
        @ViewInject(R.id.tv_task_state)
        private TextView stateText;
        @ViewInject(R.id.iv_task_lock)
        private ImageView lockIcon;

        public TaskHolder(View view) {
            super(view);
            ViewInjector.inject(this, view);
        }

        public void bind(TaskItemModel model) {
            // Read again on every bind; null is treated as not logged in and locks the row.
            UserInfo info = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (mode == 2) {
                nameText.setText(model.taskName);
            } else {
                // Progress is appended to the name: taskFinishCount 1 and taskNumber 3 give "
                // (1/3)".
                nameText.setText(model.taskName + " (" + model.taskFinishCount + "/" + model.taskNumber + ")");
            }
            pointsText.setText("+" + model.pointsValue + "积分");
            // 状态
            if (info != null) {
                // An empty phone number locks the row only when mode is not 2.
                if (TextUtils.isEmpty(info.getPhone()) && mode != 2) {
                    // 未绑定手机号
                    lockIcon.setVisibility(View.VISIBLE);
                    stateLayout.setBackgroundResource(R.drawable.bt_task_lock_bg);
                    stateText.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                    stateText.setText("未解锁");
                } else {
                    lockIcon.setVisibility(View.GONE);
                    // Status 1 shows the claim-reward style, 2 shows completed, and any other
                    // value shows the go-complete style.
                    if (model.taskStatus == 1) {
                        stateLayout.setBackgroundResource(R.drawable.bt_sign_bg);
                        stateText.setTextColor(context.getResources().getColor(R.color.white));
                        stateText.setText("领取奖励");
                    } else if (model.taskStatus == 2) {
                        stateLayout.setBackgroundResource(R.drawable.bt_task_over_bg);
                        stateText.setTextColor(context.getResources().getColor(R.color.white));
                        stateText.setText("已完成");
                    } else {
                        stateLayout.setBackgroundResource(R.drawable.bt_login_bg);
                        stateText.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                        stateText.setText("去完成");
                    }
                }
            } else {
                // 未登录
                lockIcon.setVisibility(View.VISIBLE);
                stateLayout.setBackgroundResource(R.drawable.bt_task_lock_bg);
                stateText.setTextColor(context.getResources().getColor(R.color.graytextcolor));
                stateText.setText("未解锁");
            }
        }

        @ViewClick(values = {R.id.ll_task_state})
        private void onStateClick(View v) {
            switch (v.getId()) {
                case R.id.ll_task_state:
                    TaskItemModel model = (TaskItemModel) v.getTag();
                    if (listener != null) {
                        listener.onTaskClick(model);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the task whose state button was clicked.
     */
    public interface OnTaskClickListener {
        void onTaskClick(TaskItemModel model);
    }
}
