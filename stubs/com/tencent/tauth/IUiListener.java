// Stand-in for the QQ Open SDK UI listener; both generations' onComplete forms, as default methods.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    default void onComplete(Object response) {
        if (response instanceof JSONObject) {
            onComplete((JSONObject) response);
        }
    }

    default void onComplete(JSONObject response) {
    }

    void onCancel();

    void onError(UiError error);
}
