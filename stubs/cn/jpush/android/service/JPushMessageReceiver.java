// Stand-in for the JPush SDK (its push server cannot be reached here): the app's result receiver,
// declared in the manifest for RECEIVE_MESSAGE, gets each operation's result from JPushInterface.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

import java.util.Arrays;
import java.util.LinkedHashSet;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] tags = intent.getStringArrayExtra(JPushInterface.EXTRA_TAGS);
        JPushMessage message = new JPushMessage(intent.getIntExtra(JPushInterface.EXTRA_SEQUENCE, 0),
                intent.getIntExtra(JPushInterface.EXTRA_ERROR_CODE, 0),
                tags == null ? null : new LinkedHashSet<>(Arrays.asList(tags)),
                intent.getStringExtra(JPushInterface.EXTRA_ALIAS));
        // This stub passes on only tag and alias results, so onCheckTagOperatorResult and
        // onMobileNumberOperatorResult are never called, unlike the JPush SDK, which delivers
        // those results too.
        String operation = intent.getStringExtra(JPushInterface.EXTRA_OPERATION);
        if (JPushInterface.OPERATION_TAG.equals(operation)) {
            onTagOperatorResult(context, message);
        } else if (JPushInterface.OPERATION_ALIAS.equals(operation)) {
            onAliasOperatorResult(context, message);
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }
}
