package com.obvotix.app.alipay;

import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class TestPlugin extends CordovaPlugin {

  // Debugging
  private static final String LOG_TAG = "TestPlugin";

  /**
   * Executes the request and sends a fixed test result back.
   *
   * @param action        The action to execute.
   * @param rawArgs       The exec() arguments as a JSON array string.
   * @param callbackContext    The callback context used when calling back into JavaScript.
   * @return              Always true.
   */
  @Override
  public boolean execute(final String action, final String rawArgs, final CallbackContext callbackContext) throws JSONException {
    JSONArray args = new JSONArray(rawArgs);

    Log.e(LOG_TAG, "action:" + action +"   rawArgs:"+rawArgs);

    String msg = "{code:0,msg:\'test\'}";
    PluginResult result = new PluginResult(PluginResult.Status.OK, msg);

    callbackContext.sendPluginResult(result);

    return true;
  }
}
