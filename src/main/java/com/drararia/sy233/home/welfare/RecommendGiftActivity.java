/*
 * Shows a paged list of recommended gifts loaded through WelfareRequester, using the pageIndex and
 * pageSize inherited from RefreshLimitActivity. loadGifts records whether a request is a refresh,
 * and the "success" handler uses that flag to either replace or append the list. Refresh, retry
 * and login changes reload page 1, load-more advances pageIndex, and a failure moves it back. The
 * adapter reports the tapped holder through onHolderSelected. After a login-triggered reload the
 * list scrolls back to that holder, and DataManager status notices for its game open the game
 * detail.
 */
package com.drararia.sy233.home.welfare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.drararia.custom_library.view.recyclerview.BaseRecyclerAdapter.ItemClickCallback;
import com.drararia.custom_library.view.recyclerview.CustomRecycler;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.RefreshLimitActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.search.model.GameListParse;

import app.account.WelfareRequester;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import giftlist.GiftItemView;
import giftlist.GiftListAdapter;
import com.drararia.custom_library.view.ViewUtils.ContentView;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_recommend_gift)
public class RecommendGiftActivity extends RefreshLimitActivity implements StatusListener,
		GiftItemView.Callback {

	private static final String TAG = "RecommendGiftActivity";
	public static final int REQUEST_CODE = 3011;

	/**
	 * Owned here and shared with the adapter, which is built over this same list instance.
	 */
	private List<GameInfo> giftList;
	private GiftListAdapter giftAdapter;
	/**
	 * Set by each loadGifts call and read when the reply arrives, so it describes the most recent
	 * request.
	 */
	private boolean isRefreshing = true;
	private boolean needScrollToSelected;
	/**
	 * Set by the adapter callback and cleared after each non-empty successful load.
	 */
	private ItemClickCallback selectedHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CallbackManager.getInstance().register(this);
		showStatusFull("推荐礼包", "", "礼包中心", 81);
		initStateHelper();

		initRecyclerView(savedInstanceState);

		initView();

		setSpinnerVisible(true);
		loadGifts(true);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		giftList = new ArrayList<>();
		swipeLayout.setEnabled(true);
		giftAdapter = new GiftListAdapter(this, recyclerView, giftList);
		giftAdapter.setCallback(this);
		recyclerView.setAdapter(giftAdapter);
		// Registers this page under TAG so DataManager can deliver notifyStatus calls.
		DataManager.getInstance(this).registerCallback(TAG, this);
	}

	private void loadGifts(boolean isRefresh) {
		// For example, onLoadMore at page 2 passes false, so the results for page 2 are appended
		// instead of replacing the list.
		this.isRefreshing = isRefresh;
		if (isRefresh) {
			recyclerView.setCanLoadMore(true);
			// A refresh always restarts at page 1 and allows further paging again.
			pageIndex = 1;
		}
		recyclerView.setLoadingMore(true);
		WelfareRequester.getInstance(this).loadRecommendGifts(this, pageSize, pageIndex, "success", "error");
	}

	@CallbackMethad(id = "success")
	private void onGiftsLoaded(GameListParse gp) {
		setSpinnerVisible(false);
		swipeLayout.setRefreshing(false);
		if (isRefreshing) {
			// The list is cleared only on a refresh reply, even if that reply turns out to be
			// empty.
			giftList.clear();
		}
		// A null or empty page takes the else branch, leaving the load-more state unchanged.
		if (gp.itemList != null && gp.itemList.size() > 0) {
			giftList.addAll(gp.itemList);
			giftAdapter.notifyDataSetChanged();

			recyclerView.setLoadingMore(false);
			// pageNext from the reply decides whether another page can be requested.
			recyclerView.setCanLoadMore(gp.pageNext);

			// 登录后滚动回之前选中的条目
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (selectedHolder != null && needScrollToSelected) {
						recyclerView.scrollToPosition(giftAdapter.getPosition(selectedHolder));
					}
					selectedHolder = null;
					needScrollToSelected = false;
				}
			}, 200);
		} else {
			recyclerView.setLoadingMore(false);
			giftAdapter.notifyDataSetChanged();
			// The empty message appears only when nothing is loaded; an empty later page keeps the
			// existing items.
			if (giftList.size() == 0) {
				showStateMessage(R.mipmap.nothing,
						"暂无推荐礼包", false);
			}
		}
	}

	@CallbackMethad(id = "error")
	private void onLoadError(int hashCode, String errorMsg) {
		setSpinnerVisible(false);
		swipeLayout.setRefreshing(false);
		// Stops the loading footer after 1 second.
		recyclerView.postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.setLoadingMore(false);
				recyclerView.getAdapter().notifyDataSetChanged();
			}
		}, 1000);
		// For example, a failed load of page 2 resets pageIndex to 1, so the next load-more asks
		// for page 2 again. Page 1 is never decremented.
		if (pageIndex > 1) {
			pageIndex--;
		}
		// The error view appears only when the list is empty, but the toast is shown on every
		// failure.
		if (giftList.size() == 0) {
			showErrorState();
		}
		Toast.makeText(RecommendGiftActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onViewClickListener(View v) {
		super.onViewClickListener(v);
		switch (v.getId()) {
		case R.id.toolbar_commit:// 礼包中心
			startActivity(new Intent(this, GiftCenterActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRetryClick() {
		setBusyVisible(false);
		setSpinnerVisible(true);
		loadGifts(true);
	}

	@Override
	protected void refreshData() {
		super.refreshData();
		loadGifts(true);
	}

	@Override
	public void onLoadMore(CustomRecycler recycler) {
		super.onLoadMore(recycler);
		// The page is advanced before the request; onLoadError moves it back if the request fails.
		pageIndex += 1;
		loadGifts(false);
	}

	@CallbackMethad(id = "receiveGift")
	private void onGiftReceived(Object... args) {
		giftAdapter.notifyDataSetChanged();
	}

	/**
	 * 登录状态更新
	 */
	@CallbackMethad(id = "updateLoginState")
	private void onLoginUpdated(Object... args) {
		// Marks the reload so the success handler scrolls back to the holder selected before
		// login.
		needScrollToSelected = true;
		swipeLayout.setRefreshing(true);
		loadGifts(true);
	}

	@Override
	public void onHolderSelected(ItemClickCallback holder) {
		this.selectedHolder = holder;
	}

	@Override
	public void notifyStatus(String gameId, int status) {
		if (selectedHolder != null) {
			// Uses the holder's position to index giftList and acts only when that item's gameId
			// matches the notice.
			GameInfo giftInfo = giftList.get(selectedHolder.position);
			if (gameId.equals(giftInfo.gameId)) {
				GameDetailNavigator.open(this, giftInfo);
			}
		}
	}

	/**
	 * 动态角标修改
	 */
	@Override
	@CallbackMethad(id = "setDownCount")
	public void showStateCode(int downCount) {
		// Tagging this override with "setDownCount" lets the callback event reach the base
		// implementation.
		super.showStateCode(downCount);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops callback delivery to this destroyed page.
		CallbackManager.getInstance().unregister(this);
	}

	@Override
	public String getPageTitle() {
		return "推荐礼包页面";
	}
}
