package jiguang.chat.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.sy233.customview.DialogUtils;

import jiguang.chat.R;

/**
 * Base of the chat library's screens: a title bar (back button, title, commit button), a loading
 * dialog and toasts. The members keep the names the screens use: REQUEST_UNKNOWN_SOURCES is the title
 * bar's commit button, mainHandler the screen width in pixels, installApk shows the loading dialog
 * and onDragStart closes it.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** The title bar's commit button (jmui_commit_btn). */
    protected TextView REQUEST_UNKNOWN_SOURCES;
    /** The screen width in pixels. */
    protected int mainHandler;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainHandler = getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Sets up the title bar of the layout: the back button closes the screen, the commit button shows
     * commitText when commitVisible.
     */
    protected void setTitleBar(boolean backVisible, boolean titleVisible, String title, String subtitle,
                               boolean commitVisible, String commitText) {
        View back = findViewById(R.id.jmui_return_btn);
        if (back != null) {
            back.setVisibility(backVisible ? View.VISIBLE : View.GONE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        TextView titleView = (TextView) findViewById(R.id.jmui_title_tv);
        if (titleView != null) {
            titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            titleView.setText(subtitle == null || subtitle.isEmpty() ? title : title + " " + subtitle);
        }
        REQUEST_UNKNOWN_SOURCES = (TextView) findViewById(R.id.jmui_commit_btn);
        REQUEST_UNKNOWN_SOURCES.setVisibility(commitVisible ? View.VISIBLE : View.GONE);
        REQUEST_UNKNOWN_SOURCES.setText(commitText);
    }

    /** Shows the loading dialog with the message. */
    public void installApk(String message) {
        onDragStart();
        loadingDialog = DialogUtils.createLoadingDialog(this, message);
        loadingDialog.show();
    }

    /** Closes the loading dialog. */
    public void onDragStart() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        onDragStart();
        super.onDestroy();
    }
}
