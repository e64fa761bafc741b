/*
 * Drives the credit, cloud space, pricing and upsell screens under Robolectric and checks the
 * orders that DevServer records for the member through DevServer.orders. setUp resets the server
 * and grants permissions before each test. signIn stores a login, and meTab opens the main screen
 * on its me tab. openFromMe and follow move to the next screen, and pickPlan waits for the plan
 * list before a payment method and the pay button are clicked. waitFor, idle and follow idle the
 * main looper between checks.
 */
package com.briribex.pdfreader.screen.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.belvolix.pdfreader.wxapi.WXPayEntryActivity;
import com.briribex.google.pay.callback.PayCallback;
import com.briribex.google.pay.manager.GooglePayManager;
import com.briribex.pdfreader.screen.activity.PastDueRemindActivity;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.presenter2.WebPayJsBridge;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.CloudRechargeActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertBalanceActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.home.view.activity.TickerRechargeActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.RegisterRepository;
import briribex.kmdatacenter.bean.response.LoginResponse;
import devserver.DevServer;
import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * Payments (jobs K1-K5): plans from the server stand-in, orders created there, and the app's
 * handling of the billing services' answers (unpaid unless the test itself pays).
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {
    /**
     * Every test signs in with this one address, so the server has to be cleared between tests,
     * which setUp does.
     */
    private static final String EMAIL = "pay@x.example";
    private Application app;
    private MainHomeActivity main;

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void setUp() {
        // Runs before each test. The order assertions expect a list of exactly one entry for
        // EMAIL, and orders left by an earlier test would break them.
        DevServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so that no screen opened later meets a permission that is not held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The app's start-up work (TaskExecutor) must be done before Robolectric calls onTerminate. */
    @After
    public void awaitAppStart() {
        waitFor(() -> WeChatLoginManager.getInstance().getApi() != null);
        MemberLogin.closeAll();
    }

    /** Registers and signs in as the login screen does (token and login time in AppPrefs). */
    public static void signIn(Application app, String email) {
        // While this handler is set, the main-thread scheduler RxAndroid hands out is replaced by
        // trampoline. Work aimed at the main thread then runs on the calling thread, so
        // blockingFirst can return without the main looper being idled. reset restores the default
        // before any screen is opened.
        RxAndroidPlugins.setMainThreadSchedulerHandler(s -> Schedulers.trampoline());
        RegisterRepository.getInstance(app).register("", email, "pw123456").blockingFirst();
        // The login data is kept so it can be stored in AppPrefs below; register and login use the
        // same password.
        LoginResponse login = LoginRepository.getInstance(app).login(email, "pw123456").blockingFirst().getData();
        RxAndroidPlugins.reset();
        AppPrefs.setLoginTime(false);
        AppPrefs.saveLoginResponse(login);
    }

    /** The main screen showing its "me" tab once the member's page has loaded. */
    public static MainHomeActivity meTab() {
        // The credit row is polled until it exists and its text begins with 0, the balance
        // expected of a member registered after DevServer.reset. In the WeChat test the same view
        // later has to read 10.
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.id_main_bottom)).setSelectedItemId(R.id.id_menu_me);
        waitFor(() -> main.findViewById(R.id.user_credit) != null
                && ((TextView) main.findViewById(R.id.user_credit)).getText().toString().startsWith("0"));
        return main;
    }

    private TextView signInAndShowCredit() {
        signIn(app, EMAIL);
        main = meTab();
        return main.findViewById(R.id.user_credit);
    }

    public static void waitFor(BooleanSupplier condition) {
        // Checks the condition before each round. While it fails, the loop idles the main looper
        // and sleeps 20 ms, for at most 300 rounds, so a condition that never holds gives up after
        // about 300 × 20 = 6000 ms of sleep. The final assertTrue evaluates it once more and fails
        // the test if it is still false.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt during the sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup takes the new activity through create, start, postCreate, resume and visible
        // before it is returned.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private <T extends Activity> T openFromMe(int row, Class<T> type) {
        // Reads the main field, so signInAndShowCredit must have run first in the test.
        main.findViewById(row).performClick();
        return follow(main, type);
    }

    /** Waits for the server's four plans and taps the one at position (-1: keeps the preselected one). */
    private static void pickPlan(Activity screen, int recyclerId, int position) {
        RecyclerView plans = screen.findViewById(recyclerId);
        // The list counts as ready when its adapter reports the server's four plans and at least
        // one row has been laid out.
        waitFor(() -> plans.getAdapter() != null && plans.getAdapter().getItemCount() == 4 && plans.getChildCount() > 0);
        if (position >= 0) {
            // scrollToPosition only requests a layout, so the holder for that position is polled
            // for before its container is clicked.
            plans.scrollToPosition(position);
            waitFor(() -> plans.findViewHolderForAdapterPosition(position) != null);
            plans.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ticker_cloud_container).performClick();
        }
    }

    @Test
    public void cloudSpaceOrderAnsweredUnpaidByAlipayClosesTheSheet() {
        signInAndShowCredit();
        // The me tab's space row opens the cloud sheet. The preselected plan is kept and Alipay is
        // chosen.
        CloudRechargeActivity sheet = openFromMe(R.id.user_space_rel, CloudRechargeActivity.class);
        pickPlan(sheet, R.id.cloud_recycler_view_points, -1);
        sheet.findViewById(R.id.container_alipay).performClick();
        sheet.findViewById(R.id.cloud_user_balance_btn).performClick();
        // With no payment answered, the sheet closes, and the server holds one order for EMAIL
        // whose line ends in unpaid.
        waitFor(sheet::isFinishing);
        assertEquals(Collections.singletonList("1 6.00 unpaid"), DevServer.orders(EMAIL));
    }

    @Test
    public void creditsPaidThroughWeChatRefreshTheMemberFromTheServer() throws Exception {
        TextView credit = signInAndShowCredit();
        // The moment the credit was first shown. It is used below to wait out the cache on the
        // member response.
        long loaded = System.currentTimeMillis();
        TickerRechargeActivity sheet = openFromMe(R.id.user_balance_rel, TickerRechargeActivity.class);
        pickPlan(sheet, R.id.recycler_view_points, -1);
        sheet.findViewById(R.id.container_wechat).performClick();
        sheet.findViewById(R.id.user_balance_btn).performClick();
        // The order reaches the server before WeChat is involved, so the orders list is polled
        // until it is not empty.
        waitFor(() -> !DevServer.orders(EMAIL).isEmpty());
        assertEquals(Collections.singletonList("11 3.00 unpaid"), DevServer.orders(EMAIL));
        idle();
        // Even after idling, the sheet stays open because no WeChat answer has come yet.
        assertFalse("waits for WeChat's answer", sheet.isFinishing());

        // Points are granted on the server only, so the 10 shown at the end has to come from a
        // fresh fetch of the member.
        DevServer.grantPoints(EMAIL, 10);
        // the app keeps members/me answers for 8 s (RetrofitClient's cache)
        Thread.sleep(Math.max(0, loaded + 8500 - System.currentTimeMillis()));
        // errCode 0 is delivered as WeChat's answer; after it the sheet is expected to finish and
        // the credit to read 10.
        Robolectric.buildActivity(WXPayEntryActivity.class, weChatPayResult(0)).setup();
        waitFor(sheet::isFinishing);
        // contentEquals compares with the CharSequence from getText without converting it first.
        waitFor(() -> "10".contentEquals(credit.getText()));
    }

    /** What WeChat sends back to WXPayEntryActivity after a payment (the test's own call). */
    private Intent weChatPayResult(int errCode) throws Exception {
        // The result intent is built only once WeChatLoginManager has its WeChat API object.
        waitFor(() -> WeChatLoginManager.getInstance().getWxApi() != null);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the PayResp fields, errCode included, into the bundle that becomes the
        // intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://pay";
        int sdk = 0x27000D41;
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void pricingPageGetsTheTokenAndItsJsBridgeOrdersLogsInAndExits() {
        signInAndShowCredit();
        AgentWebActivity web = openFromMe(R.id.my_subscription, AgentWebActivity.class);
        // The web view is taken from the screen's agentWeb, so its shadow can report the page
        // loaded and the script run.
        WebView view = web.agentWeb.getWebCreator().getWebView();
        assertEquals("https://web.example/pricing?version_name=17PDF_xiaomi_4.5.0&is_google_pay_support=false"
                + "&enabled_payments=alipay,wxpay", shadowOf(view).getLastLoadedUrl());
        // The login token has to appear in the last JavaScript evaluated in the page.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains(AppPrefs.getLoginToken()));

        // The bridge is fetched by the name under which it is registered on the web view.
        WebPayJsBridge js = (WebPayJsBridge) shadowOf(view).getJavascriptInterface("AndroidWebView");
        // A login request from the page starts LoginActivity with fromH5 set to true.
        js.onGotoLoginView();
        idle();
        Intent login = shadowOf(web).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("fromH5", false));

        // An order request from the page. The screen is expected to finish, and the server to hold
        // one unpaid order.
        js.getDataFromJs("{\"attributes\":{\"target_type\":\"Pricing\",\"target_id\":4,\"payment\":\"alipay\"}}");
        waitFor(web::isFinishing);
        assertEquals(Collections.singletonList("4 40.00 unpaid"), DevServer.orders(EMAIL));
    }

    @Test
    public void upsellPromptsOpenCreditsWithTheShortfallSpaceOrThePricingPage() {
        // A low-balance prompt for Active with 7 points. Its recharge button opens the credit
        // sheet with points and class passed on, and the prompt finishes.
        Intent lowBalance = new Intent(app, ConvertBalanceActivity.class)
                .putExtra("target", "Active").putExtra("points", 7).putExtra("class", "Convert");
        ConvertBalanceActivity prompt = Robolectric.buildActivity(ConvertBalanceActivity.class, lowBalance).setup().get();
        prompt.findViewById(R.id.recharge_btn).performClick();
        Intent next = shadowOf(prompt).getNextStartedActivity();
        assertEquals(TickerRechargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("points", 0));
        assertEquals("Convert", next.getStringExtra("class"));
        assertTrue(prompt.isFinishing());

        // A Cloud prompt with expire set to true labels its button with Go_to_upgrade and opens
        // the cloud space sheet instead.
        Intent full = new Intent(app, ConvertBalanceActivity.class).putExtra("target", "Cloud").putExtra("expire", true);
        prompt = Robolectric.buildActivity(ConvertBalanceActivity.class, full).setup().get();
        assertEquals(app.getString(R.string.Go_to_upgrade), ((TextView) prompt.findViewById(R.id.recharge_btn)).getText().toString());
        prompt.findViewById(R.id.recharge_btn).performClick();
        assertEquals(CloudRechargeActivity.class.getName(), shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());

        // The past-due reminder's button opens the web screen and closes the reminder.
        PastDueRemindActivity pastDue = Robolectric.buildActivity(PastDueRemindActivity.class).setup().get();
        pastDue.findViewById(R.id.bt_past_due_ok).performClick();
        assertEquals(AgentWebActivity.class.getName(), shadowOf(pastDue).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pastDue.isFinishing());
    }

    @Test
    public void billingIsNotStartedOnThisChannelSoAGooglePayNeitherStartsNorAnswers() {
        // The home screen is opened without anyone signing in, and idle runs its posted start-up
        // work before the check.
        MemberLogin.open(MainHomeActivity.class, null);
        idle();
        assertFalse(GooglePayManager.getInstance().isVipUser());
        AtomicBoolean answered = new AtomicBoolean();
        // Both callbacks set the same flag, so the last assertion checks that neither success nor
        // failure was reported once the looper had been idled.
        GooglePayManager.getInstance().pay("cloud_50", new PayCallback() {
            @Override
            public void onSuccess(String data) {
                answered.set(true);
            }

            @Override
            public void onFailure(String code, String error) {
                answered.set(true);
            }
        });
        idle();
        assertFalse(answered.get());
    }

    @Test
    public void theOrderIsForThePlanTappedNotTheOnePreselected() {
        signInAndShowCredit();
        TickerRechargeActivity sheet = openFromMe(R.id.user_balance_rel, TickerRechargeActivity.class);
        // Position 2 is tapped on the same credit sheet whose preselected plan gave the 11 3.00
        // order in the WeChat test. A different order line shows that the tap changed the plan
        // that was sent.
        pickPlan(sheet, R.id.recycler_view_points, 2);
        sheet.findViewById(R.id.container_alipay).performClick();
        sheet.findViewById(R.id.user_balance_btn).performClick();
        waitFor(sheet::isFinishing);
        assertEquals(Collections.singletonList("13 12.00 unpaid"), DevServer.orders(EMAIL));
    }
}
