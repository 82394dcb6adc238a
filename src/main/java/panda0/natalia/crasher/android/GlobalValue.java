package panda0.natalia.crasher.android;

import android.content.Context;

import unnamed.AppInfoPayload;
import unnamed.Breadcrumbs;
import unnamed.CarrierInfo;

/**
 * State of the second crash-report library (AgentInitializer, ReportUtil, SdkLog): ids, context,
 * the carrier and app info of the current run, and the breadcrumbs.
 */
public class GlobalValue {
	/**
	 * Separate from npc.sdk.crasher.GlobalValue: each class has its own instance and its own
	 * Breadcrumbs.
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

	private CarrierInfo session;
	private AppInfoPayload reporter;

	public static GlobalValue getInstance() {
		return instance;
	}

	public CarrierInfo getSession() {
		return session;
	}

	public void setSession(CarrierInfo session) {
		this.session = session;
	}

	public AppInfoPayload getReporter() {
		return reporter;
	}

	public void setReporter(AppInfoPayload reporter) {
		this.reporter = reporter;
	}
}
