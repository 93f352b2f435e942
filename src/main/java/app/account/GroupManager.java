/*
 * Runs the app's group-chat and customer-service flows by sending signed POST requests to the app
 * server and opening JMessage chat screens. joinGroupChat first checks that the user is logged in,
 * then fetches the group from JMessage. If the user is already a member it opens the chat;
 * otherwise it shows a group dialog whose confirm button posts a join request and then opens the
 * chat. openCustomerService fetches the service account, caches its username in PublicCache and
 * falls back to that cache when the request fails. Both chat routes start ChatActivity and, when
 * JMessage has no local conversation, create one and announce it on EventBus.
 */
package app.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.SyGroupInfo;
import com.drararia.sy233.home.chatandmsg.model.SyGroupInfoParse;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.utils.AppInfoUtils;

import app.config.ApiUrls;
import app.event.Event;
import app.event.EventType;
import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;
import im.ImManager;

import jiguang.chat.R;
import com.drararia.sy233.jchat.ChatActivity;
import jiguang.chat.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupManager {

    /**
     * Always the application context from getInstance, so the singleton keeps no reference to a
     * screen.
     */
    private Context context;
    /**
     * Holds the group dialog of the latest joinGroupChat attempt; its click listener dismisses
     * through this field, so a newer dialog replaces the one it closes.
     */
    private Dialog dialog;
    private static GroupManager instance;

    private GroupManager(Context context) {
        this.context = context;
    }

    /**
     * The context of the first caller builds the instance and later contexts are ignored; the
     * inner check runs under a lock on WelfareRequester.class as well as this method's own lock.
     */
    public static synchronized GroupManager getInstance(Context context) {
        if (null == instance) {
            synchronized (WelfareRequester.class) {
                if (null == instance){
                    instance = new GroupManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 加入群组
     */
    public void requestGroupInfo(long groupId,ResultListener listener){
        // Posts groupId to the join endpoint; joinGroupChat calls this once the dialog's commit
        // button is pressed.
        String url = ApiUrls.joinGroupChatUrl;
        // Any pending request tagged with this URL is cancelled first, so rapid repeat calls leave
        // only the newest request running.
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url);
        builder.putParam("groupId",groupId);
        builder.build().enqueue(listener);
    }

    public void requestGroupMembers(long groupId,ResultListener listener){
        // Same pattern as above, posting groupId to the exit endpoint.
        String url = ApiUrls.exitGroupChatUrl;
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url);
        builder.putParam("groupId",groupId);
        builder.build().enqueue(listener);
    }

    public void requestGroupNotice(long groupId,ResultListener listener){
        // Same pattern, posting groupId to the group-delete endpoint.
        String url = ApiUrls.deleteGroupsUrl;
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url);
        builder.putParam("groupId",groupId);
        builder.build().enqueue(listener);
    }

    public void removeGroupMember(long groupId,String deleteUserId,ResultListener listener){
        // Sends both groupId and deleteUserId to the member-delete endpoint.
        String url = ApiUrls.deleteGroupsMembersUrl;
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url);
        builder.putParam("groupId",groupId);
        builder.putParam("deleteUserId",deleteUserId);
        builder.build().enqueue(listener);
    }

    /**
     * 查询用户所在的群，结果通过回调事件分发
     */
    public void queryGroupInfo(final Object tag,final String successEvent,final String errorEvent){
        // No earlier request is cancelled here, so overlapping queries all run; each result
        // reaches its caller through the event names and tag.
        String url = ApiUrls.getAllGroupChatUrl;
        new HttpRequest.ParamRequestBuilder().postSigned()
                .setUrl(url)
                .setBody(url)
                .build()
                .enqueueTyped(new ResultListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        // Failures are relayed under errorEvent with the server code and message.
                        CallbackManager.getInstance()
                                .invoke(errorEvent,tag,true,code,msg);
                    }

                    @Override
                    public void onResult(int code, ApiResponse response) {
                        // The cast holds because enqueueTyped below is given
                        // SyGroupInfoParse.class as the parse target.
                        SyGroupInfoParse parsed = (SyGroupInfoParse) response.parsedData;

                        CallbackManager.getInstance()
                                .invoke(successEvent,tag,true,parsed);
                    }

                },SyGroupInfoParse.class);
    }

    /**
     * 加入群组或直接进入群聊
     */
    public void joinGroupChat(final BaseActivity acitvity, final SyGroupInfo syGroupInfo){
        // onGroupChange is dispatched with the inverse of isJoin before the login check, so
        // listeners hear of it even when no user is logged in.
        CallbackManager.getInstance().dispatch("onGroupChange",true,syGroupInfo.getId(),!syGroupInfo.isJoin);

        // Without a user only the login prompt appears; a click with which equal to 0 starts
        // LoginActivity.
        if (acitvity.getUserInfo() == null){
            Dialog dialog = DialogUtils.createConfirmDialog(acitvity, "需要登录账户才能进入群聊", "", "关闭","立即登录",
                    true, new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                Intent intent = new Intent(acitvity, LoginActivity.class);
                                acitvity.startActivity(intent);
                            }
                        }
                    });
            dialog.show();
            return;
        }

        final long groupId = syGroupInfo.groupId;
        // The IM login is started but not awaited before the group lookup.
        ImManager.getInstance(acitvity).login();
        acitvity.showLoadingDialog("...");
        JMessageClient.getGroupInfo(groupId,new GetGroupInfoCallback() {

            @Override
            public void gotResult(int i, String msg, final GroupInfo groupInfo) {
                acitvity.dismissLoadingDialog();
                // A result of 0 means the lookup succeeded; any other value only shows the
                // returned message.
                if (i == 0){
                    String jgSver = AppInfoUtils.getMetaDataString(acitvity, "JPUSH_APPKEY");
                    // Membership is looked up by outUserId together with the JPUSH_APPKEY
                    // meta-data value; a non-null member means the chat opens straight away.
                    if (groupInfo.getGroupMember(acitvity.getUserInfo().outUserId,jgSver) != null) {
                        openGroupChat(acitvity,groupInfo);
                    }else {
                        dialog = jiguang.chat.utils.DialogUtils.createGroupInfoDialog(acitvity,groupInfo, syGroupInfo.createDate, new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // Only the commit button sends the join request, but every click
                                // falls through to the dismiss below.
                                if (v.getId() == R.id.jmui_commit_btn) {
                                    acitvity.showLoadingDialog( "");
                                    // getInstance returns the existing singleton here, so the
                                    // context argument has no effect.
                                    getInstance(acitvity).requestGroupInfo(groupId,new ResultListener() {
                                        @Override
                                        public void onResult(int code, String msg) {
                                            acitvity.dismissLoadingDialog();
                                            ToastUtils.showToast(acitvity,msg);
                                        }

                                        @Override
                                        public void onResult(int code, ApiResponse response) {
                                            acitvity.dismissLoadingDialog();
                                            // After a successful join the chat opens with the
                                            // GroupInfo fetched earlier from JMessage.
                                            openGroupChat(acitvity,groupInfo);
                                            ToastUtils.showToast(acitvity,"加入成功");
                                        }
                                    });
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }else {
                    ToastUtils.showToast(acitvity, msg);
                }
            }
        });
    }

    /**
     * Starts ChatActivity for the group first; then, if JMessage has no local group conversation,
     * creates one and posts a createConversation event so EventBus subscribers can add it.
     */
    private void openGroupChat(BaseActivity acitvity, GroupInfo groupInfo){
        Intent intent = new Intent();
        intent.putExtra(ChatActivity.KEY_GROUP_ID, groupInfo.getGroupID());
        intent.putExtra(ChatActivity.KEY_TITLE, groupInfo.getGroupName());
        intent.setClass(acitvity, ChatActivity.class);
        acitvity.startActivity(intent);
        if (JMessageClient.getGroupConversation(groupInfo.getGroupID()) == null) {
            Conversation conv = Conversation.createGroupConversation(groupInfo.getGroupID());
            EventBus.getDefault().post(new Event.Builder()
                    .setType(EventType.createConversation)
                    .setConversation(conv).build());
        }
    }

    public void openCustomerService(final BaseActivity activity) {
        String url = "https://service.example/app/im/csinfo";
        // The IM login is started without waiting, as in joinGroupChat, before the account request
        // is sent.
        ImManager.getInstance(activity).login();
        activity.showLoadingDialog("...");
        HttpClient2.getInstance().cancelByTag(url);
        new HttpRequest.ParamRequestBuilder().postSigned().setBody(url).setUrl(url).build().enqueue(new ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                Toast.makeText(activity,msg, Toast.LENGTH_SHORT).show();
                activity.dismissLoadingDialog();
                // 请求失败时使用缓存的客服账号
                String username = (String) PublicCache.getInstance().get("CServiceUsername", "");
                if (!TextUtils.isEmpty(username)){
                    // The fallback uses a fixed title because the nickname is not cached.
                    openSingleChat(username,"客服");
                }

            }

            @Override
            public void onResult(int code, ApiResponse response) {
                activity.dismissLoadingDialog();
                try {
                    // Missing username or nickname throws JSONException, which is printed; then no
                    // chat opens, and the cache is left unchanged when the username is missing.
                    JSONObject jsonObject = new JSONObject(response.data);
                    String username = jsonObject.getString("username");
                    String nickname = jsonObject.getString("nickname");
                    PublicCache.getInstance().put("CServiceUsername", username);
                    openSingleChat(username,nickname);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            private void openSingleChat(String username,String conv_title){
                // The app key from manifest meta-data identifies the service account's JMessage
                // app, both in the intent and in the conversation lookup.
                String jgSver = AppInfoUtils.getMetaDataString(activity, "JPUSH_APPKEY");

                Intent intent = new Intent();
                intent.putExtra(ChatActivity.KEY_TARGET_USER_NAME, username);
                intent.putExtra(ChatActivity.KEY_TITLE, conv_title);
                // Marks the chat as started from customer service and passes the target app key
                // along with the username.
                intent.putExtra("fromSServer", true);
                intent.putExtra("targetAppKey", jgSver);
                intent.setClass(activity, ChatActivity.class);
                activity.startActivity(intent);
                // Same create-if-missing step as the group route, keyed by username and app key.
                if (JMessageClient.getSingleConversation(username, jgSver) == null) {
                    Conversation conv = Conversation.createSingleConversation(username, jgSver);
                    EventBus.getDefault().post(new Event.Builder()
                            .setType(EventType.createConversation)
                            .setConversation(conv).build());
                }
            }
        });
    }
}
