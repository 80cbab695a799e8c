// Stand-in for the JPush SDK (its push server cannot be reached here). Tags and alias are kept in
// memory; each tag or alias operation is answered, as JPush does, by a RECEIVE_MESSAGE broadcast
// to the app's JPushMessageReceiver.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    public static final String EXTRA_OPERATION = "cn.jpush.android.OPERATION";
    public static final String EXTRA_SEQUENCE = "cn.jpush.android.SEQUENCE";
    public static final String EXTRA_ERROR_CODE = "cn.jpush.android.ERROR_CODE";
    public static final String EXTRA_TAGS = "cn.jpush.android.TAGS";
    public static final String EXTRA_ALIAS = "cn.jpush.android.ALIAS";
    public static final String OPERATION_TAG = "tag";
    public static final String OPERATION_ALIAS = "alias";

    private static String registrationId = "";
    private static boolean stopped;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static String alias = "";

    /**
     * An empty body in this stub, whereas JPush's setDebugMode turns its debug log output on or
     * off.
     */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        if (registrationId.isEmpty()) {
            // A random 19-character ID is made locally at once. In JPush the registration ID comes
            // from its server, so it can be empty until registration completes.
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    /**
     * Ignored in this stub; in JPush this caps how many of the app's notifications stay shown.
     */
    public static void setLatestNotificationNumber(Context context, int number) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    public static void stopCrashHandler(Context context) {
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void clearAllNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /**
     * Nothing is sent in this stub; JPush reports the opened notification to its statistics.
     */
    public static void reportNotificationOpened(Context context, String msgId) {
    }

    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        if (refused(context, OPERATION_TAG, sequence, newTags == null || newTags.isEmpty())) {
            return;
        }
        tags.clear();
        tags.addAll(newTags);
        answerTags(context, sequence, tags);
    }

    public static synchronized void addTags(Context context, int sequence, Set<String> newTags) {
        if (refused(context, OPERATION_TAG, sequence, newTags == null || newTags.isEmpty())) {
            return;
        }
        tags.addAll(newTags);
        answerTags(context, sequence, tags);
    }

    public static synchronized void deleteTags(Context context, int sequence, Set<String> oldTags) {
        if (refused(context, OPERATION_TAG, sequence, oldTags == null || oldTags.isEmpty())) {
            return;
        }
        tags.removeAll(oldTags);
        answerTags(context, sequence, tags);
    }

    public static synchronized void cleanTags(Context context, int sequence) {
        if (refused(context, OPERATION_TAG, sequence, false)) {
            return;
        }
        tags.clear();
        answerTags(context, sequence, tags);
    }

    public static synchronized void getAllTags(Context context, int sequence) {
        if (refused(context, OPERATION_TAG, sequence, false)) {
            return;
        }
        answerTags(context, sequence, tags);
    }

    public static synchronized void setAlias(Context context, int sequence, String newAlias) {
        if (refused(context, OPERATION_ALIAS, sequence, newAlias == null || newAlias.isEmpty())) {
            return;
        }
        alias = newAlias;
        answer(context, OPERATION_ALIAS, sequence, null, alias, 0);
    }

    public static synchronized void deleteAlias(Context context, int sequence) {
        if (refused(context, OPERATION_ALIAS, sequence, false)) {
            return;
        }
        alias = "";
        answer(context, OPERATION_ALIAS, sequence, null, alias, 0);
    }

    public static synchronized void getAlias(Context context, int sequence) {
        if (refused(context, OPERATION_ALIAS, sequence, false)) {
            return;
        }
        answer(context, OPERATION_ALIAS, sequence, null, alias, 0);
    }

    /**
     * JPush's error codes (its Android SDK error code table): 6012 for a tag or alias operation
     * while push is stopped, 6001 (invalid setting) for an empty tag set or alias.
     */
    private static boolean refused(Context context, String operation, int sequence, boolean empty) {
        int code = stopped ? 6012 : empty ? 6001 : 0;
        if (code != 0) {
            answer(context, operation, sequence, null, null, code);
        }
        return code != 0;
    }

    private static void answerTags(Context context, int sequence, Set<String> current) {
        answer(context, OPERATION_TAG, sequence, current.toArray(new String[0]), null, 0);
    }

    private static void answer(Context context, String operation, int sequence, String[] tags, String alias, int code) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        intent.putExtra(EXTRA_SEQUENCE, sequence);
        intent.putExtra(EXTRA_ERROR_CODE, code);
        intent.putExtra(EXTRA_TAGS, tags);
        intent.putExtra(EXTRA_ALIAS, alias);
        context.sendBroadcast(intent);
    }
}
