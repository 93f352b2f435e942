/*
 * Shows the points-earning screen: a seven-day sign-in strip, three daily activity counters, and
 * three task tabs whose items fill a RecyclerView. Data arrives asynchronously: refreshData asks
 * PointsApi for the sign record and the task list, passing this fragment plus callback ids, and
 * CallbackManager later invokes the matching @CallbackMethad method. Those callbacks cache the
 * result in fields (signModel, getPointsData) that the UI methods then read. The fragment must be
 * registered with CallbackManager between onCreateView and onDestroyView for any reply to reach
 * it. taskTabIndex selects which of the three task groups the adapter shows and which branch taps
 * take.
 */
package com.drararia.sy233.home.points.getpoints;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.CircleImageView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseListFragment;
import com.drararia.sy233.home.community.PublishPostActivity;
import com.drararia.sy233.home.find.SpecialDetailActivity;
import com.drararia.sy233.home.game.NewGameAndFirstActivity;
import com.drararia.sy233.home.points.model.GetPointsModel;
import com.drararia.sy233.home.points.model.PointsSignModel;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.points.model.TaskItemModel;
import com.drararia.sy233.home.points.mypoints.PointsPagerActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.BindPhoneActivity;
import com.drararia.sy233.home.usercenter.accountmanager.RealNameAuthActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.drararia.sy233.home.usercenter.mygames.MyGamesActivity;
import com.drararia.sy233.home.usercenter.wallet.BalanceActivity;
import com.drararia.sy233.home.welfare.CouponCenterActivity;
import com.drararia.sy233.home.welfare.GiftCenterActivity;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;

import app.account.PointsApi;

import app.points.adapter.TaskListAdapter;

