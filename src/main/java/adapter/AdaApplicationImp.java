/*
 * Hosts a game as an Android activity that stacks the game view and three overlays (a text input
 * bar, a web page panel and a video player) in one frame layout. It also runs two busy-loop
 * threads that drive the game view's frame and tick work. A request to show an overlay may come
 * from any thread: it sets callState to 0, posts the view work to the main thread's handler, and
 * that work sets callState to 1 once the overlay is up. The overlay then writes its outcome into
 * pendingResult, which the caller collects through pollResult. activeView names the overlay that
 * receives the Back key, and overlay requests need onCreate to have run, since the overlays attach
 * to rootLayout.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.URLDecoder;

import unnamed.AdpcmPlayer;
import unnamed.FileStore;
import unnamed.PlatformHost;
import unnamed.ProtocolRequest;
import unnamed.ScriptBridge;
import unnamed.TaskRunner;
import unnamed.WindowSetup;

public abstract class AdaApplicationImp extends Activity implements PlatformHost {

  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * Called once from onCreate after FileStore and TaskRunner are initialized and before the game
   * view is built; it is not reached when external storage is unmounted.
   */
  abstract public void setupContent();

  abstract public ScriptBridge createBridge(ProtocolRequest kSCMDData);

  /**
   * Overlay that shows a page with JavaScript enabled inside a scroll view; a page reports back by
   * navigating to a gscallback: URL, whose decoded text becomes the pending result.
   */
  class WebPanel extends LinearLayout {

    private WebView webView;
    private String url;
    private ScrollView scrollView;

    public WebPanel(Context context, String url, String string) {
      super(context);
      setFocusableInTouchMode(true);
      setFocusable(true);
      setBackgroundColor(Color.BLACK);
      this.url = url;
      // size is given as "width,height"
      String[] split = string.split(",");
      // For example "480,320" gives a 480 by 320 pixel panel centred in the root frame; a missing
      // part or a non-number throws from the constructor.
      setLayoutParams(new FrameLayout.LayoutParams(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Gravity.CENTER));
      setOrientation(LinearLayout.VERTICAL);
      LinearLayout webInnerContainer = new LinearLayout(AdaApplicationImp.this);
      webInnerContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      webInnerContainer.setOrientation(LinearLayout.VERTICAL);
      scrollView = new ScrollView(AdaApplicationImp.this);
      scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      scrollView.addView(webInnerContainer);
      addView(scrollView);
      webView = new WebView(AdaApplicationImp.this);
      webView.getSettings().setJavaScriptEnabled(true);
      webInnerContainer.addView(webView);
      webView.setWebViewClient(new WebViewClient() {
        // Each new page starts at the top of the scroll view rather than at the previous page's
        // scroll position.
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          scrollView.scrollTo(0, 0);
        };
        // A gscallback: link is never loaded; the whole decoded URL, prefix included, is stored,
        // e.g. "gscallback:ok%201" becomes "gscallback:ok 1". If decoding fails the old result
        // stays but the link is still swallowed. Other URLs return false so the WebView loads them
        // itself.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          boolean handled = false;
          if (url.startsWith("gscallback:")) {
            try {
              pendingResult = URLDecoder.decode(url, "UTF-8");
            } catch (Exception e) {
            }
            handled = true;
          }
          return handled;
        };
      });
    }

    /**
     * Leaves an empty string rather than null as the result, so a caller polling pollResult sees
     * that the panel was closed; it does not clear the activity's webPanel field, which
     * closeWebPanel does.
     */
    public void destroy() {
      pendingResult = "";
      rootLayout.removeView(this);
      activeView = null;
      webView.destroy();
    }

    /**
     * Marks the panel as the Back key target before loading, so Back works while the first page is
     * still loading.
     */
    public void load() {
      activeView = WebPanel.this;
      webView.loadUrl(url);
    }

    /**
     * Back closes the panel and returns false, which the activity's onKeyDown passes on as its own
     * return value.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        destroy();
        handled = false;
        break;
      default:
        handled = super.onKeyDown(keyCode, event);
        break;
      }
      return handled;
    }

  }

  /**
   * Text entry overlay with an edit field and confirm and cancel buttons; it is built once in
   * onCreate and afterwards shown and hidden by changing its visibility rather than being
   * re-created.
   */
  class InputBar extends LinearLayout implements TextView.OnEditorActionListener {

    private EditText editText;
    private InputMethodManager inputMethodManager;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Limit in weighted units for the input filter; show2 stores Integer.MAX_VALUE here when the
     * caller passes zero or less.
     */
    private int maxLength;

    public InputBar(Context context) {
      super(context);
      inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // Claiming activeView first lets the dismiss(RESULT_NONE) call below pass its ownership
      // check, so the bar starts hidden; RESULT_NONE writes no result and does not read editText,
      // which is still null at that point.
      activeView = InputBar.this;
      setFocusableInTouchMode(true);
      setFocusable(true);
      setBackgroundColor(Color.WHITE);
      LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      linearParams.leftMargin = 0;
      linearParams.topMargin = 0;
      setLayoutParams(linearParams);
      setOrientation(LinearLayout.VERTICAL);
      dismiss(RESULT_NONE);
      LinearLayout editowPadding = new LinearLayout(AdaApplicationImp.this);
      LinearLayout.LayoutParams editowPaddingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      editowPaddingParams.leftMargin = 10;
      editowPaddingParams.topMargin = 10;
      editowPadding.setLayoutParams(editowPaddingParams);
      editowPadding.setOrientation(LinearLayout.HORIZONTAL);
      addView(editowPadding);
      LinearLayout editThird = new LinearLayout(AdaApplicationImp.this);
      LinearLayout.LayoutParams editThirdParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      editThirdParams.weight = 2;
      editThird.setLayoutParams(editThirdParams);
      editowPadding.addView(editThird);
      LinearLayout editButtons = new LinearLayout(AdaApplicationImp.this);
      LinearLayout.LayoutParams editButtonsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
      editButtonsParams.weight = 8;
      editButtons.setLayoutParams(editButtonsParams);
      editButtons.setOrientation(LinearLayout.VERTICAL);
      editowPadding.addView(editButtons);
      editText = new EditText(AdaApplicationImp.this);
      editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
      editThird.addView(editText);
      editText.setOnEditorActionListener(this);
      confirmButton = new Button(AdaApplicationImp.this);
      confirmButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      // Button labels come from string resources looked up by name; getLocalString fails if the
      // name is not defined.
      confirmButton.setText(getLocalString("app_info_y", "string"));
      editButtons.addView(confirmButton);
      cancelButton = new Button(AdaApplicationImp.this);
      cancelButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      cancelButton.setText(getLocalString("app_info_e", "string"));
      editButtons.addView(cancelButton);
      // The filter accepts or rejects an edit as a whole, counting the whole incoming text plus
      // the whole current text rather than only the replaced range. With maxLength 5 and "abc" in
      // the field, typing "d" gives 4 and is kept, while inserting one char above 255 after "abcd"
      // gives 6 and is dropped.
      editText.setFilters(new InputFilter[]{
        new InputFilter() {
          // characters above Latin-1 count as two
          private int countLength(CharSequence charSequence) {
            int length = 0;
            for (int i = 0; i < charSequence.length(); i++) {
              int al = charSequence.charAt(i);
              length += (al > 255) ? 2 : 1;
            }
            return length;
          }

          @Override
          public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning the source unchanged keeps the edit as typed; the empty string drops it
            // entirely rather than truncating it.
            CharSequence result = source;
            if (countLength(source) + countLength(dest) > maxLength) {
              result = "";
            }
            return result;
          }
        }
      });
      confirmButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss(RESULT_OK);
        }
      });
      cancelButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View view) {
          dismiss(RESULT_ESC);
        }
      });
    }

    /**
     * Back is caught before the soft keyboard sees it, so one press both hides the keyboard and
     * cancels the input. Each Back event, down or up, is consumed here, and once the first one
     * clears activeView, dismiss ignores the rest.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
      boolean handled = true;
      switch (event.getKeyCode()) {
      case KeyEvent.KEYCODE_BACK:
        dismiss(RESULT_ESC);
        break;
      default:
        handled = super.dispatchKeyEventPreIme(event);
        break;
      }
      return handled;
    }

    /**
     * Only the Done action confirms; every editor action is reported as handled, so the field's
     * default action never runs.
     */
    @Override
    public boolean onEditorAction(TextView view, int arg1, KeyEvent event) {
      switch (arg1) {
      case EditorInfo.IME_ACTION_DONE:
        dismiss(RESULT_OK);
        break;
      }
      return true;
    }

    /**
     * Acts only while this bar owns activeView, so repeated calls do nothing. OK stores the typed
     * text with LINE_SEPARATOR sequences turned into "\n"; ESC stores savedText; RESULT_NONE hides
     * the bar without writing, leaving pendingResult as it was. System bars are hidden again in
     * every case.
     */
    public void dismiss(int resultCode) {
      hideSystemUi();
      if (activeView == InputBar.this) {
        switch (resultCode) {
        case RESULT_OK:
          String text = editText.getText().toString();
          pendingResult = text == null ? savedText : text.replaceAll(LINE_SEPARATOR, "\n");
          break;
        case RESULT_ESC:
          pendingResult = savedText;
          break;
        }
        activeView = null;
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
        setVisibility(View.GONE);
      }
    }

    /**
     * Ignored while the bar is already showing. savedText keeps a copy of the text with "\n"
     * turned into LINE_SEPARATOR, and that copy is what a cancel returns. Mode 0 gives single-line
     * text, 1 multi-line, 2 a password field; any other mode keeps the input type from the
     * previous show.
     */
    public void show2(String text, String title, int mode, int maxLength) {
      if (activeView != InputBar.this) {
        activeView = InputBar.this;
        setVisibility(View.VISIBLE);
        maxLength = maxLength < 1 ? Integer.MAX_VALUE : maxLength;
        savedText = text.replaceAll("\n", LINE_SEPARATOR);
        this.maxLength = maxLength;
        editText.setText(text);
        editText.setHint(title);
        switch (mode) {
        case INPUT_ALNUM:
          editText.setInputType(InputType.TYPE_CLASS_TEXT);
          editText.setSingleLine(true);
          break;
        case INPUT_MULTI:
          editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
          editText.setSingleLine(false);
          break;
        case INPUT_PASSWORD:
          editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
          editText.setSingleLine(true);
          break;
        }
        editText.requestFocus();
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
      }
    }

  }

  /**
   * Video overlay that hides the game view while playing and restores it on completion, on Back
   * or, when closeOnTouch is set, on a touch.
   */
  class VideoPlayer extends VideoView implements MediaPlayer.OnCompletionListener {

    private boolean closeOnTouch;

    public VideoPlayer(Context context, boolean cancellable) {
      super(context);
      this.closeOnTouch = cancellable;
      setZOrderOnTop(true);
      setBackgroundColor(Color.BLACK);
      setFocusableInTouchMode(true);
      setFocusable(true);
      setVisibility(View.GONE);
      setOnCompletionListener(VideoPlayer.this);
    }

    /**
     * Sets an empty result so a poller learns that playback ended, then shows the game view again
     * and detaches this player from the root layout.
     */
    public void close() {
      pendingResult = "";
      contextView.setVisibility(View.VISIBLE);
      activeView = null;
      rootLayout.removeView(VideoPlayer.this);
    }

    /**
     * VideoView plays by path, so the file must exist under FileStore.getBaseDir(). If copying it
     * there fails, the method returns early: the player stays attached but hidden, activeView is
     * unchanged and no result is set.
     */
    public void play(String filename) {
      // copy the video into storage first if it is not there yet
      if (!FileStore.fileExists(filename)) {
        try {
          DataInputStream dataInputStream = new DataInputStream(FileStore.openStream(filename));
          byte[] bytes = new byte[dataInputStream.available()];
          dataInputStream.readFully(bytes);
          dataInputStream.close();
          FileStore.writeFile(filename, bytes);
        } catch (Exception e) {
          System.err.println("Don't find video " + filename);
          return;
        }
      }
      contextView.setVisibility(View.GONE);
      activeView = VideoPlayer.this;
      setVisibility(View.VISIBLE);
      setVideoPath(FileStore.getBaseDir() + filename);
      start();
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
      close();
    }

    /**
     * Back closes only a cancellable video; otherwise it falls through to VideoView's own key
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled = true;
      switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        if (closeOnTouch) {
          close();
        } else {
          handled = super.onKeyDown(keyCode, event);
        }
        break;
      default:
        handled = super.onKeyDown(keyCode, event);
        break;
      }
      return handled;
    }

    /**
     * A touch down closes a cancellable video and is consumed; other touch actions, and any touch
     * on a non-cancellable video, get VideoView's default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
      boolean handled = true;
      switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        if (closeOnTouch) {
          close();
        } else {
          handled = super.onTouchEvent(event);
        }
        break;
      default:
        handled = super.onTouchEvent(event);
      }
      return handled;
    }
  }

  /**
   * Game update loop on its own maximum-priority thread: each pass calls onFrame and then the game
   * view's runFrame, with no delay of its own between passes.
   */
  class UpdateThread extends Thread {

    private boolean running;

    public UpdateThread() {
      running = true;
    }

    /**
     * Clears the flag, then blocks the caller until the current pass ends and run returns; an
     * interrupt while waiting is swallowed.
     */
    public void stopThread() {
      try {
        running = false;
        join();
      } catch (Exception e) {
      }
    }

    @Override
    public void run() {
      while (running) {
        onFrame();
        contextView.runFrame();
      }
    }

  }

  /**
   * Second loop, also at maximum priority, that calls the game view's tick repeatedly until
   * stopThread clears its flag.
   */
  class RenderThread extends Thread {

    private boolean running;

    public RenderThread() {
      running = true;
    }

    public void stopThread() {
      try {
        running = false;
        join();
      } catch (Exception e) {
      }
    }

    @Override
    public void run() {
      while (running) {
        contextView.tick();
      }
    }

  }

  /**
   * Per-pass hook for subclasses, called on the update thread before each runFrame; it does
   * nothing here.
   */
  public void onFrame() {

  }

  /**
   * Resolves a resource by name at run time; an unknown name gives identifier 0, for which
   * getString throws Resources.NotFoundException.
   */
  protected String getLocalString(String resourceName, String resourceType) {
    Resources resources = getResources();
    int identifier = resources.getIdentifier(resourceName, resourceType, getPackageName());
    return getString(identifier);
  }

  private static final int INPUT_ALNUM = 0;
  private static final int INPUT_MULTI = 1;
  private static final int INPUT_PASSWORD = 2;
  private static final int RESULT_OK = 0;
  private static final int RESULT_ESC = 1;
  // closes the input bar without touching the pending result
  private static final int RESULT_NONE = 2;
  /**
   * Created in the constructor, so it posts to the looper of the thread that builds the activity,
   * the main thread; showWebPage, showInput, playVideo and the hide methods post their view work
   * here.
   */
  protected Handler mainHandler;
  /**
   * Overlay that receives the Back key from onKeyDown; null when the game view itself is in front.
   */
  private View activeView;
  private FrameLayout rootLayout;
  private AdaContextImp contextView;
  private UpdateThread updateThread;
  private RenderThread renderThread;
  private InputBar inputBar;
  private WebPanel webPanel;
  private VideoPlayer videoView;
  /**
   * Outcome of the latest overlay request, written on the main thread and read and cleared by
   * pollResult on whichever thread polls. null means nothing yet; "" means a web panel or video
   * was closed.
   */
  private String pendingResult;
  private String savedText;
  private int originalOrientation;
  /**
   * Side seen by the sensor but not yet applied, or -1 when none is waiting.
   */
  private int pendingOrientation;
  private int lastOrientation;
  /**
   * When pendingOrientation was last set; the 500 ms hold is measured from this time.
   */
  private long lastOrientationChangeTime;
  /**
   * 0 from the start of an overlay request until its main-thread work has run, then 1; while it is
   * 0, pollResult returns null, so a result left over from an earlier overlay is not handed out.
   */
  private int callState;

  public AdaApplicationImp() {
    callState = 0;
    mainHandler = new Handler();
  }

  /**
   * Returns each result once: after showInput and a confirm of "hi", the first poll returns "hi"
   * and clears it, and later polls return null until a new result is written.
   */
  @Override
  public String pollResult() {
    String result = callState > 0 ? pendingResult : null;
    if (result != null) {
      pendingResult = null;
    }
    return result;
  }

  /**
   * The dialog cannot be cancelled, so its single button, which finishes the activity, is the only
   * way out. onPause is called directly first; when called from onCreate the game view does not
   * exist yet, so only the base pause runs.
   */
  protected void showErrorAndExit() {
    DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface did, int dialogButton) {
        finish();
      }
    };
    AlertDialog.Builder alert = new AlertDialog.Builder(AdaApplicationImp.this);
    alert.setCancelable(false);
    alert.setTitle(getLocalString("app_info_card", "string"));    
    alert.setPositiveButton(getLocalString("app_info_y", "string"), finishOnClickListener);
    onPause();
    alert.create().show();
  }

  /**
   * Pauses the game while asking; Yes finishes the activity, and No calls onResume directly, which
   * hides the system bars and resumes the game.
   */
  public void showExitConfirm() {
    DialogInterface.OnClickListener finishOnClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface did, int dialogButton) {
        finish();
      }
    };
    DialogInterface.OnClickListener continueOnClickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface did, int dialogButton) {
        onResume();
      }

    };
    AlertDialog.Builder alert = new AlertDialog.Builder(AdaApplicationImp.this);
    alert.setCancelable(false);
    alert.setTitle(getLocalString("app_info_exit", "string"));
    alert.setPositiveButton(getLocalString("app_info_y", "string"), finishOnClickListener);
    alert.setNegativeButton(getLocalString("app_info_n", "string"), continueOnClickListener);
    onPause();
    alert.create().show();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  /**
   * Without mounted external storage, the error dialog is shown and setup stops, leaving
   * contextView and both threads null; onPause, onResume and onDestroy check contextView and skip
   * the game calls in that case.
   */
  @Override
  protected void onCreate(Bundle icicle) {
    super.onCreate(icicle);

    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      showErrorAndExit();
      return;
    }

    rootLayout = new FrameLayout(AdaApplicationImp.this);
    WindowSetup.init(this);
    hideSystemUi();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Only a landscape request at start enables the flipping below; the requested orientation is
    // read before any sensor reading can change it.
    originalOrientation = getRequestedOrientation();
    lastOrientation = originalOrientation;
    pendingOrientation = -1;
    // flips between landscape and reverse landscape once the sensor has held a new side for 500 ms
    new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

      @Override
      public void onOrientationChanged(int orientation) {
        // Readings of 46 to 135 degrees select reverse landscape and 226 to 315 landscape; other
        // readings keep the current side. Readings of 90 at 0 ms and 100 at 600 ms flip to reverse
        // landscape, while a reading back on the current side in between resets pendingOrientation
        // to -1 and cancels the flip.
        if (originalOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
          int newOrientation = lastOrientation;
          if (orientation > 45 && orientation <= 135) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
          } else if (orientation > 225 && orientation <= 315) {
            newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
          }
          if (newOrientation != lastOrientation) {
            if (pendingOrientation != newOrientation) {
              pendingOrientation = newOrientation;
              lastOrientationChangeTime = System.currentTimeMillis();
            }
            if (System.currentTimeMillis() - lastOrientationChangeTime > 500) {
              setRequestedOrientation(pendingOrientation);
              lastOrientation = pendingOrientation;
            }
          } else {
            pendingOrientation = -1;
          }              
        }
      }
    }.enable();
    // Both loop threads start before inputBar is created, yet a showInput from either loop during
    // onCreate still finds inputBar set, because its runnable runs on the main thread only after
    // onCreate returns.
    FileStore.initialize(this);
    TaskRunner.startWorkers();
    setupContent();
    contextView = new AdaContextImp(this);
    rootLayout.addView(contextView);
    updateThread = new UpdateThread();
    updateThread.setPriority(Thread.MAX_PRIORITY);
    updateThread.start();
    renderThread = new RenderThread();
    renderThread.setPriority(Thread.MAX_PRIORITY);
    renderThread.start();
    inputBar = new InputBar(AdaApplicationImp.this);
    rootLayout.addView(inputBar);
    setContentView(rootLayout);
  }

  /**
   * Stops and joins both loops before audio is stopped and the game view's startGame and
   * TaskRunner.shutdown run; the process then exits even when setup never completed.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    if (contextView != null) {
      updateThread.stopThread();
      renderThread.stopThread();
      AdpcmPlayer.stopAll();
      contextView.startGame();
      TaskRunner.shutdown();
    }
    System.exit(0);
  }

  /**
   * Back goes to the active overlay and its return value is passed on; with no overlay, Back opens
   * the exit confirmation and is consumed. Other keys get the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = true;
    switch (keyCode) {
    case KeyEvent.KEYCODE_BACK:
      if (activeView != null) {
        handled = activeView.onKeyDown(keyCode, event);
      } else {
        handled = true;
        showExitConfirm();
      }
      break;
    default:
      handled = super.onKeyDown(keyCode, event);
    }
    return handled;
  }

  @Override
  public void onPause() {
    super.onPause();
    // The game view is missing when storage was not mounted.
    if (contextView != null)
      contextView.pauseGame();
  }

  @Override
  public void onResume() {
    super.onResume();
    hideSystemUi();
    if (contextView != null)
      contextView.resumeGame();
  }

  /**
   * Immersive sticky mode hides the status and navigation bars, which reappear only briefly after
   * a swipe; below API 19 nothing changes.
   */
  public void hideSystemUi() {
    if (android.os.Build.VERSION.SDK_INT >= 19) {
      getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
  }

  /**
   * Each hide posts its own runnable, so the three overlays close in this order on the main
   * thread, after any show request posted earlier.
   */
  @Override
  public void closeOverlays() {
    hideInputBar();
    closeWebPanel();
    hideVideoPlayer();
  }

  // stores RGBA pixel data as an opaque PNG
  @Override
  public void saveBitmap(String filename, int w, int h, byte[] abytedata) {
    // The data must hold w*h*4 bytes in rows of w pixels; the fourth byte of each pixel is skipped
    // and alpha forced to 0xff, so bytes 10 20 30 80 (hex) become 0xFF102030. Rows go into the
    // bitmap one at a time through a single buffer of w ints.
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    int[] argb = new int[w];
    int offset = 0;
    for (int y = 0; y < h; y++) {
      int offset2 = offset;
      for (int x = 0; x < w; x++) {
        int r = abytedata[offset2] & 0xff;
        int g = abytedata[offset2 + 1] & 0xff;
        int b = abytedata[offset2 + 2] & 0xff;
        argb[x] = 0xff000000 | (r << 16) | (g << 8) | b;
        offset2 += 4;
      }
      offset += w * 4;
      bitmap.setPixels(argb, 0, w, 0, y, w, 1);
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream(w * h * 4);
    // PNG is lossless, so the quality value has no effect; w*h*4 only sets the output stream's
    // initial capacity.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
    bitmap.recycle();
    FileStore.writeFile(filename, baos.toByteArray());
  }

  /**
   * Any previous panel is destroyed first, which writes "" to pendingResult; the later reset to
   * null keeps that "" from being reported as this page's result.
   */
  @Override
  public void showWebPage(final String url, final String string) {
    callState = 0;
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (webPanel != null) {
          webPanel.destroy();
        }
        webPanel = new WebPanel(AdaApplicationImp.this, url, string);
        rootLayout.addView(webPanel);
        pendingResult = null;
        webPanel.load();
        callState = 1;
      }
    });
  }

  /**
   * pendingResult is reset before show2; if the bar is already showing, show2 does nothing and the
   * existing bar's dismissal supplies the result.
   */
  @Override
  public void showInput(final String msg, final String title, final int mode, final int maxLength) {
    callState = 0;
    mainHandler.post(new Runnable() {
      public void run() {
        pendingResult = null;
        inputBar.show2(msg, title, mode, maxLength);
        callState = 1;
      }
    });
  }

  /**
   * An old player is closed before the new one is added, and the "" its close writes is cleared.
   * If the file cannot be prepared, callState still becomes 1 but no result appears until the
   * player is closed through hideVideoPlayer or a later playVideo.
   */
  @Override
  public void playVideo(final String filename, final boolean closeOnTouch) {
    callState = 0;
    mainHandler.post(new Runnable() {
      public void run() {
        if (videoView != null) {
          videoView.close();
        }
        videoView = new VideoPlayer(AdaApplicationImp.this, closeOnTouch);
        videoView.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, Gravity.CENTER));
        rootLayout.addView(videoView);
        pendingResult = null;
        videoView.play(filename);
        callState = 1;
      }
    });
  }

  /**
   * Drops the reference after closing, so a second call does nothing; the close itself writes ""
   * to pendingResult.
   */
  public void hideVideoPlayer() {
    mainHandler.post(new Runnable() {
      public void run() {
        if (videoView != null) {
          videoView.close();
          videoView = null;
          hideSystemUi();
        }
      }
    });
  }

  /**
   * RESULT_NONE hides the bar without writing a result, so a caller still polling for input keeps
   * getting null.
   */
  public void hideInputBar() {
    mainHandler.post(new Runnable() {
      public void run() {
        inputBar.dismiss(RESULT_NONE);
      }
    });
  }

  public void closeWebPanel() {
    mainHandler.post(new Runnable() {
      public void run() {
        if (webPanel != null) {
          webPanel.destroy();
          webPanel = null;
          hideSystemUi();
        }
      }
    });
  }

  /**
   * Every call is reported as unhandled; no method name is recognized here.
   */
  @Override
  public boolean invokeMethod(String str, Object arg0, Object arg1) {
    return false;
  }

}
