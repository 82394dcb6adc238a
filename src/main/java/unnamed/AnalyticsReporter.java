/*
 * Collects analytics events in memory and posts them in batches to the "/events/" endpoint. The
 * track methods append timestamped events to a pending list under the object's lock. flushPending
 * copies and clears that list, then serializes the copy and sends it together with device and SDK
 * fields for a given user. A send that fails with a retriable error is saved in the store under a
 * random key and reported to the HTTP client. The reporter listens for ANALYTICS events, and on
 * each one onEvent resends the stored payloads.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class AnalyticsReporter implements EventListener {
	private final CoreManager sdkContext;
	private final ServiceProvider context;
	
	private final DataSerializer batcher;
	
	private List<AnalyticsEvent> pendingEvents;
	private final AnalyticsStore store;
	
	private RequestQueue settings;
	 /**
	  * Shared formatter for timestamps: exactly three decimals and a dot separator whatever the
	  * device locale is.
	  */
	 private static final DecimalFormat TIMESTAMP_FORMAT = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));

	public AnalyticsReporter(CoreManager sdkContext, ServiceProvider context) {
		this.sdkContext = sdkContext;
		this.context = context;
		this.batcher = context.getDataSerializer();
		this.store = context.getAnalyticsStore();
		this.settings= sdkContext.getRequestQueue();
		// Registers for ANALYTICS events so that stored payloads get resent through onEvent.
		this.sdkContext.getHttpClient().addListener(HttpClient.SdkEvent.ANALYTICS, this);
	}
	
	/**
	 * Creates the list lazily; the synchronized track methods are the callers that hold the lock
	 * here.
	 */
	private void addPending(AnalyticsEvent event) {
		if(pendingEvents == null)
			pendingEvents = new ArrayList<>();
		pendingEvents.add(event);
	}
	
	public synchronized void track(EventType type, Map<String, Object> properties) {
		// Dividing by 1000.0 keeps the milliseconds as a fraction, so 1234 ms formats as "1.234".
		String timestamp = TIMESTAMP_FORMAT.format(System.currentTimeMillis() / 1000.0);
		String id = UUID.randomUUID().toString();
		addPending(new AnalyticsEvent(id, type, properties, timestamp));
	}
	
	public synchronized void track(EventType type, String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The id becomes the event's only property, under the key "id".
		map.put("id", id);
		track(type, map);
	}
	
	public synchronized void track(EventType type) {
		// The cast selects the map overload, because a bare null would match both the String and
		// the Map versions.
		track(type, (Map<String, Object>)null);
	}
	
	public void flushPending(UserRecord user) {
		// Takes a copy, empties the list, then sends the copy outside the lock, so tracking is not
		// blocked during the network call.
		List<AnalyticsEvent> list = this.getPendingEvents();
		clearPending();
		sendEvents(list, user);
	}
	
	@Override
	public void onEvent(HttpClient.SdkEvent event) {
		if(event == HttpClient.SdkEvent.ANALYTICS) {
			Map<String, HashMap<String, String>> map = store.loadPendingEvents();
			if(map != null && map.size() > 0) {
				Interceptor interceptor = createSender();
				for(String key : map.keySet()) {
					try {
						interceptor.execute(new RequestSession(map.get(key)));
						store.removeEvent(key);
					}
					catch(ApiException e) {
						if(e.errorType != ApiErrorCode.NON_RETRIABLE)
							throw e;
						store.removeEvent(key);
					}
				}
			}
		}
	}
	
	private void sendEvents(List<AnalyticsEvent> events, UserRecord user) {
		if(!CollectionUtils.isEmpty(events)) {
			String serialized = batcher.serializeItems(events);
			HashMap<String, String> map = buildPayload(serialized, user);
			try {
				RequestSession session = new RequestSession(map);
				Interceptor interceptor = createSender();
				interceptor.execute(session);
			}
			catch(ApiException e) {
				// A retriable failure stores the built payload under a fresh random key, reports
				// the error code and rethrows. A non-retriable failure is swallowed, and those
				// events are dropped.
				if(e.errorType != ApiErrorCode.NON_RETRIABLE) {
					String id = UUID.randomUUID().toString();
					this.store.saveEvent(id, map);
					this.sdkContext.getHttpClient().reportFailure(HttpClient.SdkEvent.ANALYTICS, e.getErrorCode());
					throw e;
				}
			}
		}
	}

	/**
	 * A new chain is built for each send: a POST to "/events/", wrapped by
	 * NonRetriableInterceptor, with StatusCodeInterceptor as the outermost layer.
	 */
	private Interceptor createSender() {
		Interceptor interceptor = new PostRequest("/events/", sdkContext, context);
		interceptor = new NonRetriableInterceptor(interceptor);
		return new StatusCodeInterceptor(interceptor);
	}

	/**
	 * Starts from the user's auth parameters and adds the serialized events under "e" plus device
	 * and settings fields. The pv, rv, cc and dln values are put only when non-empty, so those
	 * keys are absent rather than blank.
	 */
	private HashMap<String, String>  buildPayload(String snapshots, UserRecord user) {
		HashMap<String, String> map = AuthParams2.buildAuthParamsFromIdentity(user);
		map.put("id", this.resolveId(user));

		map.put("e", snapshots);
		PlatformInfo info = context.getPlatformInfo();
		map.put("v", info.getDeviceId());
		map.put("os", info.getSerial());
		map.put("av", info.getTimeZone());
		map.put("dm", info.getProduct());
		map.put("s", settings.getString("sdkType"));
		String pluginVersion = settings.getString("pluginVersion");
		String ver = settings.getString("runtimeVersion");
		if(!StringUtils.isEmpty(pluginVersion)) {
			map.put("pv", pluginVersion);
		}
		if(!StringUtils.isEmpty(ver)) {
			map.put("rv", ver);
		}
		map.put("rs", info.getUserAgent());
		String country = info.getDeviceModel();
		if(!StringUtils.isEmpty(country)) {
			map.put("cc", country);
		}
		map.put("ln", info.getBrand());
		// ver is reused here for the downloader's SDK language, which is sent as "dln".
		ver = sdkContext.getDownloader().getSdkLanguage();
		if(!StringUtils.isEmpty(ver)) {
			map.put("dln", ver);
		}
		map.put("and_id", info.getScreenSize());
		return map;
	}
	
	/**
	 * Prefers the mapped identifier; when that is empty, for example for an anonymous user, it
	 * falls back to the user's app id.
	 */
	private String resolveId(UserRecord user) {
		IdResolver resolver = new IdResolver(context);
		String id = resolver.resolveIdentifier(user);
		if(StringUtils.isEmpty(id))
			id = user.getAppId();
		return id;
	}
	
	public synchronized void clearPending() {
		if(pendingEvents != null)
			pendingEvents.clear();
	}
	
	/**
	 * Returns a new list so callers can iterate without the lock; the list is empty if nothing was
	 * ever tracked.
	 */
	public synchronized List<AnalyticsEvent> getPendingEvents() {
		List list = new ArrayList();
		if(pendingEvents != null)
			list.addAll(pendingEvents);
		return list;
	}

	/**
	 * Sends one APP_START event at once, bypassing the pending list, unless the
	 * disableAppLaunchEvent setting is true; a retriable failure propagates from sendEvents.
	 */
	public void trackAppStart(UserRecord user) {
		boolean disable = settings.getBoolean("disableAppLaunchEvent");
		if(!disable) {
			String id = UUID.randomUUID().toString();
			String timestamp = TIMESTAMP_FORMAT.format(System.currentTimeMillis() / 1000.0);
			List<AnalyticsEvent> events = Collections.singletonList(new AnalyticsEvent(id, EventType.APP_START, null, timestamp));
			sendEvents(events, user);
		}
	}
}