import popup.SignSuccessPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GetPointsFragment extends BaseListFragment implements SwipeRefreshLayout.OnRefreshListener, TaskListAdapter.OnTaskClickListener {
    /**
     * Argument key under which newInstance stores its int value.
     */
    private static final String KEY_DATA = "data";

    @ViewInject(R.id.swipelayout)
    private SwipeRefreshLayout swipeLayout2;

    @ViewInject(R.id.ll_go_login)
    private LinearLayout goLoginLayout;

    @ViewInject(R.id.rl_go_bind_phone)
    private RelativeLayout goBindPhoneLayout;

    @ViewInject(R.id.civ_user_head)
    private CircleImageView userHeadImage;

    @ViewInject(R.id.tv_user_nickname)
    private TextView userNicknameText;

    @ViewInject(R.id.ll_my_points)
    private LinearLayout myPointsLayout;

    @ViewInject(R.id.tv_my_points)
    private TextView myPointsText;

    @ViewInject(R.id.tv_my_commodity)
    private TextView myCommodityText;

    @ViewInject(R.id.tv_sign_day)
    private TextView signDayText;

    @ViewInject(R.id.tv_sign)
    private TextView signButtonText;

    @ViewInject(R.id.iv_box_1)
    private ImageView box1Image;

    @ViewInject(R.id.tv_day_1)
    private TextView day1Text;

    @ViewInject(R.id.iv_box_2)
    private ImageView box2Image;

    @ViewInject(R.id.tv_day_2)
    private TextView day2Text;

    @ViewInject(R.id.iv_box_3)
    private ImageView box3Image;

    @ViewInject(R.id.tv_day_3)
    private TextView day3Text;

    @ViewInject(R.id.iv_box_4)
    private ImageView box4Image;

    @ViewInject(R.id.tv_day_4)
    private TextView day4Text;

    @ViewInject(R.id.iv_box_5)
    private ImageView box5Image;

    @ViewInject(R.id.tv_day_5)
    private TextView day5Text;

    @ViewInject(R.id.iv_box_6)
    private ImageView box6Image;

    @ViewInject(R.id.tv_day_6)
    private TextView day6Text;

    @ViewInject(R.id.iv_box_7)
    private ImageView box7Image;

    @ViewInject(R.id.tv_day_7)
    private TextView day7Text;

    @ViewInject(R.id.tv_lottery)
    private TextView lotteryText;

    @ViewInject(R.id.tv_day_question)
    private TextView questionText;

    @ViewInject(R.id.tv_day_code)
    private TextView dayCodeText;

    @ViewInject(R.id.tv_day_task_desc)
    private TextView dayTaskDescText;

    @ViewInject(R.id.tv_day_task_count)
    private TextView dayTaskCountText;

    @ViewInject(R.id.tv_new_task_desc)
    private TextView newTaskDescText;

    @ViewInject(R.id.tv_new_task_count)
    private TextView newTaskCountText;

    @ViewInject(R.id.tv_recharge_plan_desc)
    private TextView rechargePlanDescText;

    @ViewInject(R.id.tv_recharge_plan_count)
    private TextView rechargePlanCountText;

    @ViewInject(R.id.ll_total_recharge)
    private LinearLayout totalRechargeLayout;

    @ViewInject(R.id.tv_total_recharge)
    private TextView totalRechargeText;

    @ViewInject(R.id.task_recycler)
    private RecyclerView taskRecycler;

    @ViewInject(R.id.civ_day_remind)
    private ImageView dayRemindImage;

    @ViewInject(R.id.civ_new_remind)
    private ImageView newRemindImage;

    @ViewInject(R.id.civ_recharge_remind)
    private ImageView rechargeRemindImage;

    /**
     * The five arrays below are filled in initViews. The three-element ones are indexed by task
     * tab (0, 1, 2, in the order day task, new task, recharge plan) and the seven-element ones by
     * sign-in day.
     */
    private TextView[] taskTitleTexts;

    private TextView[] taskCountTexts;

    private TextView[] dayTexts;

    private ImageView[] dayBoxImages;

    private ImageView[] remindImages;

    private boolean autoRefresh = true;
    /**
     * Selected task tab, 0 to 2; it picks the group shown by updateTaskAdapter, the colour in
     * updateTabs and the branch in handleTaskAction and onTaskClick.
     */
    private int taskTabIndex = 0;

    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which daily
     * activity finished.
     */
    private static final int REQUEST_CODE = 871;
    private static final int REQUEST_QUESTION = 872;
    private static final int REQUEST_LOTTERY = 873;

    /**
     * Set true in onCreate; while true, every visibility change in setUserVisibleHint triggers a
     * reload.
     */
    private boolean isFirstLoad;

    private PointsValueModel pointsValue;

    private UserInfo userInfo;

    /**
     * Last task response; onActivityResult and onReceiveSuccess change it in place rather than
     * reloading.
     */
    private GetPointsModel getPointsData;
    private List<TaskItemModel> taskItems;
    private TaskListAdapter taskAdapter;

    private Dialog loginDialog;
    private Dialog bindDialog;

    /**
     * Sign record from the last successful load; stays null if that load failed, which
     * onSignSuccess checks.
     */
    private PointsSignModel signModel;

    /**
     * Only the int is put into the arguments bundle; the String parameter is not stored.
     */
    public static GetPointsFragment newInstance(int data, String info) {
        GetPointsFragment simpleFragment = new GetPointsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DATA, data);
        simpleFragment.setArguments(bundle);
        return simpleFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // May run before onCreateView, so refreshData must not depend on views being ready unless
        // the caller guarantees that order.
        if (isFirstLoad) {
            refreshData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Registration comes first so callbacks fired by requests started later can find this
        // instance; onDestroyView removes it.
        CallbackManager.getInstance().register(this);
        View view = inflater.inflate(R.layout.fragment_get_points, null);
        // Injection must precede initViews, which reads the injected views into the arrays.
        ViewInjector.inject(this, view);
        bindLoadingView(view);

        initViews();
        setLoadingState(true);

        setupOverlay(view);

        return view;
    }

    private void setupOverlay(View view) {
        String channelId = (String) PublicCache.getInstance().get("channelId");
        UserInfo userInfo = getUserInfo();

        // The overlay swallows clicks; it is only hidden for matching channels
        View flFix = view.findViewById(R.id.fl_fix);
        flFix.setVisibility(View.VISIBLE);
        flFix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The overlay is hidden only when the cached channel id starts with "10" and either no
        // user is logged in or the user's own channel id also starts with "10"; otherwise it stays
        // visible and its empty click listener absorbs taps.
        if (channelId.startsWith("10") && (userInfo == null || userInfo.channelId.startsWith("10"))) {
            flFix.setVisibility(View.GONE);
        }
    }

    private void initViews() {

        taskTitleTexts = new TextView[]{dayTaskDescText, newTaskDescText, rechargePlanDescText};
        taskCountTexts = new TextView[]{dayTaskCountText, newTaskCountText, rechargePlanCountText};
        dayTexts = new TextView[]{day1Text, day2Text, day3Text, day4Text, day5Text, day6Text, day7Text};
        dayBoxImages = new ImageView[]{box1Image, box2Image, box3Image, box4Image, box5Image, box6Image, box7Image};
        remindImages = new ImageView[]{dayRemindImage, newRemindImage, rechargeRemindImage};

        taskItems = new ArrayList<>();
        // Nested scrolling is disabled below so the list scrolls with its parent instead of on its
        // own.
        taskRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        taskRecycler.setNestedScrollingEnabled(false);
        taskRecycler.setFocusableInTouchMode(false);

        swipeLayout2.setOnRefreshListener(this);
        swipeLayout2.setColorSchemeResources(R.color.colorPrimary);
        initListener();
    }

    private void initListener() {
        // The adapter holds the same taskItems list that updateTaskAdapter clears and refills, so
        // notifyDataSetChanged is enough to redraw it.
        taskAdapter = new TaskListAdapter(getActivity(), taskItems);
        taskAdapter.setOnTaskClickListener(this);
        taskRecycler.setAdapter(taskAdapter);
    }

    @Override
    protected void onRetry() {
        // Used by the loading view's retry path: the spinner is shown again before the reloads
        // start.
        setLoadingState(true);
        refreshData();
    }

    /**
     * Logged in: points are refreshed and the sign record is requested, with its reply going to
     * onSignRecordSuccess or onSignRecordError. Logged out: the header and sign strip are reset
     * locally. In both cases the task list is requested.
     */
    private void refreshData() {
        if (isUserLoggedIn()) {
            PointsApi.getInstance(getActivity()).refreshUserPoints();
            PointsApi.getInstance(getActivity()).getUserSignRecord(this,
                    "signRecordSuccess", "signRecordError");
        } else {
            updateUserState();
            updateSignUi(0, false);
        }

        requestPoints();
    }

    private void requestPoints() {
        // The string arguments name the @CallbackMethad ids that receive the result:
        // onPointsLoaded on success and onPointsError on failure.
        PointsApi.getInstance(getActivity()).makePoints(this,
                "success", "error");
    }

    private void updateSignUi(int signDay, boolean todayStatus) {

        // The sign day is taken modulo 8 before the first cacheDay boxes are opened, for example 3
        // → days 1 to 3 dark with open boxes, and 9 → 1.
        int cacheDay = signDay % 8;
        for (int i = 0; i < 7; i++) {
            dayTexts[i].setText("第" + (i + 1) + "天");
            dayTexts[i].setTextColor(getResources().getColor(i < cacheDay ? R.color.titleBlackColor
                    : R.color.graytextcolor));
            dayBoxImages[i].setImageResource(i < cacheDay ? R.mipmap.box_open : R.mipmap.box_close);
        }
        if (isUserLoggedIn()) {
            // The label moves back one slot once today is signed. For example, cacheDay 3 and
            // signed → index 2 reads "today"; cacheDay 3 and not signed → index 3. When cacheDay
            // is 7 and unsigned, index 7 is out of range and no box is labelled.
            int adjust = todayStatus ? -1 : 0;
            int index = cacheDay + adjust;
            if (index >= 0 && index < dayTexts.length) {
                dayTexts[index].setText("今天");
            }
        }
        signButtonText.setText(todayStatus ? "已签到" : "立即签到");

        signButtonText.setBackgroundResource(todayStatus ?
                R.drawable.bt_sign_finish_bg : R.drawable.bt_sign_bg);

        // Disabling the button after signing keeps onSignClick from sending a second sign request
        // the same day.
        signButtonText.setEnabled(!todayStatus);

        signDayText.setText(todayStatus ? "第" + cacheDay + "天签到成功" : "今天还未签到哦");
    }

    /**
     * Three mutually exclusive header states: a login prompt when logged out, a bind-phone prompt
     * with avatar and nickname when the cached user has no phone, or the points summary otherwise.
     * All three are hidden first so only one ends up visible.
     */
    private void updateUserState() {
        goLoginLayout.setVisibility(View.GONE);
        goBindPhoneLayout.setVisibility(View.GONE);
        myPointsLayout.setVisibility(View.GONE);

        if (isUserLoggedIn()) {
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                goBindPhoneLayout.setVisibility(View.VISIBLE);
                ImageLoader.getUserHeadRequest(getActivity()).load(userInfo.getUsericon()).into(userHeadImage);
                userNicknameText.setText(userInfo.getNickname());
            } else {
                myPointsLayout.setVisibility(View.VISIBLE);
                // Falls back to an empty model when nothing is cached, so the texts show that
                // model's default values.
                pointsValue = (PointsValueModel) PublicCache.getInstance().getOrDefault("PointsValueModel",
                        new PointsValueModel());
                if (pointsValue != null) {
                    myPointsText.setText("" + pointsValue.totalPointsValue);
                    myCommodityText.setText(pointsValue.totalCommodityCount + "份");
                }
            }
        } else {
            goLoginLayout.setVisibility(View.VISIBLE);
        }
    }

    @CallbackMethad(id = "signRecordSuccess")
    private void onSignRecordSuccess(PointsSignModel signModel) {
        this.signModel = signModel;

        updateSignUi(signModel.signDay, signModel.todayStatus);
    }

    @CallbackMethad(id = "signRecordError")
    private void onSignRecordError(Object... obj) {
        updateSignUi(0, false);
        Toast.makeText(getActivity(), obj[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "success")
    private void onPointsLoaded(GetPointsModel getPointsData) {
        setLoadingState(false);
        swipeLayout2.setRefreshing(false);

        this.getPointsData = getPointsData;

        updateLotteryStatus();
        updateTaskList();
    }

    private void updateLotteryStatus() {
        // Each counter reads (1/1) when that day's activity is done and (0/1) otherwise.
        lotteryText.setText(getPointsData.lottery ? "幸运大转盘 (1/1)" : "幸运大转盘 (0/1)");
        questionText.setText(getPointsData.dailyQuestion ? "每日问答 (1/1)" : "每日问答 (0/1)");
        dayCodeText.setText(getPointsData.dailyCode ? "每日密令 (1/1)" : "每日密令 (0/1)");
    }

    private void updateTaskList() {
        // The three views run only when the response has exactly three groups, one per tab; any
        // other size leaves the previous task UI unchanged.
        if (getPointsData.taskList != null && getPointsData.taskList.size() == 3) {
            updateTabs();

            updateTaskGroups();

            updateTaskAdapter();
        }
    }

    private void updateTabs() {
        for (int i = 0; i < getPointsData.taskList.size(); i++) {

            // This runs inside the loop, so the recharge total finally shows the consumeAmount of
            // the last group (index 2), and only on the recharge tab with a logged-in user;
            // otherwise it shows a dash.
            totalRechargeText.setTextColor(getResources().getColor(isUserLoggedIn() && taskTabIndex == 2 ?
                    R.color.colorPrimary : R.color.titleBlackColor));
            totalRechargeText.setText(isUserLoggedIn() && taskTabIndex == 2 ?
                    NumberFormatter.formatDecimal((double) getPointsData.taskList.get(i).consumeAmount) + "元" : "——");

            taskTitleTexts[i].setTextColor(getResources().getColor(i == taskTabIndex ?
                    R.color.colorPrimary : R.color.titleBlackColor));
            taskCountTexts[i].setTextColor(getResources().getColor(i == taskTabIndex ?
                    R.color.colorPrimary : R.color.titleBlackColor));

            // Each tab shows its progress as (finished/total), for example "(2/5)".
            taskCountTexts[i].setText("(" + getPointsData.taskList.get(i).taskFinishCount
                    + "/" + getPointsData.taskList.get(i).taskNumber + ")");
        }
        totalRechargeLayout.setVisibility(taskTabIndex == 2 ? View.VISIBLE : View.GONE);
    }

    private void updateTaskGroups() {
        for (int i = 0; i < getPointsData.taskList.size(); i++) {
            GetPointsModel.TaskModel taskModel = getPointsData.taskList.get(i);
            List<TaskItemModel> waitList = new ArrayList<>();
            List<TaskItemModel> finishList = new ArrayList<>();
            // Reorders each group in place: status 1 items move to the front, status 2 items to
            // the end, and all others keep their relative order in the middle. For example,
            // statuses [0, 2, 1, 0] become [1, 0, 0, 2].
            Iterator<TaskItemModel> iterator = taskModel.taskItemList.iterator();
            while (iterator.hasNext()) {
                TaskItemModel temp = iterator.next();
                if (temp.taskStatus == 1) {
                    waitList.add(temp);
                    iterator.remove();
                } else if (temp.taskStatus == 2) {
                    finishList.add(temp);
                    iterator.remove();
                }
            }
            taskModel.taskItemList.addAll(0, waitList);
            taskModel.taskItemList.addAll(finishList);

            // The recharge tab's dot shows whenever a reward is waiting. The other two tabs also
            // require a cached user with a phone, since onTaskClick blocks those tabs until a
            // phone is bound.
            if (i == 2) {
                remindImages[i].setVisibility(waitList.size() > 0 ? View.VISIBLE : View.GONE);
            } else {
                remindImages[i].setVisibility(userInfo != null &&
                        !TextUtils.isEmpty(userInfo.getPhone()) && waitList.size() > 0 ?
                        View.VISIBLE : View.GONE);
            }
        }
        boolean taskRemain = false;
        for (ImageView temp : remindImages) {
            if (temp.getVisibility() == View.VISIBLE) {
                taskRemain = true;
                break;
            }
        }
        // The combined flag is cached and a badge refresh is posted, so other screens can reflect
        // whether any reward is still unclaimed.
        PublicCache.getInstance().put("taskRemain", taskRemain);
        CallbackManager.getInstance().post("showTaskShapeBadge", true);
    }

    private void updateTaskAdapter() {
        taskItems.clear();
        // Items are copied from the selected group into the adapter's list; the item objects
        // themselves are shared with getPointsData.
        taskItems.addAll(getPointsData.taskList.get(taskTabIndex).taskItemList);
        taskAdapter.setMode(taskTabIndex);
        taskAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "error")
    private void onPointsError(Object... obj) {
        setLoadingState(false);
        swipeLayout2.setRefreshing(false);
        showNetError();
    }

    @CallbackMethad(id = "refreshGetPoints")
    public void onRefreshPoints(){
        requestPoints();
    }
    @Override
    public void onRefresh() {
        refreshData();
    }

    @Override
    public void onTaskClick(TaskItemModel taskItemModel) {

        if (!ClickUtils.isClickAllowed()) {
            return;
        }

        userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo != null) {
            if (TextUtils.isEmpty(userInfo.getPhone()) && taskTabIndex != 2) {
                Toast.makeText(getActivity(), "请先绑定手机解锁任务哦", Toast.LENGTH_SHORT).show();
                return;
            }

            if (taskItemModel.taskStatus == 1) {
                showProgressDialog("正在领取");
                // The item is passed along so onReceiveSuccess gets the same object back and can
                // update it.
                PointsApi.getInstance(getActivity()).receivePoints(this, taskItemModel.taskId, taskItemModel,
                        "receiveSuccess", "receiveError");
            } else if (taskItemModel.taskStatus == 2) {
                Toast.makeText(getActivity(), "您已领取过奖励哦", Toast.LENGTH_SHORT).show();
            } else {
                handleTaskAction(taskItemModel);
            }

        } else {
            Toast.makeText(getActivity(), "请先登录解锁任务哦", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleTaskAction(TaskItemModel taskItemModel) {
        // The route is chosen by tab and the item's serialNumber; a serial number without a case
        // does nothing. On the recharge tab every item opens the games list.
        if (taskTabIndex == 0) {
            switch (taskItemModel.serialNumber) {
                case 0:
                    switchHomeTab(0, 0);
                    break;
                case 1:
                case 2:
                    startActivity(new Intent(getActivity(), MyGamesActivity.class));
                    break;
                case 3:
                case 4:
                case 5:
                    openCommentsPage();
                    break;
                case 6:
                    startActivity(new Intent(getActivity(), PublishPostActivity.class));
                    break;
                case 7:
                case 8:
                    switchHomeTab(2, 0);
                    break;
            }
        } else if (taskTabIndex == 1) {
            switch (taskItemModel.serialNumber) {
                case 0:
                    switchHomeTab(0, 0);
                    break;
                case 1:
                case 2:
                    switchHomeTab(3, 1);
                    break;
                case 3:
                    switchHomeTab(3, 0);
                    break;
                case 4:
                    startActivity(new Intent(getActivity(), BalanceActivity.class));
                    break;
                case 5:
                    startActivity(new Intent(getActivity(), GiftCenterActivity.class));
                    break;
                case 6:
                    startActivity(new Intent(getActivity(), CouponCenterActivity.class));
                    break;
                case 7:
                    Intent intent = new Intent(getActivity(), NewGameAndFirstActivity.class);
                    intent.putExtra("defaultPager", 2);
                    startActivity(intent);
                    break;
                case 8:
                    startActivity(new Intent(getActivity(), RealNameAuthActivity.class));
                    break;
            }
        } else if (taskTabIndex == 2) {
            switch (taskItemModel.serialNumber) {
                default:
                    startActivity(new Intent(getActivity(), MyGamesActivity.class));
                    break;
            }
        }
    }

    private void openCommentsPage() {
        Intent intent = new Intent(getActivity(), SpecialDetailActivity.class);
        intent.putExtra("url", "http://app.games-portal.example/static/homePop/comments.html");
        intent.putExtra("title", "");
        startActivity(intent);
    }

    /**
     * Asks the home activity, through the "setCurrentPager" callback, to switch to the given tab,
     * with extra as a secondary index passed along in the selection.
     */
    private void switchHomeTab(int tabIndex, int extra) {
        HomeActivity.TabSelection tabSelection = new HomeActivity.TabSelection();
        tabSelection.index = tabIndex;
        tabSelection.extra = extra;
        CallbackManager.getInstance().call("setCurrentPager", true, tabSelection);
    }


    @ViewClick(values = {R.id.tv_go_login, R.id.tv_go_bind_phone, R.id.rl_my_points_record,
            R.id.rl_my_commodity_record, R.id.tv_sign, R.id.ll_lottery, R.id.rl_day_question,
            R.id.rl_day_code, R.id.ll_day_task, R.id.ll_new_task, R.id.ll_recharge_plan})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_login: {
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            }

            case R.id.tv_go_bind_phone: {
                goBindPhone();
                break;
            }

            case R.id.rl_my_points_record: {
                Intent intent = new Intent(getActivity(), PointsPagerActivity.class);
                intent.putExtra("curPage", 0);
                startActivity(intent);
            }
            break;
            case R.id.rl_my_commodity_record: {
                Intent intent = new Intent(getActivity(), PointsPagerActivity.class);
                intent.putExtra("curPage", 1);
                startActivity(intent);
            }
            break;

            case R.id.tv_sign:
                onSignClick();
                break;

            case R.id.ll_lottery:
                startActivityForResult(new Intent(getActivity(), DayLotteryActivity.class), REQUEST_LOTTERY);
                break;
            case R.id.rl_day_question:
                startActivityForResult(new Intent(getActivity(), DayQuestionActivity.class), REQUEST_QUESTION);
                break;
            case R.id.rl_day_code:
                startActivityForResult(new Intent(getActivity(), DayCodeActivity.class), REQUEST_CODE);
                break;

            case R.id.ll_day_task:
                // The three tab clicks only change the index and redraw from the cached
                // getPointsData; no request is sent.
                taskTabIndex = 0;
                updateTabs();
                updateTaskAdapter();
                break;
            case R.id.ll_new_task:
                taskTabIndex = 1;
                updateTabs();
                updateTaskAdapter();
                break;
            case R.id.ll_recharge_plan:
                taskTabIndex = 2;
                updateTabs();
                updateTaskAdapter();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result marks the matching activity done, and it does so in the cached
        // model without a reload. Cancelled results leave the counters as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOTTERY) {
                getPointsData.lottery = true;
            } else if (requestCode == REQUEST_QUESTION) {
                getPointsData.dailyQuestion = true;
            } else if (requestCode == REQUEST_CODE) {
                getPointsData.dailyCode = true;
            }
            updateLotteryStatus();
        }
    }

    private void onSignClick() {
        // Signing needs a login and a bound phone; a missing one opens a dialog explaining it
        // instead of sending the request.
        if (isUserLoggedIn()) {
            userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (TextUtils.isEmpty(userInfo.getPhone())) {
                showBindDialog();
            } else {
                showProgressDialog("正在签到");
                PointsApi.getInstance(getActivity()).userSign(this,
                        "signSuccess", "signError");
            }

        } else {
            showLoginDialog();
        }
    }

    @CallbackMethad(id = "receiveSuccess")
    private void onReceiveSuccess(TaskItemModel taskItemModel) {
        // Marking the item claimed before regrouping moves it to the end of its group and may hide
        // that tab's reminder dot.
        taskItemModel.taskStatus = 2;

        updateTaskGroups();

        updateTaskAdapter();

        dismissProgressDialog();
        Toast.makeText(getActivity(), "领取成功，积分+" + taskItemModel.pointsValue, Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "receiveError")
    private void onReceiveError(Object... obj) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), obj[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "signSuccess")
    private void onSignSuccess(int pointsValue) {
        dismissProgressDialog();
        if (signModel == null) {
            // The record failed to load, and the button was enabled by its error: it is read now.
            refreshData();
        } else {
            // Advances the cached record instead of reloading it. For example, signDay 2 becomes
            // 3, the strip opens three boxes, labels index 2 "today", and the button is disabled.
            signModel.signDay++;
            signModel.todayStatus = true;

            updateSignUi(signModel.signDay, signModel.todayStatus);
        }

        // The popup shows the points value returned by the sign request, in both branches.
        new SignSuccessPopup(getActivity(), pointsValue).show();
    }

    @CallbackMethad(id = "signError")
    private void onSignError(Object... obj) {
        dismissProgressDialog();
        Toast.makeText(getActivity(), obj[1].toString(), Toast.LENGTH_SHORT).show();
    }

    private void goBindPhone() {
        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
        intent.putExtra("type", 21);
        // Passes 0 or 1 depending on whether the user has a login password; this reads the
        // userInfo field, which updateUserState, onTaskClick or onSignClick fill.
        intent.putExtra("action", userInfo.isLoginPwd ? 0 : 1);
        startActivity(intent);
    }

    private void showLoginDialog() {
        // The dialog is built once and reused on later clicks; the login screen opens only when
        // the listener receives id 0.
        if (loginDialog == null) {
            loginDialog = DialogUtils.createDialog(getActivity(), "需要登录并绑定手机才能签到哦", "", "取消",
                    "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            if (id == 0) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        }
                    });
        }
        loginDialog.show();
    }

    private void showBindDialog() {
        // Built once like the login dialog; id 0 leads to the bind-phone screen.
        if (bindDialog == null) {
            bindDialog = DialogUtils.createDialog(getActivity(), "需要绑定手机才能签到哦", "", "取消",
                    "立即绑定", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int id) {
                            if (id == 0) {
                                goBindPhone();
                            }
                        }
                    });
        }

        bindDialog.show();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated() {
        refreshData();
    }

    @CallbackMethad(id = "updateAccountUI")
    private void onAccountUpdated() {
        updateUserState();
    }

    @CallbackMethad(id = "updateMyPoints")
    private void onMyPointsUpdated() {
        updateUserState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering stops callbacks that arrive after the view is gone from reaching this
        // fragment's methods.
        CallbackManager.getInstance().unregister(this);
    }
}
