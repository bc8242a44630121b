// Stand-in for the customised Cordova's org.apache.cordova.CordovaActivity (no Cordova is served): an Activity
// hosting an android.webkit.WebView. res/xml/config.xml gives the start page (<content src>) and the plugins
// (<feature name><param name="android-package" value>), made on first use. checkURL is asked before every page
// navigation and every loadUrl; false stops it. The page reaches the plugins through the JavaScript interface
// "cordovaBridge": cordovaBridge.exec(service, action, callbackId, argsJson).
package org.apache.cordova;

import android.app.Activity;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class CordovaActivity extends Activity implements CordovaInterface {

    protected static final String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    protected String launchUrl;

    private final Map<String, String> pluginClasses = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadConfig();
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !checkURL(url);
            }
        });
        webView.addJavascriptInterface(new PluginBridge(), "cordovaBridge");
        appView = new CordovaWebView(webView);
        setContentView(webView);
    }

    /**
     * 读取config.xml：起始页和插件
     */
    private void loadConfig() {
        XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if (xml.getName().equals("content")) {
                    launchUrl = xml.getAttributeValue(null, "src");
                } else if (xml.getName().equals("feature")) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (xml.getName().equals("param") && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    pluginClasses.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            LOG.i(TAG, "config.xml error: " + e, e);
        } finally {
            xml.close();
        }
    }

    /**
     * 每次页面跳转和loadUrl前调用，返回false则不跳转
     */
    public boolean checkURL(String url) {
        return true;
    }

    public void loadUrl(String url) {
        if (checkURL(url)) {
            appView.loadUrl(url);
        }
    }

    /**
     * 在页面中执行 javascript:... 代码
     */
    public void loadJS(final String javascript) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appView.getView().evaluateJavascript(javascript.substring("javascript:".length()), null);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * config.xml中名为service的插件，第一次使用时创建
     */
    public synchronized CordovaPlugin getPlugin(String service) throws ReflectiveOperationException {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && pluginClasses.containsKey(service)) {
            // Only the cordova field is set on the new plugin in this stub, whereas Cordova's own
            // PluginManager also runs the plugin's initialize and pluginInitialize hooks when it
            // first creates it, so setup placed in those hooks never runs here.
            plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).getDeclaredConstructor().newInstance();
            plugin.cordova = this;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    public class PluginBridge {

        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            CallbackContext callbackContext = new CallbackContext(callbackId, CordovaActivity.this);
            try {
                CordovaPlugin plugin = getPlugin(service);
                if (plugin == null) {
                    callbackContext.error("Plugin not found: " + service);
                } else {
                    plugin.execute(action, argsJson, callbackContext);
                }
            } catch (Exception e) {
                LOG.i(TAG, "exec error: " + e, e);
                callbackContext.error(e.toString());
            }
        }
    }
}
