/*
 * Bridges the BaseSdk action interface to SdkManager. doAction_cover routes action names to
 * methods, which mostly mark the platform busy and start an SDK call. Results then come back
 * through the login, logout and pay listeners that Initialize registers, and these set the
 * platform status to done or failed or restart the game. Initialize must therefore run before
 * login or pay results can be reported.
 */
package unnamed;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.util.Arrays;

public class SdkInvoker2 extends BaseSdk {
	public static String appId = "YOUR_APP_ID";
	public int[] supportedPlatforms = {1, 2, 3, 4, 6};
	
	public String title = null;
	
	boolean initialized = false;
	/**
	 * Hold the channel and game numbers from the last getGlobalVarStr call.
	 */
	String globalKey = "";
	String globalValue = "";

	/**
	 * Any logout error from the SDK restarts the game through the platform.
	 */
	ErrorListener logoutListener = new ErrorListener() {
		@Override
		public void onError(int code, String msg, String msg2) {
			Logger2.info("SdkInvoker", "游戏登出");
			SdkInvoker2.this.platform.restartGame();
		}
	};

	/**
	 * Completes the busy state set by startLogin: onResult marks failure, while onComplete stores
	 * the pair's data as the platform result and marks done.
	 */
	ResultListener loginListener = new ResultListener() {
		@Override
		public void onResult(KeyValue data) {
			SdkInvoker2.this.platform.setStatusFailed();
		}

		@Override
		public void onComplete(ParamPair pair, Object msg2) {
			platform.result = pair.getData();
			platform.setStatusDone();
		}
	};

	/**
	 * Marks the platform done for every pay response, whatever the result code.
	 */
	ResponseListener payListener = new ResponseListener() {

		@Override
		public void onResponse(ResultCode serverCode) {
			platform.setStatusDone();
		}
	};
	
	String pendingData = null;

	/**
	 * Does nothing; actions are routed through doAction_cover.
	 */
	@Override
	public void doAction(String action, Object[] args){
	}
	
	/**
	 * Returns true when an action matched. "GetUpdateDir" and "NPCLogin" must match case exactly,
	 * while the others ignore case, so "npclogin" returns false. A null action throws.
	 */
	@Override
	public boolean doAction_cover(String action, Object[] args) {
		Log.i("SdkInvoker", "agent impl doAction:" + action);
		boolean ret = true;
		if(action.equals("GetUpdateDir")) {
			getUpdateDir(action, args);
		}else if(action.equals("NPCLogin")) {
			startLogin(action, args);
		}else if(action.equalsIgnoreCase("Login")) {
			startLogin(action, args);
		}else if(action.equalsIgnoreCase("ShowUrlView")) {
			showUrlView(action, args);
		}else if(action.equalsIgnoreCase("UserCenter")) {
			openUserCenter(action, args);
		}else if(action.equalsIgnoreCase("CreateRole")) {
			setCreateRoleArgs(action, args);
		}else if(action.equalsIgnoreCase("PaySuccess")) {
			onPaySuccess(action, args);
		}else{
			ret = false;
		}
		return ret;
	}
	
	/**
	 * channelNum is stored as the Agent number and gameNum as the Channel number. Custom UI is
	 * requested, app-side exit checking is enabled, and pay-order and verify are disabled.
	 */
	@Override
	public String[] getGlobalVarStr(InitConfigBuilder b, String channelNum, String gameNum){
		this.globalKey = channelNum;
		this.globalValue = gameNum;
		b.setAgentNumber(channelNum);
		b.setChannelNumber(gameNum);
		b.setCustomUi(true);
		b.setAppWillCheckExit(true);
		b.setAppNeedPayOrder(false);
		b.setAppNeedVerify(false);
		return b.toArgArray();
	}
	
