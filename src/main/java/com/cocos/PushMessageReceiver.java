/*
 * Base broadcast receiver that an app extends to receive push results. onReceive reads send_flag,
 * error_code, msg_id and package_body from the intent and calls one of the abstract callbacks.
 * MESSAGE_V2 broadcasts are parsed as notifications and passed to PushManager.handleMessage only
 * when their target is this app's package. With send_flag 1 the body is raw JSON read here, and
 * the intent's error_code is the result code. With send_flag 2 the body goes through
 * PushManager.parseMessage, and the codes come from the parsed objects. Other actions, flags and
 * msg ids give no callback.
 */
package com.cocos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cocos.push.service.PushManager;
import com.cocos.push.service.cache.Logger;
import com.cocos.push.service.model.AccountResult;
import com.cocos.push.service.model.AliasResult;
import com.cocos.push.service.model.NotificationData;
import com.cocos.push.service.model.RegisterResult;
import com.cocos.push.service.model.ReportResult;
import com.cocos.push.service.model.TagResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushMessageReceiver
  extends BroadcastReceiver
{
  /**
   * This app's package name, looked up only on this instance's first MESSAGE_V2 broadcast and then
   * compared with each notification's target.
   */
  private String currentPackage = null;
  
  // Adds the package name under "pkg" to the given JSON object text.
  public static String addPackageName(String json, String packageName)
    throws JSONException
  {
    // JSONObject throws JSONException for text that is not a JSON object, and onReceive then drops
    // the message.
    JSONObject localJSONObject = new JSONObject(json);
    // putOpt skips the key when packageName is null, so the JSON comes back without a "pkg" entry.
    localJSONObject.putOpt("pkg", packageName);
    return localJSONObject.toString();
  }
  
  public abstract void onLogin(Context paramContext, int code);
  
  public abstract void onAliasSet(Context paramContext, int code, String alias);
  
  public abstract void onTagsSet(Context paramContext, int code, List succeededTags, List failedTags);
  
  public abstract void onMessageArrived(Context paramContext, String content);
  
  public abstract void onReportResult(Context paramContext, String msgId, int code, String message);
  
  public abstract void onRegisterResult(Context paramContext, String registrationId, String registrationData);
  
  public abstract void onLogout(Context paramContext, int code);
  
  public abstract void onTagsDeleted(Context paramContext, int code, List succeededTags, List failedTags);
  
  public abstract void onCustomNotification(Context paramContext, String customParam);
  
  public abstract void onAliasDeleted(Context paramContext, int code);
  
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    // Loop index for the send_flag 1 tag list, later reused as the tag result code for send_flag
    // 2. Because it starts at 0, that code stays 0 unless it is assigned.
    int i = 0;
    String packageName = PushManager.getAppPackageName(paramContext);
    new StringBuilder("Receive push broadcast. Action=").append(paramIntent.getAction()).append(", current app packge=").append(packageName);
    // Missing extras read as -1, which matches no branch below. An intent with another action and
    // no send_flag therefore does nothing.
    int sendFlag = paramIntent.getIntExtra("send_flag", -1);
    int errorCode = paramIntent.getIntExtra("error_code", -1);
    int msgId = paramIntent.getIntExtra("msg_id", -1);
    String body = paramIntent.getStringExtra("package_body");
    Logger.info("sendFlag:" + sendFlag + ", retCode:" + errorCode + ", msgId=" + msgId);
    if ("com.cocos.push.service.action.MESSAGE_V2".equalsIgnoreCase(paramIntent.getAction()))
    {
      if (this.currentPackage == null) {
        this.currentPackage = PushManager.getAppPackageName(paramContext);
      }
      // Selector 1006 picks the notification parser. A null result drops the broadcast.
      NotificationData notificationData = (NotificationData)PushManager.parseMessage(1006, body);
      if (notificationData != null)
      {
        String target = notificationData.getTarget();
        new StringBuilder("MESSAGE_V2 : msgId:").append(notificationData.getMsgId());
        // Notifications addressed to another package, or with no target, are ignored.
        if ((target != null) && (target.equalsIgnoreCase(this.currentPackage)))
        {
          notificationData.setPackageName(packageName);
          String message;
          try
          {
            // The forwarded body carries this app's package under "pkg". If the body cannot be
            // parsed, the message is dropped before handleMessage is called.
            message = addPackageName(body, packageName);
          }
          catch (JSONException localJSONException)
          {
            return;
          }
          PushManager.handleMessage(paramContext, notificationData, msgId, message, false);
        }
      }
    }
    else if (sendFlag == 1)
    {
      // For send_flag 1 the body is raw JSON and the result code is the intent's error_code.
      switch (msgId)
      {
      case 1003: 
        if (!TextUtils.isEmpty(body)) {
          try
          {
            JSONObject json = new JSONObject(body);
            if (json.has("action"))
            {
              // A non-string "action" value throws ClassCastException, which is caught and printed
              // below.
              String action = (String)json.get("action");
              // A "register" action gives no callback here. Only login and logout are reported.
              if (!"register".equals(action))
              {
                if ("login".equals(action))
                {
                  onLogin(paramContext, errorCode);
                  break;
                }
                if ("logout".equals(action)) {
                  onLogout(paramContext, errorCode);
                }
              }
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        break;
      case 1004: 
        if (!TextUtils.isEmpty(body)) {
          try
          {
            JSONObject json = new JSONObject(body);
            if (json.has("cmd"))
            {
              String cmd = (String)json.get("cmd");
              ArrayList tags = new ArrayList();
              // getJSONArray throws if "tags" is missing. The catch below then prints it, and no
              // callback fires.
              JSONArray tagArray = json.getJSONArray("tags");
              if ((tagArray != null) && (tagArray.length() > 0)) {
                for (; i < tagArray.length(); i++) {
                  tags.add(tagArray.getString(i));
                }
              }
              if ("set".equals(cmd))
              {
                // Every parsed tag is passed as failed, with a null succeeded list. For example,
                // body {"cmd":"set","tags":["a","b"]} with error_code 5 calls onTagsSet(ctx, 5,
                // null, [a, b]).
                onTagsSet(paramContext, errorCode, null, tags);
                break;
              }
              if ("del".equals(cmd)) {
                onTagsDeleted(paramContext, errorCode, null, tags);
              }
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        break;
      case 1005: 
        if (!TextUtils.isEmpty(body)) {
          try
          {
            JSONObject json = new JSONObject(body);
            if (json.has("alias"))
            {
              String alias = (String)json.get("alias");
              if (!TextUtils.isEmpty(alias))
              {
                // A non-empty alias means it was set. An empty alias string means it was deleted.
                onAliasSet(paramContext, errorCode, alias);
                break;
              }
              onAliasDeleted(paramContext, errorCode);
            }
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
        break;
      default: 
        break;
      }
    }
    else if (sendFlag == 2)
    {
      // For send_flag 2 the body is parsed by PushManager.parseMessage, with the selector chosen
      // per msg id: 1007 for report results, 611 for registration, and otherwise the msg id
      // itself.
      switch (msgId)
      {
      case 601: 
        // The custom parameter comes straight from an intent extra, not from the body.
        onCustomNotification(paramContext, paramIntent.getStringExtra("notify_custom_param"));
        break;
      case 610: 
      {
        ReportResult reportResult = (ReportResult)PushManager.parseMessage(1007, body);
        if (reportResult != null)
        {
          int code = reportResult.getCode();
          String message = reportResult.getMessage();
          // Codes other than 0 and 10004 are logged and replaced with 20001 and "inner exception".
          // For example, code 3 reaches the callback as 20001, while 10004 passes through
          // unchanged.
          if ((code != 0) && (code != 10004))
          {
            Logger.error("inner error:" + code + ", " + message);
            code = 20001;
            message = "inner exception";
          }
          onReportResult(paramContext, reportResult.getMsgId(), code, message);
        }
        break;
      }
      case 611: 
      {
        RegisterResult registerResult = (RegisterResult)PushManager.parseMessage(611, body);
        // A result without a registration object gives no callback.
        if ((registerResult != null) && (registerResult.getRegistration() != null))
        {
          PushManager registration = registerResult.getRegistration();
          onRegisterResult(paramContext, registration.getRegistrationId(), registration.getRegistrationData());
        }
        break;
      }
      case 1003: 
      {
        AccountResult accountResult = (AccountResult)PushManager.parseMessage(1003, body);
        if (accountResult != null)
        {
          if ("login".equals(accountResult.getAction()))
          {
            onLogin(paramContext, accountResult.getCode());
            break;
          }
          if ("logout".equals(accountResult.getAction()))
          {
            onLogout(paramContext, accountResult.getCode());
            break;
          }
          // Actions other than login and logout give no callback.
          accountResult.getAction();
        }
        break;
      }
      case 1004: 
      {
        TagResult tagResult = (TagResult)PushManager.parseMessage(1004, body);
        if (tagResult != null)
        {
          // the result code is only reported when no tag succeeded
          if ((tagResult.getSucceededTags() == null) || (tagResult.getSucceededTags().size() <= 0)) {
            // Succeeded [a], failed [b] and code 7 report 0. An empty succeeded list with code 7
            // reports 7.
            i = tagResult.getCode();
          }
          if ("set".equals(tagResult.getCmd()))
          {
            onTagsSet(paramContext, i, tagResult.getSucceededTags(), tagResult.getFailedTags());
            break;
          }
          if ("del".equals(tagResult.getCmd())) {
            onTagsDeleted(paramContext, i, tagResult.getSucceededTags(), tagResult.getFailedTags());
          }
        }
        break;
      }
      case 1005: 
      {
        AliasResult aliasResult = (AliasResult)PushManager.parseMessage(1005, body);
        if (aliasResult != null)
        {
          // As in the send_flag 1 case, an empty alias means the alias was deleted.
          if (!TextUtils.isEmpty(aliasResult.getAlias()))
          {
            onAliasSet(paramContext, aliasResult.getCode(), aliasResult.getAlias());
            break;
          }
          onAliasDeleted(paramContext, aliasResult.getCode());
        }
        break;
      }
      case 1006: 
      {
        NotificationData notificationData = (NotificationData)PushManager.parseMessage(1006, body);
        if (notificationData != null) {
          // Only the notification's content string reaches the callback.
          onMessageArrived(paramContext, notificationData.getContent());
        }
        break;
      }
      default: 
        break;
      }
    }
  }
}
