/*
 * Shows the user's total points and links to related pages. onCreate registers with
 * CallbackManager and calls PointsApi.refreshUserPoints; the value does not come back from that
 * call but through the "updateMyPoints" callback, whose handler reads the PointsValueModel from
 * PublicCache. Failures come through "myPointError", which shows the error state and allows a
 * retry. The menu rows open the points pager on a chosen tab, switch the home screen's tab, or
 * open a web page.
 */
package com.drararia.sy233.home.points.mypoints;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.model.PointsValueModel;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;

import app.account.PointsApi;

@ContentView(R.layout.activity_my_points_value)
public class MyPointsValueActivity extends BaseActivity {

    @ViewInject(R.id.tv_my_points)         //积分总额
    private TextView pointsTextView;

    private PointsValueModel pointsValue;           //积分实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CallbackManager.getInstance().register(this);
        showStatus("",1);
        initStateHelper();
        setSpinnerVisible(true);
        onDragStart();
    }

    private void onDragStart(){
        // No callback ids are passed here; the results come back on the fixed ids annotated below.
        PointsApi.getInstance(this).refreshUserPoints();
    }

    @CallbackMethad(id = "updateMyPoints")
    private void onDragEnd(){
        setSpinnerVisible(false);
        // The second argument is a new PointsValueModel, whose totalPointsValue starts at 0.
        pointsValue = (PointsValueModel) PublicCache.getInstance().get("PointsValueModel",new PointsValueModel());
        showPoints();
    }

    @CallbackMethad(id = "myPointError")
    private void onPointsError(Object... objs){
        setSpinnerVisible(false);
        showErrorState();
    }

    @Override
    protected void onRetryClick() {
        setSpinnerVisible(true);
        onDragStart();
    }

    /**
     * Appending "" turns the int into text, since setText with a bare int would be read as a
     * resource id.
     */
    private void showPoints(){
        //显示积分总额
        pointsTextView.setText(pointsValue.totalPointsValue + "");
    }

    @ViewClick(values = {R.id.ll_points_record, R.id.ll_get_points, R.id.ll_exchange_record, R.id.ll_points_shop, R.id.ll_points_desc})
    private void onViewClick(View view){
        switch (view.getId()){
            case R.id.ll_points_record:
                //积分记录
                Intent pointsPager = new Intent(this, PointsPagerActivity.class);
                // Index 0 opens the points record tab; PointsPagerActivity uses this value to
                // index its two titles, so only 0 and 1 work.
                pointsPager.putExtra("curPage",0);
                startActivity(pointsPager);
                break;
            case R.id.ll_exchange_record:
                //兑换记录
                Intent exchangePager = new Intent(this, PointsPagerActivity.class);
                // Index 1 opens the exchanged commodity tab, the second page of the pager adapter.
                exchangePager.putExtra("curPage",1);
                startActivity(exchangePager);
                break;
            case R.id.ll_get_points:
                //赚取积分
                HomeActivity.TabSelection selection1 = new HomeActivity.TabSelection();
                // Both home shortcuts select tab index 2 and differ only in extra: 1 here for
                // earning points, 2 below for the shop.
                selection1.index = 2;
                selection1.extra = 1;
                // The selection goes through CallbackManager to whatever registered
                // "setCurrentPager", before HomeActivity is started.
                CallbackManager.getInstance().invoke("setCurrentPager",true,selection1);
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.ll_points_shop:
                //积分商城
                HomeActivity.TabSelection selection2 = new HomeActivity.TabSelection();
                selection2.index = 2;
                selection2.extra = 2;
                CallbackManager.getInstance().invoke("setCurrentPager",true,selection2);
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.ll_points_desc:
                //查看更多
                Intent intent = new Intent(this,ShowH5Activity.class);
                // The fixed position value and empty activity name are passed to ShowH5Activity as
                // they are.
                intent.putExtra("urlPosition",276);
                intent.putExtra("activityName","");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate so the callbacks no longer reach this instance.
        CallbackManager.getInstance().unregister(this);
    }

    @Override
    public String getPageTitle() {
        return "我的积分页面";
    }
}
