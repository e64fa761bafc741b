/*
 * Handles push messages from the push SDK: each arriving message becomes a local notification
 * whose tap target is chosen from the message's "uri" extra, and some targets also post an
 * EventBus event so open screens can refresh. Registration results store the returned key in the
 * API configuration and announce it through EventBus. Notification ids come from a static counter,
 * so each posted notification gets its own id instead of replacing the previous one.
 */
package com.briribex.pdfreader.app.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.belvolix.pdfreader.R;
import com.briribex.pdfreader.app.base.MyApplication;
import com.briribex.pdfreader.screen.datacloud.view.acitivity.LoginActivity;
import com.briribex.pdfreader.screen.home.view.activity.AgentWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.ConvertOrOcrTaskActivity;
import com.briribex.pdfreader.screen.home.view.activity.HelpWebActivity;
import com.briribex.pdfreader.screen.home.view.activity.MainHomeActivity;
import com.briribex.pdfreader.utils.eventbus.EventBusHelper;
import com.briribex.pdfreader.utils.eventbus.MessageEvent;
import com.briribex.pdfreader.utils.prefs.AppPrefs;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

import briribex.kmdatacenter.ApiConfig;
import briribex.kmdatacenter.api.UrlConfig;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

  /**
   * Incremented after every notify call and shared by all receiver instances in the process.
   */
  private static int NOTIFYID_1 = 1;
  /**
   * Counts failed registration results; see onReceiveRegisterResult for how it wraps.
   */
  private int count = 1;

  @Override
  public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {

    try {
      MiPushClient.clearNotification(context);
      //初始化点击通知栏跳转
      NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
        context).setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
        R.drawable.logo_new))
        .setSmallIcon(
          R.drawable.ic_pdfreader_white_24dp)
        .setContentTitle(miPushMessage.getTitle()).setContentText(
          miPushMessage.getDescription())
        .setAutoCancel(true).setColor(context.getResources().getColor(
          android.R.color.holo_red_light));
      //取得URI
      String uri = miPushMessage.getExtra().get("uri");

      // Without a uri the notification is still posted, just with no content intent.
      if (!TextUtils.isEmpty(uri)) {
        // A link to the shared apk opens through a generic VIEW intent on the uri itself.
        if (uri.contains("PDF_Reader_KdanShare.apk")) {
          Intent intent = new Intent();
          intent.setAction("android.intent.action.VIEW");
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          Uri content_url = Uri.parse(uri);
          intent.setData(content_url);
          // Using uptimeMillis as the request code makes each PendingIntent distinct, so
          // FLAG_CANCEL_CURRENT does not cancel the intent of an earlier notification still on
          // screen.
          PendingIntent activity = PendingIntent.getActivity(context,
            (int) SystemClock.uptimeMillis(), intent,
            PendingIntent.FLAG_CANCEL_CURRENT);
          mBuilder.setContentIntent(activity);
        } else {
          // The flag is the last path segment; for example ".../convert_success" gives
          // "convert_success", and a uri with no slash yields the whole string because lastIndexOf
          // returns -1.
          String flag = uri.substring(uri.lastIndexOf("/") + 1);
          if ("convert_success".equalsIgnoreCase(flag)) {
            //这里需要发送通知 转换成功
            EventBusHelper.getInstance()
              .post(
                new MessageEvent<>("convert_success",
                  true));
            mBuilder.setContentIntent(onReadyGoConvertTask(context));
          } else if ("convert_failed".equalsIgnoreCase(flag)) {
            //这里需要发送通知 转换失败
            EventBusHelper.getInstance().post(new MessageEvent<>("convert_success", false));
            mBuilder.setContentIntent(onReadyGoConvertTask(context));
          } else if ("ocr_success".equalsIgnoreCase(flag)) {
            //这里需要发送通知 ocr成功
            EventBusHelper.getInstance().post(new MessageEvent<>("ocr_success", true));
            mBuilder.setContentIntent(onReadyGoConvertTask(context));
          } else if ("ocr_failed".equalsIgnoreCase(flag)) {
            //这里需要发送通知 ocr失败
            EventBusHelper.getInstance().post(new MessageEvent<>("ocr_success", false));
            mBuilder.setContentIntent(onReadyGoConvertTask(context));
          } else if (uri.contains("go_to_app")) {
            //需要跳转到app页面
            Intent intent = new Intent(context, MainHomeActivity.class);
            if ("home".equalsIgnoreCase(flag)) {
              intent = new Intent(context, MainHomeActivity.class);
            } else if ("help".equalsIgnoreCase(flag)) {
              intent = new Intent(context, HelpWebActivity.class);
              intent.putExtra("title",
                context.getString(R.string.user_help));
              intent.putExtra("base_url",
                "https://docs.example/FAQ");

            } else if ("my_subscriptions".equalsIgnoreCase(flag)) {
              intent = new Intent(context, AgentWebActivity.class);
            } else if ("user_guide".equalsIgnoreCase(flag)) {
              intent = new Intent(context, HelpWebActivity.class);
              intent.putExtra("title",
                context.getString(R.string.user_17pdf_help));
              intent.putExtra("base_url",
                UrlConfig.USER_MANUAL_URL);

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent activity = PendingIntent.getActivity(context,
              (int) SystemClock.uptimeMillis(), intent,
              PendingIntent.FLAG_CANCEL_CURRENT);
            mBuilder.setContentIntent(activity);
          }
        }
      }

      Notification noti;
      // Builder.build() exists only from Jelly Bean; older releases use the deprecated
      // getNotification().
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        noti = mBuilder.build();
      } else {
        noti = mBuilder.getNotification();
      }

      NotificationManager notificationManager = (NotificationManager) context
        .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.notify(NOTIFYID_1++, noti);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

  }

  /**
   * Tap target for task notifications: the convert task list while the login is still valid,
   * otherwise the login screen.
   */
  private PendingIntent onReadyGoConvertTask(Context context) {
    // 跳入到尚未转换页面
    Intent intent = null;
    if (!AppPrefs.isLoginExpired()) {
      intent = new Intent(context, ConvertOrOcrTaskActivity.class);
    } else {
      intent = new Intent(context, LoginActivity.class);

    }
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    PendingIntent activity = PendingIntent.getActivity(context,
      (int) SystemClock.uptimeMillis(), intent,
      PendingIntent.FLAG_CANCEL_CURRENT);
    return activity;
  }

  @Override
  public void onReceiveRegisterResult(Context context,
    MiPushCommandMessage miPushCommandMessage) {
    try {

      String command = miPushCommandMessage.getCommand();
      List<String> arguments = miPushCommandMessage.getCommandArguments();
      // Missing or short argument lists give null instead of throwing.
      String cmdArg1 = ((arguments != null && arguments.size() > 0) ?
        arguments.get(0) :
        null);
      String cmdArg2 = ((arguments != null && arguments.size() > 1) ?
        arguments.get(1) :
        null);
      if (("register".equals(command))) {
        // On result code 0 the first argument is stored as the API key before the event is posted,
        // so it is saved before subscribers receive it.
        if (miPushCommandMessage.getResultCode() == 0L) {
          //先保存后给
          new ApiConfig.Builder()
            .setKey(cmdArg1).apply();
          EventBusHelper.getInstance().post(new MessageEvent<>("on_receive_update", cmdArg1));

        } else {
          // Failures one to three call isMainProcess and raise count to 2, 3 and 4; the fourth
          // failure resets count to 1 without that call, and the cycle repeats.
          if (count <= 3) {
            MyApplication.getInstance()
              .isMainProcess();
            count += 1;
          } else {
            count = 1;
          }
        }

      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
