/*
 * Displays a URL in a WebView inside a dialog sized as the screen minus configurable margins, with
 * an optional title bar whose icon closes the dialog. The static sizes and the title-bar switch
 * are shared by all instances; applyConfig can replace them before a dialog is created. The inner
 * WebViewClient closes the dialog on two result pages or on load errors, and hands weixin,
 * alipays, mailto and tel links to external apps. It reloads every other link itself with a
 * Referer header taken from UrlConfig.payReferer.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebDialog extends Dialog {

    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    static String logTag = "SdkInvoker";
    /**
     * Margins in dp, as {width, height}, subtracted from the screen size in landscape and
     * portrait; both default to 80.
     */
    static float[] landscapeSize = new float[]{80, 80};
    static float[] portraitSize = new float[]{80, 80};
    /**
     * Read in onCreate, so a change affects only dialogs created afterwards.
     */
    public static boolean showTitleBar = true;

    private WebView webView;
    private LinearLayout rootLayout;
    /**
     * Raw Map of headers sent with links loaded in shouldOverrideUrlLoading; the first URL in
     * setupWebView is loaded without them.
     */
    final Map extraHeaders = new HashMap();
    public Context context;
    private String url;
    private ProgressDialog loadingDialog;

    public WebDialog(Context context, String url) {
        // The dialog theme is looked up by name; if the style is missing, the ID is 0 and Dialog
        // uses its default theme.
        super(context, ResourceUtils.getResourceId(context, "panda0_web_dialog", "style"));
        Logger2.debug("SdkInvoker", ResourceUtils.getResourceId(context, "panda0_web_dialog", "style")+"");
        this.context = context;
        this.url = url;
        this.extraHeaders.put("Referer", UrlConfig.payReferer);
    }

    public static void applyConfig(Object[] config) {
        // Needs at least four entries. Index 0 is ignored, indexes 1 and 2 are numeric strings and
        // index 3 is a boolean string, e.g. {x,"40","60","false"} sets 40 x 60 dp margins and
        // hides the title bar. A non-numeric entry throws NumberFormatException, and shorter
        // arrays change nothing.
        if (config.length >= 4) {
            Logger2.debug(logTag, Arrays.toString(config));
            int width = Integer.parseInt((String) config[1]);
            int height = Integer.parseInt((String) config[2]);
            landscapeSize = new float[]{width, height};
            portraitSize = new float[]{width, height};
            showTitleBar = Boolean.parseBoolean((String) config[3]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = new ProgressDialog(this.getContext());
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setMessage(ResourceUtils.getString(getContext(), "panda0_web_loading"));
        // rootLayout must exist before addTitleBar and setupWebView add their views to it; the
        // title bar goes in first, so it sits above the web content.
        rootLayout = new LinearLayout(getContext());

        Configuration config = getContext().getResources().getConfiguration();
        int orientation = config.orientation;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        if (WebDialog.showTitleBar) {
            this.addTitleBar();
        }
        this.setupWebView();

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        float density = getContext().getResources().getDisplayMetrics().density;
        float[] targetSize = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? landscapeSize : portraitSize;
        // Size is the screen minus the margin in pixels, e.g. 1920 px wide at density 2 with an 80
        // dp margin gives 1920 - 160 = 1760 px.
        addContentView(
                rootLayout,
                new LinearLayout.LayoutParams((display.getWidth() - (int) (targetSize[0] * density + 0.5f)), display.getHeight() - (int)
                        (targetSize[1] * density + 0.5f)));
    }

    private void addTitleBar() {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        View titleBar = LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_webdialog_title, null);
        ImageView exitIcon = (ImageView) titleBar.findViewById(R.id.iamge_webdialog_exit);
        exitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootLayout.addView(titleBar);
    }


    private void setupWebView() {
        webView = new WebView(this.getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new DialogWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        System.out.println(" mURL = " + url);
        webView.loadUrl(url);
        webView.setLayoutParams(fullScreenParams);
        rootLayout.addView(webView);
        webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            public void onViewAttachedToWindow(View view) {
            }

            public void onViewDetachedFromWindow(View view) {
            }
        });
    }

    class DialogWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override = false;
            Logger2.info(logTag, url);
            if (url != null) {
                // The first result page must end the URL, while the second may appear anywhere in
                // it; either one closes the dialog without loading.
                if (url.endsWith("Static/Platform/V1/AliPay/RM.php")) {
                    override = true;
                    WebDialog.this.dismiss();
                } else if (url.contains("Static/Platform/V1/AliPay/RW.php")) {
                    override = true;
                    WebDialog.this.dismiss();
                } else {
                    Logger2.info(logTag, "web view url:" + url);
                    try {
                        // Only these four schemes go to an external app; if no app can handle one,
                        // the caught exception returns false and the WebView tries the URL itself.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://")
                                || url.startsWith("mailto://") || url.startsWith("tel://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            WebDialog.this.context.startActivity(intent);
                            WebDialog.this.dismiss();
                            return true;
                        }
                    } catch (Exception e) {
                        return override;
                    }
                    view.loadUrl(url, WebDialog.this.extraHeaders);
                    override = true;
                }
            }
            return override;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger2.info(logTag, "onReceivedError:" + errorCode + " " + description + " "
                    + failingUrl);
            // This callback reports errors for the main resource, and any such error closes the
            // whole dialog.
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger2.info(logTag, "webview onPageStarted");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each page finishes; dismissing a dialog that is not showing has no
            // effect.
            loadingDialog.dismiss();
        }
    }
}
