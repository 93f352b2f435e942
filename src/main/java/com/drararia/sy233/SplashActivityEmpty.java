/*
 * Forwards straight to SplashActivity and finishes itself, so it never shows content of its own.
 * It sets isSplash right after the base onCreate, and while it is alive the back key is consumed.
 */
package com.drararia.sy233;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import com.drararia.sy233.home.base.BaseActivity;

public class SplashActivityEmpty extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set after super.onCreate and before the next screen is started, so the flag is already
        // in place when SplashActivity is launched.
        isSplash = true;

        startActivity(new Intent(this, SplashActivity.class));

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes back, so this screen cannot be left by back; every other
                // key goes to the base handler.
                return true;

            default:

                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageTitle() {
        return "SplashActivityEmpty";
    }


}
