package com.a3733.cwbgamebox.ui.mine.cloudOnHook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.a3733.gamebox.ui.account.LoginActivity;
import com.a3733.gamebox.ui.etc.WebViewActivity;
import com.fxwff.yxh05.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.Cloud;
import stub.CloudServer;
import user.UserManager;

@RunWith(RobolectricTestRunner.class)
public class CloudOnHookActivityTest {
    CloudServer server;
    ActivityController<CloudOnHookActivity> controller;
    CloudOnHookActivity a;

    @Before
    public void setUp() throws Exception {
        server = Cloud.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void open(String user) throws Exception {
        if (user != null) {
            UserManager.getInstance().login(user);
        }
        controller = Robolectric.buildActivity(CloudOnHookActivity.class).setup();
        a = controller.get();
        Cloud.await(() -> a.getData() != null);
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void click(int id) {
        a.findViewById(id).performClick();
    }

    Intent started() {
        return shadowOf(a).getNextStartedActivity();
    }

    void awaitToast(String text) throws Exception {
        Cloud.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openShowsDevicesBoughtCountAndTip() throws Exception {
        server.pay("ann", null);
        open("ann");
        assertEquals("云设备1", text(R.id.tvName));
        assertEquals("已购设备（1）", text(R.id.tvPurchased));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEquipment).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("新用户可免费试用60分钟", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        Cloud.pointAt(server.port() + 1 == 65536 ? 1 : server.port() + 1);
        controller = Robolectric.buildActivity(CloudOnHookActivity.class).setup();
        a = controller.get();
        Cloud.await(() -> a.getBinding().emptyView.getBtnRetry().getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", a.getBinding().emptyView.getTvMsg().getText().toString());
        Cloud.pointAt(server.port());
        a.getBinding().emptyView.getBtnRetry().performClick();
        Cloud.await(() -> a.getData() != null);
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTryOrBought).getVisibility());
    }

    @Test
    public void signInFromLoginActivityLoadsAndLogoutClears() throws Exception {
        server.pay("cat", null);
        open(null);
        click(R.id.btnTryOrBought);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        android.view.ViewGroup column = (android.view.ViewGroup) ((android.view.ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) column.getChildAt(0)).setText("cat");
        column.getChildAt(1).performClick();
        assertTrue(loginActivity.isFinishing());
        Cloud.await(() -> a.getList().size() == 1);
        assertEquals("云设备1", text(R.id.tvName));
        UserManager.getInstance().logout();
        assertNull(a.getData());
        assertEquals(0, a.getList().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTryOrBought).getVisibility());
    }
}
