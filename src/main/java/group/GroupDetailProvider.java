package group;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.jchat.model.GroupDetailModel;
import com.drararia.sy233.jchat.model.MemberItemModel;

import http.JsonCallback;
import http.RequestBuilder;

/**
 * A chat group's details from the app's server (name, rule, game, the members' nicknames, avatars
 * and activity titles). Each loaded detail is kept in PublicCache under the chat screen's tag plus
 * the group id, where the chat screens read it. Results go to the caller by callback id and tag.
 */
public class GroupDetailProvider {
    public static final String GROUP_DETAIL_URL = "http://app.gamebox.example/app/im/group/detail";
    public static final String UPDATE_NICKNAME_URL = "http://app.gamebox.example/app/im/group/updateNickname";

    private static final GroupDetailProvider instance = new GroupDetailProvider();

    private GroupDetailProvider() {
    }

    public static GroupDetailProvider getInstance(Context context) {
        return instance;
    }

    /** The chat screen's tag (ChatActivity.tag), under which the chat screens read a detail. */
    public static final String CACHE_TAG = "ChatActivity";

    /** The PublicCache key of a group's detail. */
    public static String cacheKey(long groupId) {
        return CACHE_TAG + groupId;
    }

    /** The detail loaded last for the group, or null. */
    public GroupDetailModel getGroupDetail(long groupId) {
        return (GroupDetailModel) PublicCache.getInstance().get(cacheKey(groupId));
    }

    /**
     * Loads the detail; successId receives the GroupDetailModel, errorId the code and message.
     */
    public void loadGroupDetail(final Object tag, final long groupId, final String successId, final String errorId) {
        new RequestBuilder.Builder().post().url(GROUP_DETAIL_URL)
                .addParam("groupId", groupId)
                .build()
                .enqueue(new JsonCallback<GroupDetailModel>(GroupDetailModel.class) {
                    @Override
                    public void onSuccess(int code, GroupDetailModel model) {
                        PublicCache.getInstance().put(cacheKey(groupId), model);
                        CallbackManager.getInstance().invoke(successId, tag, true, model);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        CallbackManager.getInstance().invoke(errorId, tag, true, code, message);
                    }
                });
    }

    /**
     * Sets the user's nickname in the group on the app's server; successId receives the nickname,
     * errorId the code and message. The cached detail takes the new name.
     */
    public void updateNickname(final Object tag, final long groupId, final String nickname,
                               final String successId, final String errorId) {
        new RequestBuilder.Builder().post().url(UPDATE_NICKNAME_URL)
                .addParam("groupId", groupId)
                .addParam("nickname", nickname)
                .build()
                .enqueue(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onSuccess(int code, JSONObject data) {
                        GroupDetailModel detail = getGroupDetail(groupId);
                        if (detail != null) {
                            detail.nickName = nickname;
                            String outUserId = data == null ? null : data.getString("outUserId");
                            MemberItemModel me = outUserId == null ? null : detail.getModelByUserId(outUserId);
                            if (me != null) {
                                me.nickname = nickname;
                            }
                        }
                        CallbackManager.getInstance().invoke(successId, tag, true, nickname);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        CallbackManager.getInstance().invoke(errorId, tag, true, code, message);
                    }
                });
    }
}
