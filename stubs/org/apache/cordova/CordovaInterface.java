// Stand-in for Cordova's org.apache.cordova.CordovaInterface (no Cordova is served): what a plugin sees of its host.
package org.apache.cordova;

import android.app.Activity;

public interface CordovaInterface {

    Activity getActivity();
}
