/*
 * Shows the result after an exchange, with the tips view visible only when the "showTips" extra is
 * true. Back presses are swallowed, so the user leaves only through the two buttons. "Go to order"
 * opens PointsPagerActivity on page 1, sets RESULT_OK and finishes. "Go to shop" sends a tab
 * selection to the home screen through CallbackManager, then starts HomeActivity.
 */
package com.drararia.sy233.home.points.pointsshop;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.HomeActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.points.mypoints.PointsPagerActivity;

/**
 * 兑换结果
 */

@ContentView(R.layout.activity_exchange_success)
public class ExchangeSuccessActivity extends BaseActivity {
    @ViewInject(R.id.tips)
    private TextView tipsView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, which hides the tips.
        boolean showTips = getIntent().getBooleanExtra("showTips",false);       //  是否显示提示
        tipsView.setVisibility(showTips ? View.VISIBLE:View.GONE);
    }


    /**
     *  view的点击事件
     */
    @ViewClick(values = {R.id.tv_go_order,R.id.tv_go_shop})
    private void onActionClick(View view){
        switch (view.getId()){
            case R.id.tv_go_order:
                Intent intent = new Intent(this,PointsPagerActivity.class);
                intent.putExtra("curPage",1);
                startActivity(intent);
                // RESULT_OK is set before finish so the calling screen receives it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.tv_go_shop:
                onDragStart();
                break;
            default:
                break;
        }

    }

    /**
     * 拦截返回事件
     */
    @Override
    public void onBackPressed() {
    }

    private void onDragStart() {
        // 通知首页切换到指定页
        HomeActivity.TabSelection selection = new HomeActivity.TabSelection();
        // The home tab index and its extra value are both 2, passed unchanged to the
        // "setCurrentPager" callback.
        selection.index = 2;
        selection.extra = 2;
        // The selection is sent before HomeActivity is started; this activity is not finished on
        // this path.
        CallbackManager.getInstance().invoke("setCurrentPager", true, selection);

        // 回到首页
        this.startActivity(new Intent(this,HomeActivity.class));

    }

    @Override
    public String getPageTitle() {
        return "兑换成功页面";
    }
}
