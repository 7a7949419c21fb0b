/*
 * Runs CloudOnHookActivity end to end against a local CloudServer. Each test starts a fresh server
 * through Cloud.start, seeds users and devices, opens the activity and clicks its views, then uses
 * Cloud.await until CloudApi replies have been handled on the main looper. Server state is read
 * and changed directly through pay, user and the device maps, so a test can change what the next
 * reload returns. Clicks go through UiHelper's fast-click guard, so its static time is reset
 * before each test and again before any second guarded click made within half a second.
 */
package com.a3733.cwbgamebox.ui.mine.cloudOnHook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.util.UiHelper;
import com.a3733.cwbgamebox.widget.dialog.CloudSearchGameDialog;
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

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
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
        // This also signs out any user left by an earlier test and points UrlConfig at this
        // server.
        server = Cloud.start();
        // Zero lets the first click through the fast-click guard.
        UiHelper.lastClickTime = 0;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The user signs in before the activity is built, so its first load already carries the user;
     * a null user opens the activity signed out.
     */
    void open(String user) throws Exception {
        if (user != null) {
            UserManager.getInstance().login(user);
        }
        controller = Robolectric.buildActivity(CloudOnHookActivity.class).setup();
        a = controller.get();
        // Returns only after getData has been set by a handled reply, so each test starts from a
        // loaded screen.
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

    /**
     * Tests use child 0 of this column as the text field and child 1 as the button that submits
     * it.
     */
    static ViewGroup column(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Pays for one device, then puts a game with cloudStatus 1 on it. The returned map is the
     * server's own entry, so changing it changes the next reply.
     */
    Map<String, Object> runningGame(String user) {
        server.pay(user, null);
        Map<String, Object> game = new HashMap<>(Map.of("id", "g1", "title", "王者农场", "packageName", "com.example.farm", "cloudStatus", 1));
        server.user(user).devices.get(0).put("game", game);
        return game;
    }

    void awaitToast(String text) throws Exception {
        // Toasts come from asynchronous replies, so the text is polled for rather than read once.
        Cloud.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openShowsDevicesBoughtCountAndTip() throws Exception {
        // One payment gives this user one device.
        server.pay("ann", null);
        open("ann");
        assertEquals("云设备1", text(R.id.tvName));
        assertEquals("已购设备（1）", text(R.id.tvPurchased));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEquipment).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
        // The newest dialog is the tip shown when the screen opens.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("新用户可免费试用60分钟", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        // A rename made on the server appears after pause and resume, so resuming reloads the
        // data.
        server.user("ann").devices.get(0).put("name", "新名字");
        controller.pause().resume();
        Cloud.await(() -> text(R.id.tvName).equals("新名字"));
        // After a second tip has been shown, destroying the activity still leaves the first tip
        // dismissed.
        a.showTipDialog("x", "y", null);
        controller.destroy();
        assertFalse(tip.isShowing());
    }

    @Test
    public void failedLoadShowsErrorAndRetryLoads() throws Exception {
        // A socket is bound and then closed at once, leaving a port where nothing listens, so the
        // load fails to connect and CloudApi reports the network error.
        try (ServerSocket closed = new ServerSocket(0)) {
            Cloud.pointAt(closed.getLocalPort());
        }
        controller = Robolectric.buildActivity(CloudOnHookActivity.class).setup();
        a = controller.get();
        // The failure shows the empty view with its retry button and the network_error message.
        Cloud.await(() -> a.getBinding().emptyView.getBtnRetry().getVisibility() == View.VISIBLE);
        assertEquals("网络异常，请稍后重试", a.getBinding().emptyView.getTvMsg().getText().toString());
        // Points back to the live server before retrying; pointAt builds a new UrlConfig, and
        // CloudApi reads it on every call.
        Cloud.pointAt(server.port());
        a.getBinding().emptyView.getBtnRetry().performClick();
        Cloud.await(() -> a.getData() != null);
        assertEquals(View.GONE, a.findViewById(R.id.emptyView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTryOrBought).getVisibility());
    }

    @Test
    public void signInFromLoginActivityLoadsAndLogoutClears() throws Exception {
        server.pay("cat", null);
        // When signed out, the try-or-buy button opens LoginActivity instead of calling the
        // server.
        open(null);
        click(R.id.btnTryOrBought);
        Intent login = started();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((TextView) column(loginActivity).getChildAt(0)).setText("cat");
        column(loginActivity).getChildAt(1).performClick();
        // Signing in posts LoginEvent, and the activity loads the devices on its own, with no
        // resume needed.
        assertTrue(loginActivity.isFinishing());
        Cloud.await(() -> a.getList().size() == 1);
        assertEquals("云设备1", text(R.id.tvName));
        // logout posts the same event, and the activity clears its data and list at once, without
        // waiting for the server.
        UserManager.getInstance().logout();
        assertNull(a.getData());
        assertEquals(0, a.getList().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnTryOrBought).getVisibility());
    }

    @Test
    public void newUsersTryClaimsTheTrial() throws Exception {
        // A new user with no devices claims the free trial with this button, which adds a trial
        // device and clears the server's newUser flag.
        open("ann");
        click(R.id.btnTryOrBought);
        Cloud.await(() -> a.getList().size() == 1);
        assertEquals("试用设备", text(R.id.tvName));
        assertFalse(server.user("ann").newUser);
    }

    @Test
    public void buyOpensPayPageRenewAddsDeviceAndComingBackReloads() throws Exception {
        // This user is not new, so the button offers buying and opens the pay page instead of the
        // trial.
        server.user("bob").newUser = false;
        open("bob");
        assertEquals("购买", text(R.id.btnTryOrBought));
        click(R.id.btnTryOrBought);
        Intent pay = started();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        // The pay URL is the api host plus pay, with the user in the query and a #/pay fragment;
        // renewing adds the current device's equip_id.
        assertEquals("http://gamebox.cloud.test/pay?user=bob#/pay", pay.getStringExtra(WebViewActivity.EXTRA_URL));
        // Payment happens outside the app; coming back, simulated by pause and resume, reloads the
        // list.
        server.pay("bob", null);
        controller.pause().resume();
        Cloud.await(() -> a.getList().size() == 1);
        click(R.id.btnRenew);
        assertEquals("http://gamebox.cloud.test/pay?user=bob&equip_id=d1#/pay", started().getStringExtra(WebViewActivity.EXTRA_URL));
        // Here tvPurchase only shows a toast and starts no activity.
        click(R.id.tvPurchase);
        assertEquals("设备数量不足，暂时无法购买", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void refreshReloadsRunningDeviceAndShootsStoppedOne() throws Exception {
        Map<String, Object> game = runningGame("cat");
        open("cat");
        assertEquals("王者农场", text(R.id.tvGame));
        // The server now reports the game as stopped; refreshing reloads the device and, once it
        // is stopped, fetches a screenshot.
        game.put("cloudStatus", 0);
        click(R.id.btnRefresh);
        Cloud.await(() -> a.getCurrentEquipment().getGame().getCloudStatus() == 0);
        awaitToast("刷新成功");
        // Each refresh asks for a new screenshot, so the second refresh must give the path ending
        // d1-1 after d1-0.
        assertEquals("shot/d1-0.png", a.getCurrentEquipment().getScreenshot());
        // Reset so that the second awaitToast cannot pass on the first toast.
        ShadowToast.reset();
        click(R.id.btnRefresh);
        Cloud.await(() -> "shot/d1-1.png".equals(a.getCurrentEquipment().getScreenshot()));
        awaitToast("刷新成功");
    }

    @Test
    public void popupListsMergedDevicesAndTapMakesOneCurrent() throws Exception {
        open("dan");
        // Before any device exists, the selector only shows a failure toast.
        click(R.id.tvSelectEquipment);
        assertEquals("设备获取失败", ShadowToast.getTextOfLatestToast());
        click(R.id.btnTryOrBought);
        Cloud.await(() -> a.getList().size() == 1);
        server.pay("dan", null);
        // The trial device and the bought device are combined into one list of two.
        a.loadEquipmentList();
        Cloud.await(() -> a.getList().size() == 2);
        assertEquals("已购设备（2）", text(R.id.tvPurchased));
        click(R.id.tvSelectEquipment);
        RecyclerView rv = a.getPopup().getPopupWindow().getContentView().findViewById(R.id.rvEquipment);
        // The popup's RecyclerView needs a manual measure and layout before its rows exist as
        // child views.
        rv.measure(0, 0);
        rv.layout(0, 0, 400, 800);
        assertEquals(2, rv.getChildCount());
        // The current device's row is checked; tapping the second row makes d2 the current device.
        assertTrue(((CheckedTextView) rv.getChildAt(0)).isChecked());
        assertEquals("云设备2", ((TextView) rv.getChildAt(1)).getText().toString());
        rv.getChildAt(1).performClick();
        Cloud.await(() -> "d2".equals(a.getCurrentEquipment().getId()));
        assertEquals("云设备2", text(R.id.tvName));
    }

    @Test
    public void renameShowsNewNameAndToast() throws Exception {
        server.pay("eve", null);
        open("eve");
        click(R.id.btnEditName);
        TextView name = a.getEditNameDialog().getEtName();
        // An empty name is refused with a toast; child 1 of the field's parent is the confirm
        // button.
        name.setText("");
        ((ViewGroup) name.getParent()).getChildAt(1).performClick();
        awaitToast("名称不能为空");
        name.setText("我的设备");
        ((ViewGroup) name.getParent()).getChildAt(1).performClick();
        Cloud.await(() -> text(R.id.tvName).equals("我的设备"));
        awaitToast("设备已改名为我的设备");
    }

    @Test
    public void appManagementPutsGameOnAndRemovingReloads() throws Exception {
        runningGame("fay");
        open("fay");
        click(R.id.btnCheck);
        CloudSearchGameDialog dialog = a.getSearchDialog();
        // Child 2 next to the keyword field starts the search; two rows come back, and tapping the
        // second puts g2 on the device.
        dialog.getEtKeyword().setText("农场");
        ((ViewGroup) dialog.getEtKeyword().getParent()).getChildAt(2).performClick();
        Cloud.await(() -> dialog.getLayoutGames().getChildCount() == 2);
        dialog.getLayoutGames().getChildAt(1).performClick();
        awaitToast("已开始挂机农场物语");
        assertEquals("g2", ((Map<?, ?>) server.user("fay").devices.get(0).get("game")).get("id"));
        // The second btnCheck click comes within half a second of the first, so the guard is reset
        // or the click would be ignored.
        UiHelper.lastClickTime = 0;
        click(R.id.btnCheck);
        ((ViewGroup) a.getSearchDialog().getEtKeyword().getParent()).getChildAt(4).performClick();
        Cloud.await(() -> a.getCurrentEquipment().getGame() == null);
        assertEquals("未挂机游戏", text(R.id.tvGame));
    }

    @Test
    public void quitOnHookAfterTheConfirmDialog() throws Exception {
        Map<String, Object> game = runningGame("gus");
        open("gus");
        click(R.id.btnQuitOnHook);
        // The looper is idled so that everything posted by the click has run before the dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) a.getQuitTipDialog().getDialog();
        assertEquals("退出后游戏将停止挂机，确定退出吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast("已退出挂机");
        // After the toast, both the server's entry and the activity's current device show status
        // 0.
        assertEquals(0, game.get("cloudStatus"));
        assertEquals(0, a.getCurrentEquipment().getGame().getCloudStatus());
    }

    @Test
    public void playNowLaunchesTheInstalledGame() throws Exception {
        runningGame("hal");
        open("hal");
        click(R.id.btnCloudPlay);
        // Nothing resolves the launcher intent yet, so the game counts as not installed.
        assertEquals("游戏未安装", ShadowToast.getTextOfLatestToast());
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.farm";
        info.activityInfo.name = "com.example.farm.Main";
        // Registers a launcher activity for the game's package, which the play button then starts.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.farm"), info);
        click(R.id.btnCloudPlay);
        assertEquals("com.example.farm", started().getComponent().getPackageName());
        assertEquals("云设备启动中，请稍候", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackScreenSendsTheText() throws Exception {
        open("ivy");
        // The toolbar's right view opens the feedback screen.
        a.getMToolbar().getRightView().performClick();
        Intent intent = started();
        assertEquals(CloudFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        CloudFeedbackActivity feedback = Robolectric.buildActivity(CloudFeedbackActivity.class, intent).setup().get();
        ((TextView) column(feedback).getChildAt(0)).setText("画面卡顿");
        column(feedback).getChildAt(1).performClick();
        Cloud.await(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The server records each piece of feedback as the user, a colon, then the text.
        assertEquals(List.of("ivy: 画面卡顿"), server.feedback);
    }
}
