/*
 * Sets up the process when it starts. It stores the application and its context in static fields
 * and opens the LitePal database, then hands most SDK and login setup to a background executor.
 * The license check and the viewer settings load run on the calling thread. The background setup
 * registers a foreground listener that, on each return to the foreground, rechecks storage
 * permission, posts refresh events and asks for a document scan. A new scan starts only when the
 * one held in scanTask has ended, and onTerminate undoes the WeChat registration, the executor and
 * the tracker.
 */
package com.briribex.pdfreader.app.base;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.support.multidex.MultiDex;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.ErrorCode;
import com.belvolix.pdfreader.login.qq.TencentAuthManager;
import com.belvolix.pdfreader.login.wechat.WeChatLoginManager;
import com.briribex.kmpdfkit.manager.KMPDFFactory;
import com.briribex.pdfreader.config.FileTypes;
import com.briribex.pdfreader.controller.AnalyticsTracker;
import com.briribex.pdfreader.model.ScanProjectInfo;
import com.briribex.pdfreader.screen.kmreader.configs.ViewerSettings;
import com.briribex.pdfreader.screen.main.model.DevicesTypeFileInfo;
import com.briribex.pdfreader.utils.dialog.PermissionChecker;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.file.FileSearchTask;
import com.briribex.pdfreader.utils.file.MediaStoreScanTask;
import com.briribex.pdfreader.utils.thread.TaskExecutor;
import com.briribex.pdfreader.widget.SdkInitializer;
import com.orhanobut.logger.LogLevel;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;
import briribex.kmdatacenter.api.UrlConfig;

import java.util.List;

import org.litepal.LitePal;

