/*
 * Calls CloudApi against the in-memory server from Cloud.start(), with a fresh server for each
 * test. Each call gets a callback from record(), which asserts that it runs on the main looper and
 * appends either the bean or an "errCode errMsg" string to answers. next() waits for the first
 * entry and removes it, so replies are read in the order they arrived.
 */
package url;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.a3733.cwbgamebox.bean.BeanCloudOnHook;
import com.a3733.gamebox.bean.JBeanBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

import app.Cloud;
import io.reactivex.disposables.Disposable;
import rx.RxBus;
import stub.CloudServer;
import user.UserManager;

@RunWith(RobolectricTestRunner.class)
public class CloudApiTest {
    CloudServer server;
    Activity activity;
    /**
     * Callbacks add to this list on the main thread and next() takes from its front, so it works
     * as a first-in, first-out queue.
     */
    final List<Object> answers = new ArrayList<>();

    <T> ApiCallback<T> record() {
        return new ApiCallback<T>() {
            @Override
            public void onSuccess(T bean) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answers.add(bean);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                // A reply with code 0 and msg "您已试用过" is stored as "0 您已试用过".
                answers.add(errCode + " " + errMsg);
            }
        };
    }

    Object next() throws InterruptedException {
        Cloud.await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Before
    public void setUp() throws Exception {
        server = Cloud.start();
        // A plain Activity is enough as the context the API calls take.
        activity = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newUserClaimsTrialThenListsOneDevice() throws Exception {
        // A user's first request creates fresh server state: newUser true, freeTime 60, no
        // devices. That is where the tip text and the empty list come from.
        UserManager.getInstance().login("ann");
        CloudApi.getInstance().getOnHookInfo(activity, record());
        BeanCloudOnHook.DataBean info = ((BeanCloudOnHook) next()).getData();
        assertTrue(info.getNew_user());
        assertEquals(60, info.getFree_time());
        assertEquals("新用户可免费试用60分钟", info.getTip_text());
        // The server builds pay_url from the request's Host header, so the expected host is the
        // one that header carried.
        assertTrue(info.getPay_url().startsWith("http://gamebox.cloud.test/pay?user=ann#"));
        assertEquals(0, info.getList().size());

        CloudApi.getInstance().claimFreeTrial(activity, record());
        assertEquals("试用设备已领取", ((JBeanBase) next()).getMsg());
        CloudApi.getInstance().getEquipmentList(activity, record());
        assertEquals("试用设备", ((BeanCloudOnHook) next()).getData().getList().get(0).getName());
        // The first claim set newUser to false, so the server now answers code 0, which reaches
        // onError.
        CloudApi.getInstance().claimFreeTrial(activity, record());
        assertEquals("0 您已试用过", next());
    }

    @Test
    public void failureReplyAndUnreachableServerEndInOnError() throws Exception {
        // The server returns -2 for every call except list and info when the user parameter is
        // empty, and it does so before it looks up the device.
        CloudApi.getInstance().getEquipmentDetail(activity, "d1", record());
        assertEquals("-2 请先登录", next());
        // With the server stopped, the call cannot connect and ends in onError with -1.
        server.stop();
        CloudApi.getInstance().getOnHookInfo(activity, record());
        assertEquals("-1 网络异常，请稍后重试", next());
    }

    @Test
    public void loginAndLogoutArePostedOnRxBus() {
        List<Boolean> events = new ArrayList<>();
        // Each event records isLogin() at the moment it arrives, so the values true then false
        // show that the state had already changed when the event was posted.
        Disposable d = RxBus.getDefault().toObservable(UserManager.LoginEvent.class)
                .subscribe(e -> events.add(UserManager.getInstance().isLogin()));
        UserManager.getInstance().login("bob");
        UserManager.getInstance().logout();
        // After dispose, the third login adds nothing, so exactly two values are expected.
        RxBus.dispose(d);
        UserManager.getInstance().login("bob");
        assertEquals(List.of(true, false), events);
    }
}
