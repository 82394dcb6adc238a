/*
 * Shows a page in a plain activity built in code. launch packs the title and URL into the intent,
 * and onCreate reads them back into a title bar and a web view. Destruction, whether by the close
 * button or otherwise, reports the exit to SdkManager.
 */
package com.zenravio.sdk.floatset.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.SdkManager;

/**
 * The user center web page: a title bar with a close button over a web view. Closing it tells
 * SdkManager, which ends the game's UserCenter action.
 */
public class FloatWebActivity extends Activity {

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, FloatWebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a non-activity context, such as an application context,
        // requires a new task, or the platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        // Zero width with weight 1 lets the title take all the space the close button leaves.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(this);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(close);
        root.addView(bar);
        WebView web = new WebView(this);
        // A default client keeps link navigation inside this web view instead of handing it to a
        // browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("url"));
        // Zero height with weight 1 makes the web view fill everything below the bar.
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkManager.getInstance().exitUserCenter();
    }
}
