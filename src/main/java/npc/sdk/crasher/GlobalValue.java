package npc.sdk.crasher;

import android.content.Context;

import unnamed.Breadcrumbs;
import unnamed.NetworkInfo2;
import unnamed.ReportPayload;

/**
 * State of the crash SDK (CrashSdk, CrashReporter, DataCollector): ids, context, launch
 * arguments, the network and app info of the current run, and the breadcrumbs.
 */
public class GlobalValue {
	/**
	 * Created when the class loads; getInstance always returns this one object.
	 */
	private static final GlobalValue instance = new GlobalValue();

	/**
	 * Static, and zero until something sets it.
	 */
	public static long startTime;
	public static final Breadcrumbs manager = new Breadcrumbs();

	public String userId;
	public String deviceId;
	public String appKey;
	public Context context;
	public boolean debugMode;
	public String[] launchArgs;

	private NetworkInfo2 reporter;
	private ReportPayload session;

	public static GlobalValue getInstance() {
		return instance;
	}

	public void setLaunchArgs(String[] args) {
		// Keeps the caller's array itself, so later changes to it show here.
		this.launchArgs = args;
	}

	public NetworkInfo2 getReporter() {
		return reporter;
	}

	public void setReporter(NetworkInfo2 reporter) {
		this.reporter = reporter;
	}

	public ReportPayload getSession() {
		return session;
	}

	public void setSession(ReportPayload session) {
		this.session = session;
	}
}
