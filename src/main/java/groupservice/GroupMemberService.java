package groupservice;

import android.content.Context;

import app.config.ApiUrls;
import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;
import http.ServiceCallback;
import http.ServiceResponse;

/**
 * The app server's side of group membership: leaving a group and removing members. The chat
 * service's side (JMessageClient) is changed by the callers once the server has agreed.
 */
public class GroupMemberService {
    private static final GroupMemberService instance = new GroupMemberService();

    private GroupMemberService() {
    }

    public static GroupMemberService getInstance(Context context) {
        return instance;
    }

    /** The logged-in user leaves the group. */
    public void quitGroup(long groupId, ServiceCallback callback) {
        HttpRequest.ParamRequestBuilder builder = request(ApiUrls.exitGroupChatUrl);
        builder.putParam("groupId", groupId);
        builder.build().enqueue(listener(callback));
    }

    /** Removes members from the group; userIds are the members' app user ids joined by commas. */
    public void removeMembers(long groupId, String userIds, ServiceCallback callback) {
        HttpRequest.ParamRequestBuilder builder = request(ApiUrls.deleteGroupsMembersUrl);
        builder.putParam("groupId", groupId);
        builder.putParam("deleteUserId", userIds);
        builder.build().enqueue(listener(callback));
    }

    private static HttpRequest.ParamRequestBuilder request(String url) {
        HttpClient2.getInstance().cancelByTag(url);
        return new HttpRequest.ParamRequestBuilder().postSigned().setUrl(url).setBody(url);
    }

    private static ResultListener listener(final ServiceCallback callback) {
        return new ResultListener() {
            @Override
            public void onResult(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                callback.onSuccess(code, new ServiceResponse(code, response.message, response.data));
            }
        };
    }
}
