/*
 * Singleton that sends numbered requests through SdkInvoker3 and routes results back to
 * ReplyCallback objects. send maps a message code to one backend method and queues a Request keyed
 * by that code. onResult hands a result to every queued Request with the same code. onDisconnected
 * and timeoutChecker fail pending requests with -20. Two internal requests, with codes 3 and 2,
 * are queued at construction without a timeout, so they stay queued and handle every reply with
 * those codes.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestManager {

	private static RequestManager instance;

	/**
	 * Every access to this list is inside synchronized(lock).
	 */
	private List<Request> pendingRequests = new LinkedList<Request>();
	private Object lock = new Object();
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, and timeoutChecker runs
	 * there.
	 */
	Handler handler = new Handler();
	Activity activity;
	SdkInvoker3 backend;
	private String packageName;
	private String appVersion;

	/**
	 * Passes itself to the backend's setListener and queues the two permanent requests before
	 * scheduling the first check, 100 ms later.
	 */
	private RequestManager() {
		backend = SdkInvoker3.getInstance();
		backend.setListener(this);
		enqueue(uploadRequest);
		enqueue(sdkConfigRequest);
		handler.postDelayed(timeoutChecker, 100);
	}

	/**
	 * Only the first call creates the instance and stores its activity; later calls ignore the
	 * argument.
	 */
	public static RequestManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new RequestManager();
			instance.activity = activity;
		}
		return instance;
	}

	public static RequestManager getInstance() {
		return getInstance(null);
	}

	/**
	 * 不初始化创建
	 */
	public static RequestManager peekInstance(){
		return instance;
	}

	private ReplyCallback callback;
	private Object[] currentArgs;

	/**
	 * Stores the callback and initParams for the code-3 handler, which reads initParams[2..6] and
	 * replies through this callback. The backend is then stopped and re-initialized with the same
	 * params.
	 */
	public void start(Activity activity, Object[] initParams,
			ReplyCallback callback) {
		packageName = DeviceInfo.getPackageName(activity);
		appVersion = DeviceInfo.getVersionName(activity);
		this.callback = callback;
		currentArgs = initParams;
		SdkInvoker3.getInstance().stop();
		SdkInvoker3.getInstance().init(activity, initParams);
	}

	/**
	 * 发送消息，超时时长默认10秒
	 */
	public void send(int messageType, Object[] msgParamArr,
			ReplyCallback callback) {
		send(messageType, msgParamArr, callback, 10 * 1000);
	}

	// 界面调用的发送名，同send
	public void sendRequest(int messageType, Object[] msgParamArr, ReplyCallback callback) {
		send(messageType, msgParamArr, callback);
	}

	public void request(int messageType, Object[] msgParamArr, ReplyCallback callback) {
		send(messageType, msgParamArr, callback);
	}

	public void request(int messageType, Object[] msgParamArr, ReplyCallback callback, int timeoutInMillis) {
		send(messageType, msgParamArr, callback, timeoutInMillis);
	}

	/**
	 * 超时(-20)后取消所有等待中的请求
	 */
	public void cancel() {
		onDisconnected();
	}

	/**
	 * Timeouts below 3000 ms throw. When the network is unavailable or the backend is not
	 * initialized, the callback gets msgType -1 and result -20 at once, and nothing is queued. An
	 * unknown code is only logged and never gets a reply.
	 */
	public void send(int messageType, Object[] msgParamArr,
			ReplyCallback callback, int timeoutInMillis) {
		if(timeoutInMillis < 3000) {
			throw new RuntimeException("消息超时时长不能小于3秒");
		}

		boolean found = true;
		if(!backend.isNetworkAvailable()){
			callback.onReply(-1, -20, null);
		}else if(!backend.initialized){
			callback.onReply(-1, -20, null);
		}else{
		// Each code maps to one backend send method; 2013 and 2014 share sendLoginRegCmd, which
		// receives the code to tell them apart.
		switch (messageType) {
		case 1100:
			backend.sendInitCmd(msgParamArr);
			break;
		case 2000:
			backend.sendServerList(msgParamArr);
			break;
		case 2001:
			backend.sendServerPageList(msgParamArr);
			break;
		case 2010:
			backend.sendGuestLoginCmd(msgParamArr);
			break;
		case 2011:
			backend.sendThirdLoginCmd(msgParamArr);
			break;
		case 2012:
			backend.sendCodeLoginCmd(msgParamArr);
			break;
		case 2013:
			backend.sendLoginRegCmd(msgParamArr, 2013);
			break;
		case 2014:
			backend.sendLoginRegCmd(msgParamArr, 2014);
			break;
		case 2015:
			backend.sendLoginPassportCmd(msgParamArr);
			break;
		case 2016:
			backend.sendLoginEmailCmd(msgParamArr);
			break;
		case 2020:
			backend.sendPhoneBindCmd(msgParamArr);
			break;
		case 2021:
			backend.sendPhoneModPwd(msgParamArr);
			break;
		case 2022:
			backend.sendRealNameAuth(msgParamArr);
			break;
		case 2023:
			backend.sendEmailBind(msgParamArr);
			break;
		case 2024:
			backend.sendEmailModPwd(msgParamArr);
			break;			
		case 3000:
			backend.sendPreOrderCmd(msgParamArr);
			break;
		case 3001:
			backend.sendThirdOrderCmd(msgParamArr);
			break;
		case 3002:
			backend.sendOrderCmd(msgParamArr);
			break;
		case 4000:
			backend.sendReqCodeCmd(msgParamArr);
			break;
		case 4001:
			backend.sendVerifyCodeCmd(msgParamArr);
			break;
		case 5000:
			backend.sendReqEmailCode(msgParamArr);
			break;
		case 5001:
			backend.sendVerifyEmailCodeCmd(msgParamArr);
			break;
		default:
			found = false;
			Log.i("SdkInvoker","unrecognized msg:"+messageType);
			break;
		}
		// The deadline counts from this point, so the default 10000 ms gives now plus 10 s. A null
		// callback means nothing is queued.
		if (found && callback != null) {
			enqueue(new Request(messageType, msgParamArr, callback,
							timeoutInMillis));
		} }
	}

	/**
	 * Permanent handler for code 3. data must be an Object[] whose first element is a String body.
	 * The handler combines the body with start's params and a device-info JSON, then sends code
	 * 1100 with start's callback. It relies on start having set currentArgs and callback.
	 */
	private Request uploadRequest = new Request(3, null, new ReplyCallback() {
			@Override
			public void onReply(int msgType, int reslutCode, Object data) {
				String body = (String) ((Object[])data)[0];
				String sex=(String)currentArgs[2];
		        String agent=(String)currentArgs[3];
		        String channel=(String)currentArgs[4];
		        String role=buildDeviceInfoJson(sex,agent,channel);
		        String serverid=(String)currentArgs[5];
		        String username=(String)currentArgs[6];
		        // The 1100 parameters are args[2], args[3], args[4], body, device JSON, args[5],
		        // args[6], in that order.
		        Object[] params=new Object[]{sex,agent,channel,body,role,serverid,username};
		        
		        RequestManager.this.send(1100,params, callback);
			}
		}, -1);

		private long lastRefreshTime = 0;
		/**
		 * Allows at most one restart per 3000 ms. A call 1000 ms after the last restart does
		 * nothing and leaves lastRefreshTime unchanged.
		 */
		public void pollBackend() {
			long now = System.currentTimeMillis();
			if (now - lastRefreshTime >= 3000) {
				lastRefreshTime = now;
				SdkInvoker3.getInstance().restart();
			}
		}

		public void flushBackend() {
			SdkInvoker3.getInstance().stop();
		}

		public Object[] getBackendData(String key) {
			return SdkInvoker3.getInstance().getServerList(key);
		}

		public Object[] getBackendSnapshot(String key) {
			return SdkInvoker3.getInstance().getServerPageList(key);
		}

		public void enqueue(Request request) {
			synchronized (lock) {
				pendingRequests.add(request);
			}
		}

		/**
		 * Matches first and delivers afterwards, so removals do not disturb the iteration over
		 * pendingRequests. Permanent requests stay queued. Callbacks run while holding lock; Java
		 * monitors are reentrant, so a callback that calls send, and through it enqueue, does not
		 * deadlock.
		 */
		public void onResult(int messageType, int resultCode,
				Object content) {
			synchronized (lock) {
				List<Request> found = new ArrayList<Request>();
				for (Request ent : pendingRequests) {
					if (ent.getMessageType() == messageType) {
						found.add(ent);
					}
				}
				for (int i = 0; i < found.size(); i++) {
					Request req = found.get(i);
					if (!req.isNoTimeout()) {
						pendingRequests.remove(req);
					}
					req.getCallback().onReply(messageType, resultCode, content);
				}
			}
		}

		/**
		 * Fails each request that has a timeout with -20 and removes it; permanent requests
		 * remain.
		 */
		public void onDisconnected() {
			synchronized (lock) {
				List<Request> found = new ArrayList<Request>();
				for (Request ent : pendingRequests) {
					if (!ent.isNoTimeout()) {
						found.add(ent);
					}
				}
				for (int i = 0; i < found.size(); i++) {
					Request req = found.get(i);
					pendingRequests.remove(req);
					req.getCallback()
							.onReply(req.getMessageType(), -20, null);
				}
			}
		}

		/**
		 * Each pass fails and removes requests whose deadline has passed; one queued at time t
		 * with 10000 ms fails on the first pass at or after t+10000. Exceptions are printed, and
		 * the reschedule still runs, so the 100 ms loop keeps going.
		 */
		Runnable timeoutChecker = new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					try {
						long now = System.currentTimeMillis();
						List<Request> timeouts = new ArrayList<Request>();
						for (Request ent : pendingRequests) {
							if (!ent.isNoTimeout() && now >= ent.deadline) {
								timeouts.add(ent);
							}
						}
						for (int i = 0; i < timeouts.size(); i++) {
							Request ent = timeouts.get(i);
							pendingRequests.remove(ent);
							ent.getCallback().onReply(ent.getMessageType(), -20,
									null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.postDelayed(timeoutChecker, 100);
				}
			}
		};

		/**
		 * Builds the device-info JSON sent with code 1100. dt is Unix seconds, and breaken_type is
		 * "1" when rooted, "0" otherwise. Keys such as packge_name are emitted exactly as written.
		 * Before start, packageName+"" yields the text "null". A JSONException stops adding keys,
		 * and the partial JSON is returned.
		 */
		private String buildDeviceInfoJson(String username, String agent,
				String channel) {

			String imei = DeviceInfo.getImei(activity);
			String mac = DeviceInfo.getMacAddress3(activity);
			String game = UrlConfig.realNameGameId;
			String dt = System.currentTimeMillis() / 1000 + "";
			String phone_type = DeviceInfo.getDeviceModel(activity);
			String phone_net = NetworkUtils.getNetworkType(activity);
			String phone_resolution = DeviceInfo.getScreenSize(activity);
			String dev = SdkManager.getInstance().getDeviceId(activity);
			
			Log.i("SdkInvoker",Build.BRAND);
			Log.i("SdkInvoker",""+DeviceInfo.isRooted());
			Log.i("SdkInvoker",DeviceInfo.getUserAgent(activity));
			String device_name = DeviceInfo.getBrand();
			//breaken_type=yes1,no0
			String breaken_type = DeviceInfo.isRooted() ? "1" : "0";
			String user_agent = DeviceInfo.getUserAgent(activity);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("game", game);
				jsonObj.put("agent", agent);
				jsonObj.put("channel", channel);
				jsonObj.put("imei", imei);
				jsonObj.put("mac", mac);
				jsonObj.put("phone_net", phone_net);
				jsonObj.put("phone_resolution", phone_resolution);
				jsonObj.put("dev", dev);
				jsonObj.put("phone_os", "android");
				jsonObj.put("dt", dt);
				jsonObj.put("phone_type", phone_type);
				jsonObj.put("device_name", device_name);
				jsonObj.put("breaken_type", breaken_type + "");
				jsonObj.put("user_agent", user_agent);
				jsonObj.put("packge_name", packageName+"");
				jsonObj.put("app_version", this.appVersion);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			String json = jsonObj.toString();
			return json;
		}
		/**
		 * One awaited reply. A negative timeout makes it permanent, so no reply, timeout or
		 * disconnect removes it. Otherwise the deadline is fixed when it is created.
		 */
		class Request {
			private int messageType;
			private Object[] args;
			private ReplyCallback callback;
			private boolean noTimeout = false;
			private int timeoutMillis = 0;
			private long deadline = 0;

			public Request(int messageType, Object[] args,
					ReplyCallback callback, int timeoutInMillis) {
				this.messageType = messageType;
				this.args = args;
				this.callback = callback;
				setTimeout(timeoutInMillis);
			}

			public int getMessageType() {
				return messageType;
			}

			public boolean isNoTimeout() {
				return noTimeout;
			}

			public ReplyCallback getCallback() {
				return callback;
			}

			/**
			 * Zero is not negative, so a 0 timeout sets the deadline to now, and the next check
			 * fails the request.
			 */
			public void setTimeout(int timeoutInMillis) {
				if (timeoutInMillis < 0) {
					this.noTimeout = true;
				} else {
					this.timeoutMillis = timeoutInMillis;
					this.deadline = System.currentTimeMillis() + timeoutInMillis;
				}
			}
		}

		/**
		 * Permanent handler for code 2. On result 200, a non-empty reply that parses as JSON with
		 * an "android" key is Base64-encoded and saved under "appconf"/"sdkconfig". Any other
		 * reply is only logged or ignored.
		 */
		private Request sdkConfigRequest = new Request(2, null, new ReplyCallback() {
			@Override
			public void onReply(int msgType, int reslutCode, Object data) {
				String sdkconfigMessage=null;
				if (data == null || "".equalsIgnoreCase(data+"")) {
					Logger2.info("SdkInvoker","sdkConfigMessage is null");
				}else{
					sdkconfigMessage=data+"";
					if(reslutCode == 200){
						try {
							JSONObject sdkconfigJson = new JSONObject(sdkconfigMessage);
							if(sdkconfigJson.has("android")){
								Logger2.info("SdkInvoker", "sdkconfigMessage serverconfig");
								//sdkconfigMessage有效，保存到本地
								String version = Base64Util2.encode(sdkconfigMessage.getBytes());
								Logger2.info("SdkInvoker", "appconf encode:"+version);
								PrefsStore.save(activity, "appconf", "sdkconfig", version);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}				
			}
		}, -1);
	}
