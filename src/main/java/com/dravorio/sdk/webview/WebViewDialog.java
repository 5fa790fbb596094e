/*
 * Builds the layout in code: a vertical LinearLayout whose WebView fills the space above a
 * full-width button. Loading starts last, after the close listeners are in place.
 */
package com.dravorio.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog that shows the url in a WebView above a Close button. However it closes, by the
 * button or Back, it tells the listener of PZWebViewHelper.
 */
public class WebViewDialog extends Dialog {

    public WebViewDialog(Activity activity, String url) {
        super(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button closeButton = new Button(activity);
        closeButton.setText("Close");
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs the dismiss listener, the same path that Back takes.
                dismiss();
            }
        });
        WebView webView = new WebView(activity);
        // A plain WebViewClient keeps navigation to links inside this WebView instead of handing
        // it to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // With height 0 and weight 1, the WebView takes all the height left after the button's
        // wrap-content height.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener is read from PZWebViewHelper when the dialog closes, not at
                // construction; if it is null, no one is told.
                PZWebViewHelper.WebViewListener listener = PZWebViewHelper.getInstance().getWebViewListener();
                if (listener != null) {
                    // Every close reports code 0, whether it came from the button or from Back.
                    listener.onWebViewClose(0, "WebView closed !");
                }
            }
        });
        webView.loadUrl(url);
    }
}
