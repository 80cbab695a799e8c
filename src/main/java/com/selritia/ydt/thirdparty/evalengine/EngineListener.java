/*
 * Receives evaluation-engine outcomes: a JSON response, or an error type and detail.
 */
package com.selritia.ydt.thirdparty.evalengine;

import org.json.JSONObject;

public interface EngineListener {
    void onSuccess(JSONObject response);

    void onError(String errorType, String errorValue);
}
