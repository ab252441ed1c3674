/*
 * Handles push broadcasts inside the app process. UPDATE either restarts the push service or
 * forwards a timer code to a shared handler. CANCEL clears a notification and relays its click
 * data to the service as command 3. SHOW builds and posts a notification whose tap broadcasts
 * CANCEL back to this receiver. AUTOCHECK and boot start the service when findServicePackage finds
 * none. The SHOW branch copies its extras into the CANCEL intent under the keys the CANCEL branch
 * reads, so the service gets them after a tap.
 */
package com.cocos.push.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.cocos.push.service.HandlerHolder;
import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.CacheManager;
import com.cocos.push.service.cache.Logger;

import java.lang.reflect.Field;

public class CCPushClientReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if ((paramIntent != null) && (!TextUtils.equals("com.cocos.push.service.action.AUTOCHECK", paramIntent.getAction())) && (!TextUtils.equals("com.cocos.push.service.action.UPDATE", paramIntent.getAction()))) {
      new StringBuilder("ClientReceiver onReceive ").append(paramIntent.getAction()).append(", Package=").append(paramContext.getPackageName());
    }
    if ("com.cocos.push.service.action.UPDATE".equals(paramIntent.getAction()))
    {
      // When the SDK version is newer, the service is stopped and then started again with its
      // package set to this app, so the app's own copy runs.
      if (paramIntent.getBooleanExtra("is_push_version_new", false))
      {
        new StringBuilder("ClientReceiver onReceive ").append(paramIntent.getAction()).append(", Package=").append(paramContext.getPackageName());
        Logger.info("Current app sdk version is new. restart srvice. " + paramContext.getPackageName());
        paramContext.stopService(new Intent("cocos.push.service"));
        Intent serviceIntent = new Intent("cocos.push.service");
        serviceIntent.setPackage(paramContext.getPackageName());
        paramContext.startService(serviceIntent);
      }
      else
      {
        // Otherwise the timer code is sent as an empty message to the shared handler. A missing
        // code (-1) is ignored.
        int timerCode = paramIntent.getIntExtra("timerCode", -1);
        if (timerCode != -1) {
          HandlerHolder.getHandler().sendEmptyMessage(timerCode);
        }
      }
    }
    else if ((!"com.cocos.push.service.action.AUTOCHECK".equals(paramIntent.getAction())) && (!"android.intent.action.BOOT_COMPLETED".equals(paramIntent.getAction())))
    {
      if ("com.cocos.push.service.action.notification.CANCEL".equals(paramIntent.getAction()))
      {
        try
        {
          int notificationId;
          // A missing notificationId reads as -1, which cancels all of this app's notifications
          // instead of one.
          if (paramIntent.hasExtra("notificationId")) {
            notificationId = paramIntent.getIntExtra("notificationId", -1);
          } else {
            notificationId = -1;
          }
          NotificationManager notificationManager = (NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE);
          if (notificationId != -1) {
            notificationManager.cancel(notificationId);
          } else {
            notificationManager.cancelAll();
          }
        }
        catch (Exception localException)
        {
          // Failures while cancelling are only printed, and the relay to the service below still
          // happens.
          localException.printStackTrace();
        }
        new StringBuilder("ClientReceiver onReceive Action=com.cocos.push.service.action.notification.CANCEL. PACKAGE=").append(paramIntent.getStringExtra("package"));
        Intent serviceIntent = new Intent();
        serviceIntent.setAction("cocos.push.service");
        // The relay goes to the package found hosting CCPushService, or to this app if none is
        // found.
        String servicePackage = PushManager.findServicePackage(paramContext, "com.cocos.push.service.CCPushService");
        serviceIntent.setPackage(servicePackage == null ? paramContext.getPackageName() : servicePackage);
        // Each extra is copied only if present, so the service sees absent values as absent rather
        // than as defaults.
        if (paramIntent.hasExtra("notifyOnClickOpenUrl")) {
          serviceIntent.putExtra("notifyOnClickOpenUrl", paramIntent.getStringExtra("notifyOnClickOpenUrl"));
        }
        if (paramIntent.hasExtra("notifyOnClickConfirm")) {
          serviceIntent.putExtra("notifyOnClickConfirm", paramIntent.getBooleanExtra("notifyOnClickConfirm", false));
        }
        if (paramIntent.hasExtra("package")) {
          serviceIntent.putExtra("package", paramIntent.getStringExtra("package"));
        }
        if (paramIntent.hasExtra("appId")) {
          serviceIntent.putExtra("appId", paramIntent.getStringExtra("appId"));
        }
        if (paramIntent.hasExtra("msgId")) {
          serviceIntent.putExtra("msgId", paramIntent.getStringExtra("msgId"));
        }
        if (paramIntent.hasExtra("customParam")) {
          serviceIntent.putExtra("customParam", paramIntent.getStringExtra("customParam"));
        }
        if (paramIntent.hasExtra("notificationId")) {
          serviceIntent.putExtra("notificationId", paramIntent.getIntExtra("notificationId", 0));
        }
        // Command 3 is set on every relayed cancel, matching the value the SHOW branch puts into
        // its click intent.
        serviceIntent.putExtra("command", 3);
        if (paramIntent.hasExtra("params")) {
          serviceIntent.putExtra("params", paramIntent.getStringExtra("params"));
        }
        if (paramIntent.hasExtra("open_app")) {
          serviceIntent.putExtra("open_app", paramIntent.getStringExtra("open_app"));
        }
        paramContext.startService(serviceIntent);
      }
      else if ("com.cocos.push.service.action.notification.SHOW".equals(paramIntent.getAction()))
      {
        // SHOW extras use snake_case keys, while the click intent built below uses the camelCase
        // keys that the CANCEL branch reads.
        String title = paramIntent.getStringExtra("notify_title");
        String text = paramIntent.getStringExtra("notify_text");
        String packageName = paramIntent.getStringExtra("package");
        boolean isLocalTimer = paramIntent.getBooleanExtra("is_local_timer", false);
        String appId = null;
        String msgId = null;
        String customParam = null;
        String openUrl = paramIntent.getStringExtra("notify_on_click_open_url");
        // By default click confirm, sound, vibrate and auto-delete are on, and custom alert is
        // off.
        boolean clickConfirm = paramIntent.getBooleanExtra("notify_on_click_confirm", true);
        boolean customAlert = paramIntent.getBooleanExtra("notify_custom_alert", false);
        boolean alertSound = paramIntent.getBooleanExtra("notify_alert_sound", true);
        boolean alertVibrate = paramIntent.getBooleanExtra("notify_alert_vibrate", true);
        boolean alertDelete = paramIntent.getBooleanExtra("notify_alert_delete", true);
        // Local timer notifications carry a custom parameter, and pushed ones carry app and
        // message ids. The other pair stays null.
        if (isLocalTimer)
        {
          customParam = paramIntent.getStringExtra("notify_custom_param");
        }
        else
        {
          appId = paramIntent.getStringExtra("notify_Appid");
          msgId = paramIntent.getStringExtra("notify_Msgid");
        }
        String iconUrl = null;
        if (paramIntent.hasExtra("notifyCustomIconUrl")) {
          iconUrl = paramIntent.getStringExtra("notifyCustomIconUrl");
        }
        new StringBuilder("Receive push broadcast. notifyTitle=").append(title).append(", current app notifyText= ").append(text).append(", current app notifyAppid= ").append(appId).append(", current app notifyMsgid= ").append(msgId);
        PackageManager packageManager = paramContext.getPackageManager();
        try
        {
          // Uses the target package's application icon as the small icon. If that package is not
          // found, NameNotFoundException skips the whole notification.
          int icon = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).icon;
          // Math.random() is below 1, so the id falls in 0..2147483646. It is also the
          // PendingIntent request code, giving each notification its own click intent.
          int notificationId = (int)(Math.random() * 2.147483647E9D);
          Notification notification = new Notification(icon, title, System.currentTimeMillis());
          Intent cancelIntent = new Intent("com.cocos.push.service.action.notification.CANCEL");
          // Restricting the click broadcast to this app means this receiver's CANCEL branch
          // handles it.
          cancelIntent.setPackage(paramContext.getPackageName());
          if (!isLocalTimer)
          {
            // With customAlert, sound and vibrate each follow their flags. Without it, all
            // platform defaults apply.
            if (customAlert)
            {
              if (alertSound) {
                notification.defaults |= Notification.DEFAULT_SOUND;
              } else {
                notification.sound = null;
              }
              if (alertVibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
              } else {
                notification.vibrate = null;
              }
            }
            else
            {
              notification.defaults = Notification.DEFAULT_ALL;
            }
            // Assigning replaces any earlier flags. True lets a tap remove the notification, and
            // false keeps it through clear-all.
            if (alertDelete) {
              notification.flags = Notification.FLAG_AUTO_CANCEL;
            } else {
              notification.flags = Notification.FLAG_NO_CLEAR;
            }
            // The open-url data is attached only for pushed notifications with a non-empty url.
            if (!TextUtils.isEmpty(openUrl))
            {
              cancelIntent.putExtra("notifyOnClickOpenUrl", openUrl);
              cancelIntent.putExtra("notifyOnClickConfirm", clickConfirm);
            }
          }
          else
          {
            // Local timer notifications always use default alerts and auto-cancel, ignoring the
            // alert extras.
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags = Notification.FLAG_AUTO_CANCEL;
          }
          String params = paramIntent.getStringExtra("notify_custom_params");
          String openApp = paramIntent.getStringExtra("notify_open_app");
          cancelIntent.putExtra("command", 3);
          cancelIntent.putExtra("package", packageName);
          cancelIntent.putExtra("appId", appId);
          cancelIntent.putExtra("msgId", msgId);
          cancelIntent.putExtra("customParam", customParam);
          cancelIntent.putExtra("notificationId", notificationId);
          cancelIntent.putExtra("params", params);
          cancelIntent.putExtra("open_app", openApp);
          // FLAG_UPDATE_CURRENT with the per-notification request code keeps each click intent's
          // extras current. This call also fills the contentView used below.
          notification.setLatestEventInfo(paramContext, title, text, PendingIntent.getBroadcast(paramContext, notificationId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT));
          // view id of the icon in the platform's notification layout
          int iconViewId;
          try
          {
            // The id is read by reflection. Any of the caught failures leaves 0, and the bitmap
            // call below then targets view id 0.
            Field iconField = Class.forName("com.android.internal.R$id").getField("icon");
            iconField.setAccessible(true);
            iconViewId = iconField.getInt(null);
          }
          catch (ClassNotFoundException localClassNotFoundException)
          {
            localClassNotFoundException.printStackTrace();
            iconViewId = 0;
          }
          catch (NoSuchFieldException localNoSuchFieldException)
          {
            localNoSuchFieldException.printStackTrace();
            iconViewId = 0;
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
            localIllegalArgumentException.printStackTrace();
            iconViewId = 0;
          }
          catch (IllegalAccessException localIllegalAccessException)
          {
            localIllegalAccessException.printStackTrace();
            iconViewId = 0;
          }
          Bitmap iconBitmap = null;
          // A cached custom icon is preferred. The app icon is used when there is no url or
          // nothing is cached.
          if (!TextUtils.isEmpty(iconUrl)) {
            iconBitmap = CacheManager.readIcon(paramContext, iconUrl);
          }
          if (iconBitmap == null) {
            iconBitmap = PushManager.getAppIcon(paramContext, packageName);
          }
          new StringBuilder("ClientReceiver show notification. notificationId=").append(notificationId).append(", notifyCustomIconUrl=").append(iconUrl);
          try
          {
            // If setting the bitmap throws, for example on a null contentView, the exception is
            // printed and notify is never reached.
            notification.contentView.setImageViewBitmap(iconViewId, iconBitmap);
            ((NotificationManager)paramContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          finally
          {
            // The bitmap is recycled after the attempt in every case, and recycle errors are
            // ignored.
            if (iconBitmap != null) {
              try
              {
                iconBitmap.recycle();
              }
              catch (Exception localException) {}
            }
          }
        }
        catch (PackageManager.NameNotFoundException localNameNotFoundException)
        {
          localNameNotFoundException.printStackTrace();
        }
      }
    }
    else if (PushManager.findServicePackage(paramContext, "com.cocos.push.service.CCPushService") == null)
    {
      // AUTOCHECK and BOOT_COMPLETED start the service only when findServicePackage returns null
      // for CCPushService.
      paramContext.startService(PushManager.getServiceIntent(paramContext));
    }
  }
}
