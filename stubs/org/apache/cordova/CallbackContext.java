// Stand-in for Cordova's org.apache.cordova.CallbackContext (no Cordova is served): sends a plugin's result back to
// the page as a call of cordova.callbackFromNative(callbackId, ok, message).
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

    private final String callbackId;
    private final CordovaActivity activity;

    public CallbackContext(String callbackId, CordovaActivity activity) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void sendPluginResult(PluginResult result) {
        activity.loadJS("javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ", "
                + (result.getStatus() == PluginResult.Status.OK) + ", " + JSONObject.quote(result.getMessage()) + ")");
    }
}
