/*
 * Robolectric tests of the ad, feedback, about, help, media-playback and push paths, each entered
 * from the screen or broadcast that starts it in the app. DevServer runs for the whole class and
 * is reset before every test, and setUp also grants the runtime permissions the screens check.
 * Signing in, opening the me tab, following a started activity and waiting are shared helpers
 * imported from PayJobsTest and ReaderJobsTest. After each test the default locale goes back to US
 * and MemberLogin.closeAll is called, because some tests switch the JVM-wide locale to China to
 * reach the paths that depend on it.
 */
package com.briribex.pdfreader;

import static com.briribex.pdfreader.screen.home.PayJobsTest.follow;
import static com.briribex.pdfreader.screen.home.PayJobsTest.idle;
import static com.briribex.pdfreader.screen.home.PayJobsTest.meTab;
import static com.briribex.pdfreader.screen.home.PayJobsTest.signIn;
import static com.briribex.pdfreader.screen.home.PayJobsTest.waitFor;
import static com.briribex.pdfreader.screen.kmreader.ReaderJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvolix.pdfreader.R;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.pdfreader.app.dao.AdvertisementDao;
import com.briribex.pdfreader.app.service.MediaPlayService;
import com.briribex.pdfreader.screen.activity.FirstActivity;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.activity.FeedBackApiActivity;
import com.briribex.pdfreader.screen.home.view.activity.HelpWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.main.ui.AboutActivity;
import com.briribex.pdfreader.screen.main.ui.AboutUsActivity;
import com.briribex.pdfreader.screen.main.ui.CompanyIntroductionActivity;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import briribex.kmdatacenter.api.UrlConfig;
import devserver.DevServer;

