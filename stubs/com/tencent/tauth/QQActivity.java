// Stand-in for the QQ app's share screen: it takes the share Bundle and returns at once with the
// result (ret 0 when the share has something to show), as QQ returns it to Tencent.shareToQQ's
// activity in onActivityResult; when destroyed it hands the result to Tencent for a listener that
// no caller answered.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class QQActivity extends Activity {
    private Intent result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        boolean ok = !TextUtils.isEmpty(in.getStringExtra("targetUrl")) || !TextUtils.isEmpty(in.getStringExtra("imageUrl"))
                || !TextUtils.isEmpty(in.getStringExtra("imageLocalUrl"));
        result = new Intent().putExtra("ret", ok ? 0 : -6).putExtra("msg", ok ? "" : "nothing to share");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Tencent.onShareScreenDestroyed(RESULT_OK, result);
    }
}
