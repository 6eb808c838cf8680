/*
 * Shows a help page in a WebView with JavaScript off and zoom on, loading the URL stored under the
 * HELPURL option of OptionsManager. Caching is disabled and the cache cleared before the page
 * loads, and onDestroy blanks and then destroys the WebView.
 */
package biz.pridevel.paddysystem.order.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import biz.pridevel.paddysystem.options.OptionsManager;
import biz.pridevel.paddysystem.order.R;

public class HelpActivity extends Activity {

    private static final String logTag = HelpActivity.class.getSimpleName();
    private String helpUrl;
    private WebView webView;
    private OptionsManager configReader;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        logTag.concat(" onCreate() method");
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.title_activity_help));

        configReader = new OptionsManager(this);

        webView = (WebView) findViewById(R.id.help_webview);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to a browser.
        webView.setWebViewClient(new WebViewClient());
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The default zoom level is set only below KitKat.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.reload();
        webView.loadUrl("about:blank");

        helpUrl = configReader.getOption("HELPURL");
        webView.loadUrl(helpUrl);

    }

    @Override
    protected void onDestroy() {

        logTag.concat(" : onDestroy() method");
        // Before JELLY_BEAN_MR2 clearView blanks the page; on later versions loading about:blank
        // does the same before the view is destroyed.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        webView.destroyDrawingCache();
        webView.destroy();

        super.onDestroy();
    }
}
