/*
 * Runs tasks in order on one HandlerThread started in the constructor, and can hand tasks on to
 * the main thread.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class HandlerExecutor implements TaskExecutor {
  private Handler backgroundHandler;

  private final Object lock = new Object();

  Handler mainHandler;

  public HandlerExecutor(String name) {
    HandlerThread handlerThread = new HandlerThread(name);
    handlerThread.start();
    backgroundHandler = new Handler(handlerThread.getLooper());
    mainHandler = new Handler(Looper.getMainLooper());
  }

  @Override
  public void execute(Runnable task) {
    backgroundHandler.post(task);
  }

  @Override
  public void executeAndWait(Runnable task) {
    NotifyingRunnable runnable = new NotifyingRunnable(task);
    // The lock lets only one caller wait at a time. Calling this from the background thread itself
    // would block forever, since the task could never run.
    synchronized (lock) {
      backgroundHandler.post(runnable);
      runnable.await();
    }
  }

  @Override
  public void executeOnMainThread(final Runnable task) {
    // Going through the background queue first makes the main-thread post happen after tasks
    // already queued there.
    execute(new Runnable() {
      @Override
      public void run() {
        mainHandler.post(task);
      }
    });
  }
}
