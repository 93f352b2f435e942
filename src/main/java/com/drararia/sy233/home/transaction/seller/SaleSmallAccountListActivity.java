/*
 * Lists the small accounts of one game that the seller can sell. It shows a notice and the game's
 * icon and name, and returns the chosen account to the caller as an activity result. The starting
 * gameId and selectId come from intent extras. loadList fetches the whole list in one GoodsApi
 * request, and the result arrives through the "successList" and "errorList" callbacks. Tapping the
 * game row opens SaleSelectGameActivity, and its "saleSelectedGame" callback switches gameId and
 * reloads. Picking an account writes its name and id into resultIntent and finishes with
 * RESULT_OK.
 */
package com.drararia.sy233.home.transaction.seller;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.LineItemDecoration;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.transaction.model.SaleSmallAccountModel;
import com.drararia.sy233.home.transaction.model.SaleSmallAccountParse;
import com.drararia.sy233.utils.ImageLoader;

import app.imageload.RequestBuilder;

import app.account.GoodsApi;

import transaction.SaleSmallAccountAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 卖号时选择小号列表页
 */
@ContentView(R.layout.activity_sale_small_account_list)
public class SaleSmallAccountListActivity extends RefreshLimitActivity implements SaleSmallAccountAdapter.OnAccountSelectListener {
    @ViewInject(R.id.desc)
    private TextView descText;
    /**
     * At first this holds the launching intent. onSelectGameClick replaces it with the intent for
     * the game picker, and onAccountSelected returns whichever intent it holds at that moment.
     */
    private Intent resultIntent;
    private String selectId;
    private String gameId;
    /**
     * Decides whether a successful response clears the list first and whether a failure shows the
     * full error view.
     */
    private boolean isFirstPage = true;

    @ViewInject(R.id.select_game_iamge)
    private ImageView gameIcon;
    @ViewInject(R.id.select_game_name)
    private TextView gameName;
    private RequestBuilder<Drawable> iconRequest;

    private SaleSmallAccountAdapter accountAdapter;
    private List<SaleSmallAccountModel> accountList;
    private String noticeText = "注意事项:\n" +
            "1、如果您的小号在本游戏的多个服务器中玩过，出售这个小号时，该小号其他区服的角色将一并售出。\n" +
            "2、提交出售后，该小号将被冻结，无法登陆游戏\n" +
            "3、2017年12月07日之前创建的小号暂无法出售";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one registration serves both the list callbacks and the "saleSelectedGame" callback
        // sent by the game picker.
        CallbackManager.getInstance().register(this);
        this.showStatusWithSubtitle("选择要卖出的小号", "", 1);
        resultIntent = getIntent();
        this.initRecyclerView(savedInstanceState);
        // selectId is handed to the adapter unchanged.
        selectId = getIntent().getStringExtra("SelectId");
        gameId = getIntent().getStringExtra("gameId");
        this.initViews();

        setSpinnerVisible(true);

        loadList();
    }

    private void loadList() {
        // The request takes only gameId and no page arguments, so each response is the complete
        // list.
        GoodsApi.getInstance(this).searchTrumpet(this, gameId, "successList", "errorList");
    }

    private void initViews() {
        descText.setText(noticeText);
        iconRequest = ImageLoader.getColorPlaceholderRequest(this);
        accountList = new ArrayList<>();
        swipeLayout.setEnabled(true);
        int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        int color = ContextCompat.getColor(this, R.color.gray_bg);
        recyclerView.addItemDecoration(new LineItemDecoration(this, 0, 1, padding, color));
        accountAdapter = new SaleSmallAccountAdapter(this, accountList, recyclerView, selectId);
        accountAdapter.setOnAccountSelectListener(this);
        recyclerView.setAdapter(accountAdapter);
    }

    @CallbackMethad(id = "successList")
    private void onSuccessList(SaleSmallAccountParse parse) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        // Load-more is turned off because one response already holds every account.
        recyclerView.setEnableLoad(false);
        if (isFirstPage) {
            accountList.clear();
        }
        // The header's icon and name are refreshed on every success, so they follow gameId after a
        // new game is picked.
        iconRequest.load(parse.getGameIcon()).into(gameIcon);
        gameName.setText(parse.getGameName());
        if (parse.getItemList() != null && parse.getItemList().size() > 0) {
            accountList.addAll(parse.getItemList());
            // After the real items are added, a blank model with an empty nickname is put at
            // position 0. Two accounts give [blank, a1, a2]. This happens only when the response
            // has items.
            SaleSmallAccountModel temp = new SaleSmallAccountModel();
            temp.sonNickname = "";
            accountList.add(0, temp);
            accountAdapter.notifyDataSetChanged();
        } else if (accountList.size() == 0) {
            // The empty message appears only when the response is empty and nothing is already
            // listed.
            showStateMessage(R.mipmap.nothing, "暂无可卖出的小号", false);
        }

    }

    @CallbackMethad(id = "errorList")
    private void onErrorList(Object... values) {
        setSpinnerVisible(false);
        swipeLayout.setRefreshing(false);
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setLoadingMore(false);
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }, 1000);
        if (pageIndex > 1) pageIndex--;
        if (isFirstPage) {
            showErrorState();//刷新发生错误时直接显示错误view
        }
        // As in the game picker, the second callback argument is taken as the message text.
        Toast.makeText(this, values[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "saleSelectedGame")
    private void onGameSelected(GameInfo gameInfo) {
        // Switching gameId and reloading with isFirstPage still true replaces the old game's
        // accounts with the new game's.
        gameId = gameInfo.gameId;
        setSpinnerVisible(true);
        loadList();
    }

    @ViewClick(values = R.id.ll_game_select)
    private void onSelectGameClick(View view) {

        switch (view.getId()) {
            case R.id.ll_game_select:
                resultIntent = new Intent(SaleSmallAccountListActivity.this, SaleSelectGameActivity.class);
                // The picker is started without asking for a result, because its choice arrives
                // through the "saleSelectedGame" callback instead.
                startActivity(resultIntent);
                break;
        }
    }


    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        loadList();
    }

    @Override
    protected void refreshData() {
        // A pull-to-refresh reloads the current gameId and replaces the list.
        isFirstPage = true;
        loadList();
    }

    @Override
    public String getPageTitle() {
        return "选择要卖出的小号界面";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public void onAccountSelected(SaleSmallAccountModel model) {
        // The name and id go out as the "smallAccountName" and "smallAccountId" extras with
        // RESULT_OK.
        resultIntent.putExtra("smallAccountName", model.getSonNickname());
        resultIntent.putExtra("smallAccountId", model.getSonId());
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