/**
 * Ads (L1-L3), feedback, about and help (M1-M3), the media service (N) and the push receiver
 * (O1, O2), each started where the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {
    /**
     * One account, reused by every signed-in test.
     */
    private static final String EMAIL = "misc@x.example";
    private Application app;

    @BeforeClass
    public static void startServer() {
        DevServer.start();
    }

    @Before
    public void setUp() {
        DevServer.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restoreLocale() {
        // Locale.setDefault is process-wide, so a test that switched to China would otherwise
        // leave that locale for the next one.
        Locale.setDefault(Locale.US);
        waitFor(() -> WeChatLoginManager.getInstance().getApi() != null);
        MemberLogin.closeAll();
    }

    private static TextView findText(View root, int id, String text) {
        // A match needs the id, a TextView and exactly equal text; otherwise children are searched
        // depth first, and the first match in child order wins.
        if (root.getId() == id && root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void splashShowsTheServersAdAndATapOpensHomeAndThePricingPage() {
        FirstActivity splash = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView countdown = splash.findViewById(R.id.vcb_splash_time);
        // waitFor polls until the countdown reads "3s", so the ad is showing when the big image is
        // tapped.
        waitFor(() -> "3s".contentEquals(countdown.getText()));
        assertEquals(View.VISIBLE, countdown.getVisibility());
        splash.findViewById(R.id.iv_splash_big).performClick();
        // getNextStartedActivity takes started intents in order, so the pricing page must come
        // before MainHomeActivity; the splash finishes after starting both.
        Intent web = shadowOf(splash).getNextStartedActivity();
        assertEquals(AgentWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://web.example/pricing", web.getStringExtra("intent_url"));
        assertEquals(MainHomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /** The home list's ad card with this title, scrolling the list until it is laid out. */
    private static View adCard(MainHomeActivity main, String title) {
        // The ad card may sit below the first screen, so each waitFor round scrolls to the last
        // item before searching the list for the title.
        RecyclerView list = main.findViewById(R.id.rcv_fragment_home);
        TextView[] name = new TextView[1];
        waitFor(() -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            name[0] = findText(list, R.id.tv_advertisement_name, title);
            return name[0] != null;
        });
        View card = name[0];
        // From the title the walk climbs parents until it reaches the view with the card id, which
        // must be an ancestor of the title.
        while (card.getId() != R.id.iv_advertisement__cardView) {
            card = (View) card.getParent();
        }
        return card;
    }

    @Test
    public void homeAdCardOpensItsLinkAndIsShownFromTheCacheOffline() {
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        View card = adCard(main, "sketchpi");
        // The ad record appears in AdvertisementDao under its slug and carries the same link the
        // card opens.
        waitFor(() -> AdvertisementDao.findBySlug("17pdf_reader_sketchpi") != null);
        assertEquals("https://web.example/ads/17pdf_reader_sketchpi", AdvertisementDao.findBySlug("17pdf_reader_sketchpi").getLink_url());
        card.performClick();
        // The intent is read from the application's shadow, not the activity's, because that is
        // where the card's start is recorded.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://web.example/ads/17pdf_reader_sketchpi", open.getDataString());

        // With no active network, a newly opened home screen must still show the card.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNotNull(adCard(MemberLogin.open(MainHomeActivity.class, null), "sketchpi"));
    }

    @Test
    public void mePageColoursItsAdTitleFromTheServersAd() {
        signIn(app, EMAIL);
        TextView title = meTab().findViewById(R.id.tv_adv_title);
        // The title turns yellow once the server's ad is applied; its text stays the fixed string
        // resource.
        waitFor(() -> title.getCurrentTextColor() == ContextCompat.getColor(app, R.color.user_adv_title_yellow));
        assertEquals(app.getString(R.string.model_use_fragment_adv_title), title.getText().toString());
    }

    @Test
    public void feedbackPageSendsWithTheAccountAsContactAndOtherLocalesGetAnEmail() {
        signIn(app, EMAIL);
        // Under the China locale the feedback row opens FeedBackApiActivity; under US it starts a
        // mail intent instead.
        Locale.setDefault(Locale.CHINA);
        MainHomeActivity main = meTab();
        waitFor(() -> WeChatLoginManager.getInstance().getWxApi() != null); // FeedbackAPI.init done
        main.findViewById(R.id.me_feedback_rel).performClick();
        FeedBackApiActivity feedback = follow(main, FeedBackApiActivity.class);
        waitFor(() -> feedback.getSupportFragmentManager().findFragmentById(R.id.id_fragment_content) != null);
        // The feedback fragment's view is read by child index: 0 is the message log, 1 the input
        // field, 2 the send control. The log must end with the account email, a colon and the
        // message.
        ViewGroup page = (ViewGroup) feedback.getSupportFragmentManager().findFragmentById(R.id.id_fragment_content).getView();
        ((EditText) page.getChildAt(1)).setText("cannot print");
        page.getChildAt(2).performClick();
        assertTrue(((TextView) page.getChildAt(0)).getText().toString().endsWith(EMAIL + ": cannot print"));

        Locale.setDefault(Locale.US);
        // The same row, tapped again on the same screen after the locale change, takes the other
        // branch.
        main.findViewById(R.id.me_feedback_rel).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@reader.example", mail.getDataString());
    }

    @Test
    public void aboutPageMailsSupportOpensQqChatAndTheCompanyPage() {
        signIn(app, EMAIL);
        MainHomeActivity main = meTab();
        main.findViewById(R.id.me_about_rel).performClick();
        AboutUsActivity about = follow(main, AboutUsActivity.class);
        about.findViewById(R.id.id_technic_support).performClick();
        // Each contact row starts its own intent, and the chat row also puts the number on the
        // clipboard.
        assertEquals("mailto:support@vendor.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.id_qq_support).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        assertEquals("123456789", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        about.findViewById(R.id.about_company_rel).performClick();
        // The company row leads to CompanyIntroductionActivity.
        follow(about, CompanyIntroductionActivity.class);

        // the older about screen, which no screen opens yet: each contact reads label, separator, value
        AboutActivity older = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only the end of the introduction text is checked, unlike the three contact lines.
        assertEquals("Customer service – QQ", text(older, R.id.about_qq_support));
        assertEquals("Business cooperation – Email: pr@vendor.example", text(older, R.id.about_business_cooperation));
        assertEquals("Technical support – Email: support@vendor.example", text(older, R.id.about_technical_support));
        assertTrue(text(older, R.id.about_kdan_introduction).endsWith("Learn more on our website."));
    }

    @Test
    public void userManualOpensInTheHelpPageWhichOffersARetryAfterAnError() {
        signIn(app, EMAIL);
        Locale.setDefault(Locale.CHINA);
        MainHomeActivity main = meTab();
        main.findViewById(R.id.me_jineng_baodian).performClick();
        HelpWebActivity help = follow(main, HelpWebActivity.class);
        // The toolbar title comes from the help string resource.
        assertEquals(app.getString(R.string.user_17pdf_help), ((TextView) help.findViewById(R.id.id_cus_toolbar_title)).getText().toString());
        com.tencent.smtt.sdk.WebView web = help.findViewById(R.id.webView);
        // The SDK WebView wraps a platform WebView here, whose shadow records the last URL loaded:
        // the user manual.
        assertEquals(UrlConfig.USER_MANUAL_URL, shadowOf((WebView) web.getView()).getLastLoadedUrl());

        // The load error is sent straight to the page's WebViewClient, then eight seconds of
        // looper time let the page react before the retry view is checked.
        web.getWebViewClient().onReceivedError(web, -2, "offline", UrlConfig.USER_MANUAL_URL);
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        View retry = help.findViewById(R.id.tv_center_badnet);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // A retry click hides the bad-network view and shows the web view again.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void boundMediaServicePlaysAFileToItsEnd() throws Exception {
        File sentence = new File(app.getCacheDir(), "sentence1.wav");
        // The file holds 64 zero bytes; the registered media info gives it a 1500 ms duration and
        // no preparation delay, and ShadowMediaPlayer plays it on that basis.
        Files.write(sentence.toPath(), new byte[64]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sentence.getPath()), new ShadowMediaPlayer.MediaInfo(1500, 0));
        MediaPlayService.LocalBinder binder = (MediaPlayService.LocalBinder) Robolectric.buildService(MediaPlayService.class)
                .create().get().onBind(new Intent(app, MediaPlayService.class));
        MediaPlayService service = binder.getService();
        AtomicBoolean completed = new AtomicBoolean();
        service.setCompletionListener(player -> completed.set(true));
        service.play(sentence.getPath());
        assertTrue(service.isPlaying());
        // Two seconds of looper time pass the 1500 ms duration, so completion fires and playback
        // has stopped.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(completed.get());
        assertFalse(service.isPlaying());
    }

    private void deliver(java.io.Serializable message) {
        // setPackage limits the broadcast to this app's receivers; idle then runs its delivery.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        idle();
    }

    @Test
    public void pushRegistrationIdReachesTheServerWithTheDevice() {
        signIn(app, EMAIL);
        MemberLogin.open(MainHomeActivity.class, null);
        MiPushCommandMessage registered = new MiPushCommandMessage();
        // A register command with result code 0 and the registration id as its one argument.
        registered.setCommand("register");
        registered.setCommandArguments(Collections.singletonList("mipush-reg-42"));
        registered.setResultCode(0);
        deliver(registered);
        // The device report reaches the server in the background, so the test waits until
        // DevServer records a device for the account.
        waitFor(() -> !DevServer.devices(EMAIL).isEmpty());
        assertTrue(DevServer.devices(EMAIL).get(0).contains("\"register_id\":\"mipush-reg-42\""));
    }

    /** Delivers a push with this uri and returns the intent its notification opens. */
    private Intent push(String uri) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Earlier notifications are cleared, so exactly one, the one from this push, is counted.
        manager.cancelAll();
        MiPushMessage message = new MiPushMessage();
        message.setTitle("17");
        message.setDescription("news");
        // The push target goes in the "uri" extra; the title and description are fixed.
        message.setExtra(Collections.singletonMap("uri", uri));
        deliver(message);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The returned intent is the one saved in the notification's PendingIntent, not one that
        // was started.
        return shadowOf(shown.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void helpPushShowsANotificationOpeningTheHelpPage() {
        Intent open = push("https://push.example/go_to_app/help");
        assertEquals(HelpWebActivity.class.getName(), open.getComponent().getClassName());
        // The help push passes its page to HelpWebActivity in the base_url extra.
        assertEquals("https://docs.example/FAQ", open.getStringExtra("base_url"));
    }

    @Test
    public void eachPushTypeOpensItsScreen() {
        // Before AppPrefs.setLoginTime(false) is called, a task push leads to LoginActivity; after
        // it, the next task push opens the task screen.
        assertEquals(LoginActivity.class.getName(), push("https://push.example/task/convert_success").getComponent().getClassName());
        AppPrefs.setLoginTime(false);
        assertEquals(ConvertOrOcrTaskActivity.class.getName(), push("https://push.example/task/ocr_failed").getComponent().getClassName());
        assertEquals(MainHomeActivity.class.getName(), push("https://push.example/go_to_app/home").getComponent().getClassName());
        assertEquals(AgentWebActivity.class.getName(), push("https://push.example/go_to_app/my_subscriptions").getComponent().getClassName());
        // The user-guide push reuses HelpWebActivity with the user manual URL in base_url.
        Intent guide = push("https://push.example/go_to_app/user_guide");
        assertEquals(HelpWebActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(UrlConfig.USER_MANUAL_URL, guide.getStringExtra("base_url"));
        // A link to an apk file is not mapped to a screen; it opens as a plain ACTION_VIEW of the
        // same URL.
        Intent apk = push("https://push.example/PDF_Reader_KdanShare.apk");
        assertEquals(Intent.ACTION_VIEW, apk.getAction());
        assertEquals("https://push.example/PDF_Reader_KdanShare.apk", apk.getDataString());
    }
}
