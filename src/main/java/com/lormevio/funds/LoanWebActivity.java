/*
 * Shows a page in a WebView that fills the screen, under a given title. start packs the title and
 * address into the intent, and onCreate reads both back.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

public class LoanWebActivity extends BaseActivity {
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanWebActivity.class);
        intent.putExtra("PARAM_TITLE", title);
        intent.putExtra("PARAM_URL", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra names must match the ones written in start.
        setTitle(getIntent().getStringExtra("PARAM_TITLE"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("PARAM_URL"));
    }
}
