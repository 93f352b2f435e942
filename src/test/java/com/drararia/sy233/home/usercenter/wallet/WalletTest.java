/*
 * One Robolectric test that builds WalletActivity directly against a local AppServer, with the
 * 13800000001 account logged in. It waits for the balance to load, then clicks the recharge and
 * records entries and reads from the activity's shadow which activity each click starts.
 */
package com.drararia.sy233.home.usercenter.wallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.drararia.sy233.AppTestSupport;
import com.drararia.sy233.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

/**
 * The wallet page (WalletActivity, which no screen of the app starts; WalletJobsTest runs the
 * wallet from the me tab): the balance, and its recharge and records entries.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    private AppServer server;

    @Before
    public void setUp() {
        server = AppTestSupport.startServer();
        AppTestSupport.login("13800000001", "123456");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theWalletPageShowsTheBalanceAndOpensRechargeAndRecords() {
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView money = (TextView) wallet.findViewById(R.id.tv_balance_money);
        // The balance arrives asynchronously; 12.00 is the seeded 1200 hundredths of uid 1.
        AppTestSupport.waitUntil(() -> money.getText().toString().equals("12.00"));
        wallet.findViewById(R.id.tv_recharge).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so the later records
        // check sees only the intent from the toolbar click.
        assertEquals(RechargeActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        wallet.findViewById(R.id.toolbar_commit).performClick();
        assertEquals(TransactionRecordActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
