/*
 * Shows a full-screen dialog that renders an HTML string, passed under "htmlfull", in a WebView
 * with JavaScript off and pinch zoom on. setArguments keeps the HTML, and onCreateDialog builds
 * the dialog and binds the WebView and the close button. onStart then configures the WebView and
 * loads the HTML, which happens each time the fragment starts. onDismiss blanks the page before
 * normal dismissal.
 */
package biz.pridevel.paddysystem.order.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import biz.pridevel.paddysystem.order.R;

public class InfoHtmlDialogFragment extends DialogFragment {

    private static final String TAG = InfoHtmlDialogFragment.class.getSimpleName();
    /**
     * Loaded into the WebView in onStart.
     */
    private String htmlContent;
    private Button closeButton;
    private WebView webView;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        htmlContent = args.getString("htmlfull");
    }

    @Override
    public Dialog onCreateDialog(Bundle onSaveInstance) {

        new StringBuilder(TAG).append(" : onCreateDialog() method");

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_info_contact_dialog);
        dialog.setCanceledOnTouchOutside(false);

        /* Espando il dialog */
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        /* Chiusura informazioni */
        closeButton = (Button) dialog.findViewById(R.id.contact_info_html_button);
        // Read later by onStart and onDismiss, which rely on onCreateDialog having run first.
        webView = (WebView) dialog.findViewById(R.id.contact_info_html_webview);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder(TAG).append(" closeButton() onClick");
                dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        WebSettings webSettings = webView.getSettings();
        // Scripts in the HTML do not run; zoom works by gesture while the on-screen zoom controls
        // stay hidden.
        webSettings.setJavaScriptEnabled(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // The cache is bypassed and, with true, also cleared from disk, so each start renders the
        // current htmlContent.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.reload();
        webView.loadUrl("about:blank");
        // Loaded as UTF-8 HTML with no base URL and no history URL.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
    }

    /*
     * Svuoto la webview alla chiusura del dialog
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        new StringBuilder(TAG).append(" : onDismiss() method");
        // clearView is used only on releases older than API 18; newer ones load about:blank
        // instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webView.clearView();
        } else {
            webView.loadUrl("about:blank");
        }
        webView.destroyDrawingCache();
        // Calls super last, so the WebView is blanked before the fragment finishes its own
        // dismissal.
        super.onDismiss(dialog);
    }
}
