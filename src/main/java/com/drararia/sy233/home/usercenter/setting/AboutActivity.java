/*
 * Shows the About screen with two buttons, each opening ShowH5Activity. The clicked button decides
 * which urlPosition value is passed, while the activityName extra is the same for both.
 */
package com.drararia.sy233.home.usercenter.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;

public class AboutActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        showStatusWithSubtitle("关于", "", 1);
        findViewById(R.id.bt_privacy1).setOnClickListener(this);
        findViewById(R.id.bt_privacy2).setOnClickListener(this);
    }

    @Override
    public String getPageTitle() {
        return "关于Activity";
    }

    @Override
    public void onClick(View v) {
        // Any click other than bt_privacy1 takes the else branch, so bt_privacy1 sends 273 and
        // bt_privacy2 sends 274.
        Intent intent = new Intent(this, ShowH5Activity.class);
        if (v.getId() == R.id.bt_privacy1) {
            intent.putExtra("urlPosition", 273);
        } else {
            intent.putExtra("urlPosition", 274);
        }
        intent.putExtra("activityName", "服务条款");
        startActivity(intent);
    }
}
