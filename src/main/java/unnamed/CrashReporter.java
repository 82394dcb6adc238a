/*
 * Starts crash reporting: init records the context and does the setup on a new background thread,
 * so it returns before anything is installed. That thread checks that every permission in
 * requiredPermissions is granted, and if any is missing it logs a failure and stops. Otherwise it
 * installs CrashHandler as the default uncaught-exception handler, fills the GlobalValue reporter
 * and session data, and starts CrashMonitor.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import npc.sdk.crasher.GlobalValue;

public class CrashReporter {
	
	private Context context;

	public void init(Context context){
		this.context = context;
		new Thread()
		{
			@Override
			public void run()
			{
				// This is set before the permission check, so GlobalValue has the context even
				// when setup stops.
				GlobalValue.getInstance().context = CrashReporter.this.context;
				if (!checkPermissions())
				{
					CrashLogger.logMessage("CrashReporter init failed!");
				}else
				{
					Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(CrashReporter.this.context));
					initGlobalValue(CrashReporter.this.context);
					startCrashHandler(CrashReporter.this.context);
					CrashLogger.logMessage("CrashReporter init Succeed!");
					super.run();
				}
			}
		}.start();
	}

	public void startCrashHandler(Context context)
	{
		CrashMonitor.getInstance(context).start();
	}

	private static final String[] requiredPermissions = new String[] {
			"android.permission.INTERNET",
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.GET_TASKS" };

	public boolean checkPermissions()
	{
		for (String permission : requiredPermissions)
		{
			if (!DeviceInfo2.hasPermission(context, permission))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * 应用启动时初始化崩溃，应用，和服务器相关的全局数据
	 */
	public static void initGlobalValue(Context context)
	{
		DeviceInfo2.setStartTime(null);

		// Each object is built only when GlobalValue lacks it, so later calls keep the first
		// values, while the start time is reset on every call.
		if (GlobalValue.getInstance().getReporter() == null)
		{
			initCrashInfo(context);
		}
			
		if (GlobalValue.getInstance().getSession() == null)
		{
			initAppInfo(context);
		}
	}

	/**
	 * 初始化崩溃相关的信息
	 */
	public static void initCrashInfo(Context context) {
		NetworkInfo2 networkInfo = new NetworkInfo2();

		networkInfo.setIsp(NetworkUtils2.getNetworkOperator2(context));
		// Stored as the string "true" or "false".
		networkInfo.setNetworkType(""+NetworkUtils2.isNetworkConnected(context));

		GlobalValue.getInstance().setReporter(networkInfo);

		return;
	}

	/**
	 * 初始化应用相关的信息
	 */
	public static void initAppInfo(Context context) {
		ReportPayload info = new ReportPayload();

		info.setUuid("");
		info.setAppVersion(DeviceInfo2.getAppVersion(context));
		info.setVersionCode(DeviceInfo2.getVersionCode(context));
		info.setOsName("1");
		info.setPackageName(context.getPackageName());
		info.setOsVersion(android.os.Build.VERSION.RELEASE);
		info.setModel(Build.BRAND + "/" + Build.MODEL);
		// OS name, product and SDK version are fixed literals, not read from the device.
		info.setProduct("5.1");
		info.setSdkVersion("1.7.4");
		info.setChannelId(GlobalValue.getInstance().deviceId);
		info.setExtraArgs(GlobalValue.getInstance().launchArgs);

		GlobalValue.getInstance().setSession(info);
		return ;
	}
	
	
}
