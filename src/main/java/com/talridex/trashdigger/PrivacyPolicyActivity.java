/*
 * Shows a bundled HTML privacy policy in a full-screen WebView created in code instead of from a
 * layout. JavaScript is enabled for the page, and page-load errors are reported to the user as a
 * short toast.
 */
package com.talridex.trashdigger;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        // The client keeps navigation inside this WebView, and its error callback toasts the error
        // description using the activity as context.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode,
                                        String description, String failingUrl) {
                // Handle error
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });
        webView.loadUrl("file:///android_asset/Privacy_Policy_TrashDigger.html");
        setContentView(webView);
    }
}
