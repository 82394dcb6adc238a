/*
 * Shows a URL in a WebView inside a dialog that fills the screen minus configurable margins, with
 * an optional title bar. The static settings written by applyConfig apply to every dialog created
 * afterwards. onCreate builds the layout. The inner WebClient keeps navigation inside the WebView,
 * shows a progress dialog while pages load, copies the page title into the bar, and closes the
 * dialog with a toast on a load error.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

public class WebDialog2 extends Dialog {
    /**
     * Margins in dp subtracted from the display width and height, chosen by orientation; both
     * arrays default to 80 by 80.
     */
    static float[] landscapeSize = new float[]{80.0F, 80.0F};
    static float[] portraitSize = new float[]{80.0F, 80.0F};
    static final FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    static String TAG = "SdkInvoker";
    public static boolean showTitle = false;
    private LinearLayout container;
    private ProgressDialog progressDialog;
    private TextView titleView;
    private WebView webView;
    private String url;

    public WebDialog2(Context context, String url) {
        super(context, ResourceUtil.getResourceId(context, "panda0_web_dialog", "style"));
        Log.i("SdkInvoker", "" + ResourceUtil.getResourceId(context, "panda0_web_dialog", "style"));
        this.url = url;
    }

    public static void applyConfig(Object[] configArray) {
        // Needs at least four elements, and element 0 is not read. Elements 1 and 2 are decimal
        // strings, and both arrays receive the same pair. For ["", "40", "60", "true"], both
        // become {40, 60} and the title is shown. A non-numeric margin throws
        // NumberFormatException.
        if (configArray.length >= 4) {
            Log.i(TAG, Arrays.toString(configArray));
            int landscapeMargin = Integer.parseInt((String) configArray[1]);
            int portraitMargin = Integer.parseInt((String) configArray[2]);
            landscapeSize = new float[]{landscapeMargin, portraitMargin};
            portraitSize = new float[]{landscapeMargin, portraitMargin};
            showTitle = Boolean.parseBoolean((String) configArray[3]);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(1);

        progressDialog.setMessage(ResourceUtil.getStringResource(getContext(), "panda0_web_loading"));
        container = new LinearLayout(getContext());
        // Orientation 1 is vertical, so the title bar, which is added first, sits above the
        // WebView.
        container.setOrientation(1);

        if (showTitle) {
            addTitleBar();
        }

        addWebView();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
        float[] targetSize = (getContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) ? landscapeSize : portraitSize;
        // Converts dp to pixels with rounding: at density 2.0, 80 dp gives (int)160.5 = 160 px, so
        // a 1080-pixel-wide display yields a 920-pixel-wide container.
        int xMargin = (int) (targetSize[0] * scale + 0.5F);
        int yMargin = (int) (targetSize[1] * scale + 0.5F);
        addContentView(container, new LinearLayout.LayoutParams(display.getWidth() - xMargin,
                display.getHeight() - yMargin));
    }

    private void addTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleView = new TextView(getContext());
        titleView.setText("Website");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(0xff6d84b4);
        titleView.setPadding(2, 1, 1, 1);
        container.addView(titleView);
    }

    private void addWebView() {
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new WebClient());
        // JavaScript is enabled, and the URL passed to the constructor starts loading as soon as
        // the view is built, before it is added to the layout.
        webView.getSettings().setJavaScriptEnabled(true);
        System.out.println(" mURL = " + url);
        webView.loadUrl(this.url);
        webView.setLayoutParams(fullLayoutParams);
        container.addView(webView);
    }

    class WebClient extends WebViewClient {
        private WebClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView and returns true so the system does
            // not hand the URL to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error shows the named string resource as a short toast and closes the whole
            // dialog.
            Toast.makeText(getContext(), ResourceUtil.getStringResource(getContext(), "panda0_net_errorX"), Toast.LENGTH_SHORT).show();
            WebDialog2.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (WebDialog2.showTitle) {
                String title = webView.getTitle();
                if (title != null && title.length() > 0) {
                    titleView.setText(title);
                }
            }

            // Pairs with the show in onPageStarted, so each page load opens and closes the same
            // progress dialog.
            progressDialog.dismiss();
        }
    }
}
