package com.drararia.sy233.home.usercenter;

import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.login;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.startServer;
import static com.drararia.sy233.home.usercenter.UserCenterTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.home.usercenter.help.HelpServiceCenterActivity;
import com.drararia.sy233.home.usercenter.model.VersionModel;
import com.drararia.sy233.home.usercenter.setting.NewVersionActivity;
import com.drararia.sy233.home.usercenter.setting.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.imageload.AppStorage;
import server.AppServer;

/**
 * Job 3: the me tab shows the logged-in user and opens settings and help; settings keep their
 * switches, clear the cache, tell of a newer version and log out; the invitation page shows the
 * user's invitations.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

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
    public void theMeTabShowsTheUserAndOpensSettingsAndHelp() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserCenterFragment me = UserCenterFragment.newInstance(0, "");
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, me).commitNow();
        // the home pager shows the tab
        me.setUserVisibleHint(true);
        View root = me.getView();
        assertEquals("小鱼", ((TextView) root.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("ID：1", ((TextView) root.findViewById(R.id.tv_user_out_id)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.ll_bind_phone_layout).getVisibility());

        root.findViewById(R.id.cl_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.rl_help_feedback).performClick();
        assertEquals(HelpServiceCenterActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsKeepSwitchesClearTheCacheTellOfANewVersionAndLogOut() throws Exception {
        File cached = new File(AppStorage.getRootDir(RuntimeEnvironment.getApplication()), "cached.apk");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        server.store().add("appVersions", new JSONObject().fluentPut("platform", "2").fluentPut("versionCode", 21)
                .fluentPut("versionNo", "1.12.0").fluentPut("versionDesc", "修复问题").fluentPut("downloadUrl", "http://cdn.example/a.apk"));

        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.switch_download_game)).setChecked(false);
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((Switch) again.findViewById(R.id.switch_download_game)).isChecked());

        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_cache_size).getVisibility());
        settings.findViewById(R.id.rl_clean_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> settings.findViewById(R.id.tv_cache_size).getVisibility() == View.GONE);
        assertFalse(cached.exists());

        waitFor(() -> settings.findViewById(R.id.civ_update_remind).getVisibility() == View.VISIBLE);
        settings.findViewById(R.id.cl_check_update).performClick();
        Intent update = shadowOf(settings).getNextStartedActivity();
        assertEquals(NewVersionActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("1.12.0", ((VersionModel) update.getSerializableExtra("versionModel")).getVersionNo());

        String token = (String) PublicCache.getInstance().get("token");
        settings.findViewById(R.id.tv_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        waitFor(() -> server.store().byId("sessions", token) == null);
        assertNull(PublicCache.getInstance().get("UserInfo"));
    }

    @Test
    public void theInvitationPageShowsTheUsersInvitations() throws Exception {
        final InvitationBenefitsActivity invitation = Robolectric.buildActivity(InvitationBenefitsActivity.class).setup().get();
        waitFor(() -> ((TextView) invitation.findViewById(R.id.tv_invitation_num)).getText().length() > 0);
        assertEquals("1/20", ((TextView) invitation.findViewById(R.id.tv_invitation_num)).getText().toString());
        assertEquals("1/20", ((TextView) invitation.findViewById(R.id.tv_consume_num)).getText().toString());
        assertEquals("10/200", ((TextView) invitation.findViewById(R.id.tv_total_income)).getText().toString());
        assertEquals(1, ((ViewFlipper) invitation.findViewById(R.id.view_flipper)).getChildCount());
    }
}