public class MyApplication extends Application {
    /**
     * Both are set at the start of onCreate and read as null before it runs.
     */
    private static MyApplication instance;
    private static Context appContext;
    /**
     * Created when the class loads and shared through this static field.
     */
    public static final ScanProjectInfo scanProject = new ScanProjectInfo();
    //切到后台时为true，回到前台时为false
    public static boolean inForeground = false;
    //标记许可证是否验证通过
    public static boolean licensed = false;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return appContext;
    }
    /**
     * Kmpdfkit SDKlicense 状态
     */
    public static int licenseStatus;
    /**
     * 文件扫描任务
     */
    private AsyncTask<Void, Void, List<DevicesTypeFileInfo>> scanTask;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // Must run before anything touches the database, because startMediaScan counts rows
        // through LitePal.
        LitePal.initialize(appContext);

        // initComponents runs on TaskExecutor, so onCreate returns without waiting for it, and the
        // lines after this one may run before feedback, login or analytics are set up.
        initAppAsync();
        // Runs synchronously, so licenseStatus and licensed are both set before onCreate returns.
        verifyLicense();
        ViewerSettings.loadSettings(this);
    }


    /**
     * function：验证license
     */
    private void verifyLicense() {
        //验证license
        licenseStatus = KMPDFFactory.verifyLicense(this, "YOUR_KMPDFKIT_LICENSE_KEY", "YOUR_KMPDFKIT_LICENSE_SECRET");
        //0 表示验证成功
        if (licenseStatus != 0) {
            licensed = false;
        } else {
            //验证成功
            licensed = true;
        }
    }


    /**
     * 初始化应用组件
     */
    private void initAppAsync() {
        TaskExecutor.getInstance().execute(() -> initComponents());
    }

    /**
     * 初始化应用组件
     */
    private void initComponents() {
        UrlConfig.testMode = false;
        UrlConfig.loggingEnabled = false;

        SdkInitializer.getInstance().initX5(appContext);

        initFeedback();
        // Called for its side effect, since push registration happens only in the main process;
        // the returned value is not used here.
        isMainProcess();
        //初始化QQ登陆
        initQQApi();
        initWeChat();

        AnalyticsTracker.getInstance().init(appContext);

        com.orhanobut.logger.Logger.init().methodCount(0).hideThreadInfo()
                .logLevel(LogLevel.FULL).methodOffset(0).logAdapter((com.orhanobut.logger.LogAdapter) null);

        //注册前后台切换监听
        ForegroundTracker.register(instance).setForegroundListener(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onForeground() {
                inForeground = false;
                com.orhanobut.logger.Logger.t("BaseTaskSwitch").d((Object) "\u5207\u6362\u5230\u524d\u53f0");
                //回到前台时检查存储写入权限
                PermissionChecker.getInstance()
                        .checkPermission(MyApplication.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                EventBusHelper.getInstance().post(new MessageEvent<>("refresh_document", true));

                EventBusHelper.getInstance().post(new MessageEvent<>("ForegrouneSwitch", true));

                // Each return to the foreground asks for a scan, but startMediaScan ignores the
                // request while an earlier scan is still running.
                startMediaScan();

            }

            @Override
            public void onBackground() {
                inForeground = true;
                com.orhanobut.logger.Logger.t("BaseTaskSwitch").d((Object) "\u5207\u6362\u5230\u540e\u53f0");
            }
        });
    }

    /**
     * function 初始化QQApi
     */
    private void initQQApi() {
        String appId = "YOUR_QQ_APP_ID";
        TencentAuthManager.getInstance().init(appContext, appId);
    }

    /**
     * function 初始化 微信
     */

    private void initWeChat() {
        // The true argument asks the SDK to check the app signature, and the same API object goes
        // to WeChatLoginManager so that onTerminate can unregister it.
        IWXAPI api = WXAPIFactory.createWXAPI(appContext, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        WeChatLoginManager.getInstance().setApi(api);
    }

    /**
     * function: 是否主进程，是主进程时注册小米推送
     *
     * @return 主进程返回true
     */
    public boolean isMainProcess() {
        try {
            //获取当前进程的pid值
            int pid = android.os.Process.myPid();
            //获取当前进程的名称
            String processName = "";
            //ActivityManager管理Activity，任务，窗口，Intent
            ActivityManager manager = (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
            //获取正在运行的进程的列表
            List<ActivityManager.RunningAppProcessInfo> processInfoList = manager
                    .getRunningAppProcesses();
            // Finds this process by pid and registers push only when its name equals the package
            // name, as it does in the default process, so a process named like package:service
            // never matches. If getRunningAppProcesses returns null, the loop throws, the catch
            // prints the exception and false is returned.
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == pid) {
                    processName = processInfo.processName;
                    String packageName = getPackageName();
                    if (packageName.equals(processName)) {
                        MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only errMsg is logged; the context and errCode arguments are not used.
     */
    private static void logFeedbackError(Context context, String errMsg, ErrorCode errCode) {
        com.orhanobut.logger.Logger.t("FeedbackAPI").d((Object) ("ErrMsg is: " + errMsg));
    }

    private void initFeedback() {
        try {
            // The callbacks are added before init. An exception anywhere here is printed, and the
            // app goes on without feedback set up.
            FeedbackAPI.addErrorCallback((context, errMsg, errCode) -> logFeedbackError(context, errMsg, errCode));

            FeedbackAPI.addLeaveCallback(() -> onFeedbackLeave());

            FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It only logs, and the null return carries no value.
     */
    private static Object onFeedbackLeave() throws Exception {
        com.orhanobut.logger.Logger.t("FeedbackAPI").d((Object) "custom leave callback");
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes from secondary dex files can load by
        // the time onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        WeChatLoginManager.getInstance().getApi().unregisterApp();
        TaskExecutor.getInstance().shutdown();
        ForegroundTracker.unregister(this);
    }

    /**
     * 扫描本地支持的文档文件，没有扫描任务在运行时才开始
     */
    private void startMediaScan() {
        // A new scan starts only when no earlier task exists or the earlier one was cancelled or finished.
        boolean isScanTaskFinish = scanTask == null || scanTask.isCancelled()
                || scanTask.getStatus() == AsyncTask.Status.FINISHED;
        // An empty DevicesTypeFileInfo table leads to a MediaStore query; otherwise a disk search
        // runs and posts a MediaStore_Refresh event with local_data when it finishes. Either way
        // the new task is stored in scanTask, so the next call sees it running.
        if (LitePal.count(DevicesTypeFileInfo.class) == 0) {
            //数据库无数据的时候，增加媒体数据源
            if (isScanTaskFinish) {
                //MediaStore扫描
                scanTask = new MediaStoreScanTask(this, FileTypes.dottedExtensions, true, null).startQuery(true);
            }
        } else {
            if (isScanTaskFinish) {
                //本地磁盘扫描
                scanTask = new FileSearchTask(FileTypes.dottedExtensions, true,
                        new FileSearchTask.FileSearchListener() {
                            @Override
                            public void onSearchFinished(List<DevicesTypeFileInfo> files) {
                                EventBusHelper.getInstance().post(new MessageEvent<>("MediaStore_Refresh", "local_data"));
                            }

                            @Override
                            public void onSearchStart() {
                            }
                        }, true).startSearch(true);
            }
        }
    }

}
