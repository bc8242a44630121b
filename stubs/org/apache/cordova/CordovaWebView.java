// Stand-in for Cordova's org.apache.cordova.CordovaWebView (no Cordova is served): the app's view of the page, over
// an android.webkit.WebView.
package org.apache.cordova;

import android.webkit.WebView;

public class CordovaWebView {

    private final WebView webView;

    public CordovaWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void reload() {
        webView.reload();
    }

    /**
     * 返回上一页；没有上一页时返回false
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public void addJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }
}
