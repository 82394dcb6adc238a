package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads, once the crash SDK has started, the crashes and start records that earlier runs
 * stored: all in one request, in the same form CrashHandler posts. Accepted ({"ret":0}) rows are
 * cleared; otherwise each row counts one more attempt and is dropped at the cap.
 */
public class CrashMonitor {
	private static CrashMonitor instance;
	private final Context context;

	private CrashMonitor(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the first context it is given; contexts passed later are ignored.
	 */
	public static synchronized CrashMonitor getInstance(Context context) {
		if (instance == null)
			instance = new CrashMonitor(context);
		return instance;
	}

	public void start() {
		// Each call starts a new thread; upload is synchronized, so overlapping uploads run one
		// after another.
		new Thread() {
			@Override
			public void run() {
				upload();
			}
		}.start();
	}

	public synchronized void upload() {
		// Without a network nothing is sent and no attempt is counted.
		if (!NetworkUtils2.isNetworkConnected(context)) {
			return;
		}
		CrashDatabase crashes = new CrashDatabase(context);
		StartRecordStore starts = new StartRecordStore(context);
		List<ReportParams> crashList = crashes.getAllCrashes();
		List<StartRecord> startList = starts.getAllRecords();
		if (crashList.isEmpty() && startList.isEmpty()) {
			return;
		}
		try {
			JSONArray arrayPayload = new JSONArray();
			for (ReportParams params : crashList) {
				arrayPayload.put(new JSONObject("11".equals(params.getPayloadType())
						? DataCollector.buildPayload(params) : DataCollector.buildFullPayload(params)));
			}
			for (StartRecord record : startList) {
				arrayPayload.put(record.toJsonObject());
			}
			// The JSON array is Base64-encoded, then URL-encoded, which also escapes the line
			// breaks Base64.DEFAULT inserts.
			String payload = URLEncoder.encode(Base64.encodeToString(arrayPayload.toString().getBytes(), Base64.DEFAULT));
			String json = HttpHandler.postRequest(NetworkUtils2.getReportUrl("/cpi/crashlog"), payload, 30000);
			// Only a non-empty reply whose ret is 0 clears the rows; any other reply or a
			// JSONException falls through to count one more attempt.
			if (!TextUtils.isEmpty(json) && new JSONObject(json).getInt("ret") == 0) {
				crashes.clearAll();
				starts.clearRecords();
				return;
			}
		} catch (JSONException e) {
			CrashHandler.reportException(e);
		}
		crashes.incrementUploadCount();
		starts.incrementAndPrune();
	}
}
