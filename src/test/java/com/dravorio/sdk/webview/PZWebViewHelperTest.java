/*
 * Robolectric tests of the web view helper singleton, run against a fully set-up Activity. The
 * listener only records the codes that it is handed, so each test checks how many closes were
 * reported and with which codes. One test shows a URL and closes it through the second child of
 * its layout, expecting code 0. The other passes an empty URL, expecting code 10002 and no dialog
 * at all.
 */
package com.dravorio.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PZWebViewHelperTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * One entry per close callback, in order, so the list assertions check the count as well as
     * the codes.
     */
    private final List<Integer> closeCodes = new ArrayList<>();
    private final PZWebViewHelper.WebViewListener listener = new PZWebViewHelper.WebViewListener() {
        @Override
        public void onWebViewClose(int code, String message) {
            closeCodes.add(code);
        }
    };

    @Test
    public void pageIsShownThenClosedByItsButton() {
        PZWebViewHelper.getInstance().showWebView(activity, "https://example.com/notice", listener);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The test relies on the layout's shape: the WebView is at child 0 and the close control
        // is at child 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        WebView webView = (WebView) layout.getChildAt(0);
        assertEquals("https://example.com/notice", shadowOf(webView).getLastLoadedUrl());

        layout.getChildAt(1).performClick();
        // Runs the work that the click posted to the main thread, such as a dismissal or the
        // callback, before the assertions read its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(0), closeCodes);
    }

    @Test
    public void emptyUrlIsReportedWithoutADialog() {
        PZWebViewHelper.getInstance().showWebView(activity, "", listener);
        assertEquals(List.of(10002), closeCodes);
        // Robolectric resets the latest dialog between tests, so null here means this call opened
        // none.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
