/*
 * Publishes a group announcement from a title, a body and a pin checkbox. On the toolbar action it
 * checks that a local group conversation exists, then posts the fields to the announcement
 * endpoint. On success it broadcasts on CallbackBus a custom message built from a separate params
 * map for the chat screen, plus a second event for another listener, and then closes.
 */
package com.drararia.sy233.jchat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.Conversation;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.home.base.BaseActivity;

import app.config.ApiUrls;

import http.JsonCallback;
import http.RequestBuilder;

import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.activity_chat_publish_announcement)
public class PublishAnnouncementActivity extends BaseActivity {

    /**
     * Intent key for the group id; start fills it, and onCreate closes the screen when it reads as
     * 0.
     */
    public static final String EXTRA_GROUP_ID = "data1";

    @ViewInject(R.id.et_title)
    private EditText titleInput;
    @ViewInject(R.id.et_content)
    private EditText contentInput;
    @ViewInject(R.id.cb_top)
    private CheckBox topCheckBox;


    private long groupId;


    public static void start(Activity context, long groupId) {
        Intent intent = new Intent(context, PublishAnnouncementActivity.class);
        intent.putExtra(EXTRA_GROUP_ID, groupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showStatusFull("发布公告", "", "发布", 0x41);
        groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0);
        if (groupId == 0) {
            showToast("参数错误");
            finish();
            return;
        }
    }

    @Override
    public void onViewClickListener(View v) {
        super.onViewClickListener(v);
        // The title bar hands its commit button's clicks here.
        if (v.getId() == R.id.toolbar_commit) {
            onPublishClick(v);
        }
    }

    @ViewClick(values = R.id.toolbar_commit)
    private void onPublishClick(View v) {
        // Fields are sent exactly as typed, even when empty.
        final String title = titleInput.getText().toString();
        String content = contentInput.getText().toString();
        final Conversation conversation = JMessageClient.getGroupConversation(groupId);
        // Without a conversation no custom message could be built after publishing, so nothing is
        // sent.
        if (conversation == null) {
            showToast("会话错误");
            return;
        }
        // This map is not sent to the server; on success it becomes the payload of the custom chat
        // message.
        final Map<String, String> params = new HashMap<>();
        params.put("type", "announcement");
        params.put("title", title);
        params.put("content", content);

        showLoadingDialog("请稍后");
        // The title is sent both as title and as text; top is "1" when the pin box is checked and
        // "0" otherwise.
        RequestBuilder builder = new RequestBuilder
                .Builder()
                .post()
                .tag((Object) ApiUrls.PUBLISH_ANNOUNCEMENT)
                .url(ApiUrls.PUBLISH_ANNOUNCEMENT)
                .addParam("groupId", Long.valueOf(groupId))
                .addParam("title", (Object) title)
                .addParam("text", (Object) title)
                .addParam("content", (Object) content)
                .addParam("top", (Object) (topCheckBox.isChecked() ? "1" : "0"))
                .build();
        builder.execute(new JsonCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onSuccess(int action, JSONObject response) {
                showToast("发布公告成功");
                dismissLoadingDialog();
                // The first event targets the chat screen's tag with the ready-made custom
                // message; the second carries only true.
                CallbackBus.getInstance().post("onSendAnnountcement", ChatActivity.tag, true, conversation.createSendCustomMessage(params));
                CallbackBus.getInstance().post("onSendAnnountcement", "RecommendGroupPopu", true);
                finish();
            }

            @Override
            public void onFailure(int status, String error) {
                // On failure the server's error text is shown and the screen stays open so the
                // user can retry.
                showToast(error);
                dismissLoadingDialog();
            }
        });

    }


    @Override
    public String getPageTitle() {
        return "发布公告";
    }
}
