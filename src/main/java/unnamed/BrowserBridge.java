/*
 * Opens an SWT window with an embedded browser on a new thread, loads the given URL and exposes a
 * JavaScript function named GsJavaAPI to the page. When the page calls that function, its first
 * argument is stored and the message loop stops, after which the worker thread publishes the value
 * through getResults. Callers call launch and then poll getStatus and getResults. The status,
 * results and running flag are static, so they are shared by the caller and the single worker
 * thread.
 */
package unnamed;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * 基于swt的纯js脚本桥桥接模块
 */
public class BrowserBridge {
	private static int status = ActionDispatcher.STATE_NONE;
	private static Object results[] = null;
	public static boolean running = true;

	public static synchronized int getStatus() {
		return status;
	}

	public static synchronized Object[] getResults() {
		return results;
	}

	/**
	 * 启动桥接
	 * 
	 * @param url
	 */
	public static synchronized void launch(final String url) {
		// Reset before the thread starts, so a poll right after launch never sees the previous
		// run's status or result.
		status = ActionDispatcher.STATE_NONE;
		results = null;
		running = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				status = ActionDispatcher.STATE_INIT;
				final Display display = new Display(); // 该构造函数检测默认的容器环境（Windows GTK）
				final Shell shell = new Shell(display); // 设置默认的shell
				shell.setLayout(new FillLayout()); // 设置布局器，填充布局
				try {
					final Browser browser = new Browser(shell, SWT.NONE);
					final BrowserApi api = new BrowserApi(browser, "GsJavaAPI");
					if (api != null) {
						System.out.println("setting api:" + browser.getJavascriptEnabled());
					}
					browser.setUrl(url);
					shell.setSize(1024, 768);
					// Centres the 1024x768 window on the display's client area; on a 1920x1080
					// area this gives x = 960 - 512 = 448 and y = 540 - 384 = 156.
					shell.setLocation(
							Display.getCurrent().getClientArea().width / 2 - shell.getShell().getSize().x / 2,
							Display.getCurrent().getClientArea().height / 2 - shell.getSize().y / 2);
					shell.open();

					// The loop ends either when BrowserApi.function clears running or when the
					// user closes the shell.
					while (running && !shell.isDisposed())
						if (!display.readAndDispatch())
							display.sleep(); // 开始消息循环

					status = ActionDispatcher.STATE_PENDING;
					// Holds null when the window was closed without the page calling GsJavaAPI.
					results = new Object[] { api.getResult() };
					System.out.println("ret:" + results[0]);
				} catch (SWTException ex) {
					status = ActionDispatcher.STATE_ACTIVE;
					System.out.println("cann't create Browser: " + ex.getMessage());
				} catch (Exception e) {
					status = ActionDispatcher.STATE_ACTIVE;
					System.out.println("occurs exception: " + e.getMessage());

				}
				// Reached after both the normal and the exception path, so the Display is released
				// in either case.
				if (display != null) {
					try {
						display.dispose();// 关闭并释放所有资源
					} catch (Exception e) {
						System.out.println("dispose occurs an exception: " + e.getMessage());
					}
				}
			}
		}).start();
	}

	/**
	 * Registers itself under the given name in the browser's JavaScript context; each launch
	 * creates a new instance.
	 */
	static class BrowserApi extends BrowserFunction {
		private Object result = null;

		public BrowserApi(Browser browser, String name) {
			super(browser, name);
		}

		public Object getResult() {
			return result;
		}

		/** Called by the page as GsJavaAPI(value): keeps the value for getResults and ends the window. */
		@Override
		public Object function(Object[] arguments) {
			result = arguments.length > 0 ? arguments[0] : null;
			running = false;
			return null;
		}
	}
}
