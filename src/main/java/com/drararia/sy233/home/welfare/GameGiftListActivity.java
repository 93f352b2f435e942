/*
 * Shows a game's header, with its icon, name, gift counts and download button, above its gift
 * list. The GameInfo starts as the one cached under detailGameInfoKey, is shared with GiftAdapter,
 * and is replaced by the result of WelfareRequester.getGameGift delivered to "successDetail". The
 * activity listens both to CallbackManager and, as a StatusListener registered under its tag, to
 * DataManager. notifyStatus redraws the download button when DataManager reports on this game.
 * Receiving a gift redraws the header and list, and a login change reloads from the server.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.account.WelfareRequester;
import app.goods.GameListAdapter;
import app.welfare.GiftAdapter;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.GameButtonHelper;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.GiftModel;
import com.drararia.sy233.utils.ImageLoader;

import android.support.v4.util.Pair;

@ContentView(R.layout.activity_game_gift_list)
public class GameGiftListActivity extends BaseActivity implements StatusListener {

    /**
     * Cache key shared with CouponDetailActivity and with this class's own icon click, which
     * re-caches the current GameInfo before opening the detail page.
     */
    public static final String detailGameInfoKey = "DetailGameInfo";
    /**
     * Passed to getGameGift as its timeout argument.
     */
    public static final int requestTimeout = 5000;
    /**
     * Key for DataManager's listener registration; onDestroy unregisters with the same value.
     */
    private final String tag = "GameGiftListActivity";
    @ViewInject(R.id.recyclerview)
    private CustomRecycler recyclerView;
    private GiftAdapter giftAdapter;
    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIcon;
    @ViewInject(R.id.tv_game_name)
    private TextView gameName;
    @ViewInject(R.id.tv_gift_count)
    private TextView giftCount;
    @ViewInject(R.id.tv_gift_receive_count)
    private TextView giftReceiveCount;
    private GameInfo gameInfo;
    /**
     * Wraps the main content in GameListAdapter's item holder, so GameButtonHelper can drive the
     * header's download button as it does for list rows.
     */
    private GameListAdapter.GameItemViewHolder contentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        initStateHelper();
        gameInfo = (GameInfo) PublicCache.getInstance().get(detailGameInfoKey);
        // When nothing is cached, only a toast is shown: the views are not set up and no request
        // is sent. The login and retry handlers return early in this case.
        if (gameInfo == null) {
            Toast.makeText(this, "未知错误", Toast.LENGTH_SHORT).show();
        } else {
            initViews();
            setLoadingVisible(false);
            setSpinnerVisible(true);
            loadGiftDetail();
        }

    }

    private void initViews() {

        contentHolder = new GameListAdapter.GameItemViewHolder(findViewById(R.id.main_content));
        DataManager.getInstance(this).registerCallback(tag, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the initial GameInfo and the header icon view; setGameInfo keeps it up
        // to date after each successful load.
        giftAdapter = new GiftAdapter(this, recyclerView, gameInfo, gameIcon);
        recyclerView.setAdapter(giftAdapter);
    }

    /**
     * The received count is the sum of giftCount minus giftRemain over all gifts. For gifts of
     * 100/40 and 50/50, the labels read 2款 and 60份. When gifts is null, the count labels keep
     * their previous text.
     */
    private void bindGameInfo() {
        ImageLoader.getDefaultRequest(this).load(gameInfo.gameIcon).into(gameIcon);
        gameName.setText(gameInfo.gameName);
        if (gameInfo.gifts != null) {
            giftCount.setText(gameInfo.gifts.size() + "款");
            int count = 0;
            for (GiftModel gift : gameInfo.gifts) {
                count += (gift.giftCount - gift.giftRemain);
            }
            giftReceiveCount.setText(count + "份");
        }
        // Calls notifyStatus directly with the stored state, so the button matches the current
        // GameInfo without waiting for a DataManager update.
        notifyStatus(gameInfo.gameId, gameInfo.state);
    }

    @Override
    public String getPageTitle() {
        return "游戏礼包列表页面";
    }

    @ViewClick(values = {2131296395, 2131296970, 2131298199, 2131296358, 2131298215})
    private void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.iv_game_icon:
            case R.id.tv_game_name:
                PublicCache.getInstance().put(detailGameInfoKey, gameInfo);
                // Opens the game detail with a shared-element transition from the icon, named
                // "shareAnim".
                android.support.v4.content.ContextCompat.startActivity(
                        this,
                        new Intent(this, GameDetailActivityNew.class),
                        android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                Pair.create(gameIcon, "shareAnim")).toBundle());
                break;
            case R.id.bt_download:
                // The download button's behavior is left to GameButtonHelper, which also receives
                // this page's title.
                GameButtonHelper.onButtonClick(this, gameInfo, getPageTitle());
                break;
        }
    }

    @CallbackMethad(id = "receiveGift")
    private void onReceiveGift(Object... param) {
        bindGameInfo();
        giftAdapter.notifyDataSetChanged();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateChanged(Object... param) {
        if (gameInfo == null) {
            return;
        }
        setSpinnerVisible(true);
        loadGiftDetail();
    }

    private void loadGiftDetail() {
        WelfareRequester.getInstance(this)
                .getGameGift(this, gameInfo.gameId, "", requestTimeout, "successDetail", "errorDetail");
    }

    @CallbackMethad(id = "successDetail")
    private void onDetailSuccess(Object... param) {
        setSpinnerVisible(false);
        // param[0] is expected to be the loaded GameInfo, which replaces the field before the
        // header and adapter are updated.
        this.gameInfo = (GameInfo) param[0];
        bindGameInfo();
        giftAdapter.setGameInfo(this.gameInfo);
    }

    @CallbackMethad(id = "errorDetail")
    private void onDetailError(Object... param) {
        setSpinnerVisible(false);
        showErrorState();
        // param[1] carries the error text shown in the toast.
        Toast.makeText(this, param[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRetryClick() {
        if (gameInfo == null) {
            return;
        }
        setBusyVisible(false);
        setSpinnerVisible(true);
        loadGiftDetail();
    }

    @Override
    public void notifyStatus(String gameId, int status) {
        // Status reports for other games are ignored.
        if (gameId.equals(gameInfo.gameId)) {
            GiftReceiver.refreshGiftDialog(this, gameInfo);
            GameButtonHelper.updateStateText(this, gameInfo, contentHolder);
            // Sets the default look, transparent background with dark grey text, which the
            // branches below may override.
            contentHolder.downloadButton.setBackgroundResource(android.R.color.transparent);
            contentHolder.downloadButton.setTextColor(Color.parseColor("#FF404040"));

            // With no download URL, the button is disabled, the progress bar is zeroed and
            // placeholder text is shown.
            if (TextUtils.isEmpty(gameInfo.downloadUrl)) {
                contentHolder.progressBar.setMax(0);
                contentHolder.progressBar.setProgress(0);
                contentHolder.downloadButton.setEnabled(false);
                contentHolder.downloadButton.setText("敬请期待");

            } else if (status != 201 && status != 198 && status != 193) {
                // For any status other than 201, 198 or 193, the bar is filled to 100 and the text
                // turned white. For those three statuses, the bar is left as it was.
                contentHolder.progressBar.setMax(100);
                contentHolder.progressBar.setProgress(100);
                contentHolder.downloadButton.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().unregister(this);
        // Releases the listener registered in initViews, using the same tag.
        DataManager.getInstance(this).unregisterCallback(tag);
        DataManager.getInstance(this).removeGameGroup(1000);
    }
}
