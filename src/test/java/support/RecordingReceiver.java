package support;

import android.content.Context;
import android.content.IntentFilter;

import com.cocos.PushMessageReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The app's receiver with callbacks that note each call as "name:args". */
public class RecordingReceiver extends PushMessageReceiver {
    /**
     * The list can be iterated by the test thread while callbacks add to it.
     */
    public final List<String> calls = new CopyOnWriteArrayList<>();

    public static RecordingReceiver register(Context context) {
        RecordingReceiver receiver = new RecordingReceiver();
        // The receiver gets only broadcasts with this action.
        IntentFilter filter = new IntentFilter("com.cocos.push.service.action.RECEIVE");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * The match is by prefix, so saw("login:") is true after any onLogin.
     */
    public boolean saw(String prefix) {
        for (String call : calls) {
            if (call.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @Override public void onLogin(Context c, int code) { calls.add("login:" + code); }
    @Override public void onLogout(Context c, int code) { calls.add("logout:" + code); }
    @Override public void onAliasSet(Context c, int code, String alias) { calls.add("aliasSet:" + code + "," + alias); }
    @Override public void onAliasDeleted(Context c, int code) { calls.add("aliasDeleted:" + code); }
    /**
     * The lists are written through toString, for example "tagsSet:0,[a],[]".
     */
    @Override public void onTagsSet(Context c, int code, List ok, List failed) { calls.add("tagsSet:" + code + "," + ok + "," + failed); }
    @Override public void onTagsDeleted(Context c, int code, List ok, List failed) { calls.add("tagsDeleted:" + code + "," + ok + "," + failed); }
    @Override public void onMessageArrived(Context c, String content) { calls.add("message:" + content); }
    @Override public void onReportResult(Context c, String msgId, int code, String message) { calls.add("report:" + msgId + "," + code + "," + message); }
    @Override public void onRegisterResult(Context c, String regId, String data) { calls.add("register:" + regId + "," + data); }
    @Override public void onCustomNotification(Context c, String param) { calls.add("custom:" + param); }
}
