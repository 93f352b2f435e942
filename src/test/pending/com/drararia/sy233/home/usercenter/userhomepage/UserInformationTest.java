package com.drararia.sy233.home.usercenter.userhomepage;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.AppServer;

/**
 * Job 5, the user's own profile: nickname (2 or more Chinese characters, letters, digits or
 * underscores) and signature kept by the server, and a picked and cropped picture uploaded as
 * the avatar.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInformationTest {

    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nicknameAndSignatureAreKeptByTheServer() throws Exception {
        UserInformationActivity profile = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        assertEquals("小鱼", text(profile, R.id.tv_nickname));

        profile.findViewById(R.id.ll_nickname).performClick();
        enterInPopup("a");
        assertEquals("昵称格式不正确", ShadowToast.getTextOfLatestToast());

        profile.findViewById(R.id.ll_nickname).performClick();
        enterInPopup("鱼儿_2");
        waitFor(() -> "鱼儿_2".equals(server.store().byId("users", "1").getString("nickname")));
        waitFor(() -> "鱼儿_2".equals(text(profile, R.id.tv_nickname)));
        assertEquals("鱼儿_2", ((UserInfo) PublicCache.getInstance().get("UserInfo")).getNickname());

        profile.findViewById(R.id.ll_user_introduce).performClick();
        enterInPopup("  爱玩  角色扮演 ");
        waitFor(() -> "爱玩 角色扮演".equals(server.store().byId("users", "1").getString("introduce")));
    }

    @Test
    public void aPickedAndCroppedPictureBecomesTheAvatar() throws Exception {
        UserInformationActivity profile = Robolectric.buildActivity(UserInformationActivity.class).setup().get();
        profile.findViewById(R.id.ll_user_head).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_photo).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File picture = file("picked.jpg");
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        File cropped = file("cropped.jpg");
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
        waitFor(() -> server.store().byId("users", "1").getString("usericon").endsWith("_cropped.jpg"));
        assertEquals(server.store().byId("users", "1").getString("usericon"),
                ((UserInfo) PublicCache.getInstance().get("UserInfo")).getUsericon());
    }

    private static void enterInPopup(String input) {
        PopupWindow popup = latestPopup();
        ((EditText) popup.getContentView().findViewById(R.id.et_input)).setText(input);
        popup.getContentView().findViewById(cn.sy233.pay.R.id.bt_ok).performClick();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 0, 1, 2, 3});
        out.close();
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

}
