package com.briribex.pdfreader.screen.home;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.briribex.pdfreader.app.data.DatabaseHelper;
import com.briribex.pdfreader.app.data.RecentAndScanDao;
import com.briribex.pdfreader.config.AppDirectories;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.BackPressedManager;
import com.briribex.pdfreader.screen.datacloud.MemberLogin;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.screen.main.browser.RecentFileList;
import com.briribex.pdfreader.utils.AppUtils;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.fileobserver.FileObserverManager;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.briribex.pdfreader.utils.thread.TaskExecutor;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.litepal.crud.DataHandler;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import briribex.kmdatacenter.action.LoginRepository;
import briribex.kmdatacenter.action.RegisterRepository;
import briribex.kmdatacenter.bean.response.LoginResponse;
import devserver.DevServer;

/**
 * What the home and local-file job tests share: a device-like external storage
 * (.../storage/emulated/0, the case the app's index and zip names expect), a tall screen that
 * lays out whole lists, a fresh process state for each test, and the user's moves (wait, click,
 * pick).
 */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class HomeJobsBase {

    protected static File storage;
    protected Application app;

    @BeforeClass
    public static void startServer() throws IOException {
        DevServer.start();
        if (storage == null) {
            storage = new File(Files.createTempDirectory("pdfreader").toFile(), "storage/emulated/0");
        }
    }

    @AfterClass
    public static void removeStorage() {
        delete(storage.getParentFile().getParentFile().getParentFile());
        storage = null;
    }

    @Before
    public void freshProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        delete(storage);
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 100000, 100000, 100000);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settle();
        // Robolectric builds a new Application per test in one JVM; these process-wide singletons
        // would still point at an earlier test's application, screens or closed database.
        for (Class<?> c : new Class<?>[]{EventBusHelper.class, DatabaseHelper.class, RecentAndScanDao.class, RecentFileList.class,
                BackPressedManager.class}) {
            setStatic(c, "instance", null);
        }
        setStatic(EventBus.class, "defaultInstance", null);
        FileTypes.pickFileRequest = 268435489;
        setStatic(AppDirectories.class, "preferences", null);
        forgetFileProviderRoots();
    }

    /**
     * FileProvider keeps the storage roots it first saw, each test (here or after) has its own; and
     * the home screen's storage watchers (one inotify instance each under Robolectric) are let go.
     */
    @After
    public void forgetFileProviderRoots() throws Exception {
        FileObserverManager.getInstance().stopWatching2();
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The home's server answers end with its screen, not in the next test. */
    @After
    public void closeScreens() {
        MemberLogin.closeAll();
    }

    // ------------------------------------------------------------------ files

    protected static File file(String path, String text) throws IOException {
        File f = new File(storage, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    protected static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    protected static List<File> filesUnder(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        for (File c : children == null ? new File[0] : children) {
            if (c.isDirectory()) {
                files.addAll(filesUnder(c));
            } else {
                files.add(c);
            }
        }
        return files;
    }

    protected static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    // ------------------------------------------------------------------ time

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (advancing its clock) until the condition holds, at most 15 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        fail("waited in vain for: " + what);
    }

    /**
     * Lets the app's background threads (and queued database writes) finish and their results reach
     * the main thread: the worker pool, which every AsyncTask (the device scans) runs on whatever
     * executor it names, and the framework's background thread, where a media scan reports the
     * file it scanned (the app then starts a new device scan).
     */
    protected static void settle() {
        CountingPool executor = CountingPool.underTaskExecutor();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int i = 0; i < 500; i++) {
            idle();
            if (quiet(executor)) {
                CountDownLatch written = new CountDownLatch(1);
                DataHandler.runAsync(written::countDown);
                try {
                    written.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                idle();
                if (quiet(executor)) {
                    return;
                }
            }
            sleep(20);
        }
    }

    private static boolean quiet(CountingPool executor) {
        if (executor.unfinished.get() != 0) {
            return false;
        }
        shadowOf(BackgroundThread.get().getLooper()).idle();
        return executor.unfinished.get() == 0;
    }

    /**
     * The app's worker pool as settle() sees it: it counts the tasks handed to it that have not
     * finished (a pool's active count misses a task that a new worker has yet to start).
     */
    private static class CountingPool extends ThreadPoolExecutor {
        final AtomicInteger unfinished = new AtomicInteger();

        private CountingPool() {
            super(4, 4, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
                Thread thread = new Thread(task, "TaskExecutor-test");
                thread.setDaemon(true);
                return thread;
            });
        }

        /** Puts a counting pool under the app's TaskExecutor, after the tasks of the pool it had. */
        static CountingPool underTaskExecutor() {
            TaskExecutor tasks = TaskExecutor.getInstance();
            if (tasks.executor instanceof CountingPool) {
                return (CountingPool) tasks.executor;
            }
            ExecutorService own = tasks.executor;
            CountingPool pool = new CountingPool();
            try {
                for (String name : new String[]{"executor", "mThreadPool"}) {
                    Field f = TaskExecutor.class.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(tasks, pool);
                }
                own.shutdown();
                own.awaitTermination(10, TimeUnit.SECONDS);
            } catch (ReflectiveOperationException | InterruptedException e) {
                throw new AssertionError(e);
            }
            return pool;
        }

        @Override
        public void execute(Runnable task) {
            unfinished.incrementAndGet();
            super.execute(task);
        }

        @Override
        protected void afterExecute(Runnable task, Throwable thrown) {
            unfinished.decrementAndGet();
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers (once) and logs in through the account repositories, keeping what the login screen keeps. */
    protected void login(String email) {
        try {
            RegisterRepository.getInstance(app).register("", email, "pw123456").blockingFirst();
        } catch (RuntimeException alreadyRegistered) {
            // an earlier run in this JVM made the account
        }
        LoginResponse login = LoginRepository.getInstance(app).login(email, "pw123456").blockingFirst().getData();
        AppPrefs.setLoginTime(false);
        AppPrefs.saveLoginResponse(login);
    }

    // ------------------------------------------------------------------ screens

    protected MainHomeActivity startMain() {
        MainHomeActivity main = MemberLogin.open(MainHomeActivity.class, null);
        settle();
        return main;
    }

    /** The latest started activity of this class; later ones are skipped (Robolectric pops the latest first). */
    protected Intent started(Class<?> screen) {
        Intent intent;
        StringBuilder others = new StringBuilder();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
            others.append(' ').append(intent);
        }
        fail(screen.getSimpleName() + " was not started, but:" + others);
        return null;
    }

    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps the row showing this text (its nearest clickable ancestor) as a user who waited: the
     * app drops a tap that follows its last accepted click (or file-list refresh) too closely.
     */
    protected static void tap(View root, String text) {
        try {
            setStatic(AppUtils.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View v = withText(root, text);
        assertTrue("shows " + text, v != null);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    protected static void longTap(View root, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        View v = withText(root, text);
        assertTrue("shows " + text, v != null);
        while (!v.isLongClickable()) {
            v = (View) v.getParent();
        }
        v.performLongClick();
        idle();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void pressDialogButton(int which) {
        Dialog d = latestDialog();
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(which).performClick();
        }
        idle();
    }

    /** Picks an item of the bottom sheet menu that a long press opened. */
    protected static void pickSheetItem(int menuId) {
        GridView grid = find(latestDialog().getWindow().getDecorView(), GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof MenuItem && ((MenuItem) item).getItemId() == menuId) {
                grid.performItemClick(null, i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        fail("the menu has no item " + menuId);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