	/**
	 * singleMode and forceUpdate are ignored. The listeners are registered before initSdk, and
	 * callback gets code 0 with a null message each time the SDK fires its command listener.
	 */
	@Override
	public void Initialize(boolean singleMode, boolean forceUpdate, InitCallback callback){
		SdkManager.getInstance().addLoginListener(loginListener);
		SdkManager.getInstance().addLogoutListener(logoutListener);
		SdkManager.getInstance().addPayListener(payListener);
		SdkManager.getInstance().initSdk(activity, new CommandListener() {
			@Override
			public void onCommand(String name, Object[] args) {
				if (callback != null)
					callback.onResult(0, null);
			}
		});
	}

	@Override
	public void login() {
	}
	
	/**
	 * Clears role arguments saved by CreateRole and sets the busy status, which loginListener
	 * later resolves.
	 */
	public void startLogin(String action, Object[] args) {
		lastArgs = null;
		platform.setStatusBusy();
		SdkParams params = new SdkParams();
		params.initParams(args);
		SdkManager.getInstance().startLogin(activity, params);
	}
 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("SdkInvoker", "requestCode:" + requestCode + " resultCode:" + resultCode);
		SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The callback is ignored; exit is left to the SDK's own dialog.
	 */
	@Override
	public void exit(ExitCallback callback){
		SdkManager.getInstance().showExitDialog(activity);
	}
	
	/**
	 * Accepted as an action, so doAction_cover returns true, but nothing is done.
	 */
	public void onPaySuccess(String action, Object[] args){
	}
	
	@Override
	public void pay(OrderInfo orderInfo, PayCallback callback) {
		SdkManager.getInstance().startPay(activity, orderInfo);
	}

	/**
	 * Set by the CreateRole action and cleared when a login starts.
	 */
	public Object[] lastArgs = null;

	/**
	 * args must hold a String URL at index 0; null or empty args throw here.
	 */
	private void showUrlView(String action, Object[] args) {
		final String url = (String) args[0];
		WebDialog.applyConfig(args);
		// The dialog is built on the main looper, since Android views must be created on the UI
		// thread.
		Handler handler = new Handler(activity.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				Log.i("SdkInvoker", url);
				new WebDialog(activity, url).show();
			}
		});
	}

	/**
	 * Sets busy and then done within the same call, with the directory as the single result.
	 */
	public void getUpdateDir(String action, Object[] args) {
		platform.setStatusBusy();
		// Looks up the string resource "app_name_en" by name; if it is missing, getIdentifier
		// gives 0 and getString throws.
		String name = activity.getString(activity.getResources().getIdentifier("app_name_en", "string", activity.getPackageName()));
		System.err.println("name : " + name);
		// For an app name of "demo" this yields the external storage root followed by
		// "/demo/update".
		String dir = Environment.getExternalStorageDirectory() + "/" + name + "/update";
		platform.setResult(new String[] { dir });
		platform.setStatusDone();
	}
	
	/**
	 * The platform stays busy until the SDK fires the command listener passed to openUserCenter.
	 */
	public void openUserCenter(String action, Object[] args) {
		if (args != null)
			Logger2.info("SdkInvoker", Arrays.toString(args));
		platform.setStatusBusy();
		runInThread(new Runnable() {
			public void run() {
				// Missing entries become null; a non-String entry throws ClassCastException.
				String url = (args != null && args.length > 0) ? (String) args[0] : null;
				String title = (args != null && args.length > 1) ? (String) args[1] : null;
				Logger2.info("SdkInvoker", "url:" + url + "  title:" + title);
				SdkManager.getInstance().openUserCenter(url, title, new CommandListener() {
					@Override
					public void onCommand(String name, Object[] args) {
						SdkInvoker2.this.platform.setStatusDone();
					}
				});
			}
		});
	}

	public void setCreateRoleArgs(String action, Object[] args) {
		lastArgs = args;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("SdkInvoker", "onResume game");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i("SdkInvoker", "onPause game");
	}

	/**
	 * Game info submissions are accepted and ignored.
	 */
	@Override
	public void submitGameInfo(int type, RoleData roledata) {
		
	}
}
