/*
 * Sends device activation and event reports to log servers on background threads and keeps failed
 * reports in a local RecordStore file for later resending. init must run first, because it sets
 * the storage directory and reads the tracking switch that gates the reports. Each failed body is
 * stored as a key whose value is the target URL. checkFailedReportedData walks these entries, and
 * resendRecord posts each one and deletes it when the reply's ret is "0". The active report also
 * leaves a marker record that reportOnce looks up, and the static channel, devType and sdkVersion
 * fields are shared between the reporting methods and that marker key.
 */
package unnamed;

import android.app.Activity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkReporter
{
	/**
	 * Overwritten with the app's version name by reportOnce and by each report before the marker
	 * key is built.
	 */
	public static String sdkVersion = "1.0.6";
	/**
	 * channel and devType hold the agent and channelName of the last report call; markSent builds
	 * its key from them.
	 */
	public static String channel = "500";
	public static String devType = "2";
	public static Boolean enableTracking = false;
	/**
	 * Set from whether the store held any entries at the last checkFailedReportedData run; marker
	 * entries count too.
	 */
	public static boolean hasPendingRecords = true;
	private static String storageDir = null;
	private static String fileName = null;

	public static void init(Activity activity, String directory)
	{
		storageDir = directory;
		// The file name is fixed; only the directory comes from the caller.
		fileName = "tracking.bin";
		String enableStr = UrlConfig.getResourceString(activity, "enable_data_tracking", "string");
		// Only the exact resource text "true" turns tracking on; any other value leaves it off.
		if("true".equals(enableStr))
		{
			enableTracking = true;
		}
		else
		{
			enableTracking = false;
		}
	}

	public static boolean reportOnce(Activity activity, String channelName, String devName)
	{
		Logger2.info("SdkInvoker", "EnableTrack:" + enableTracking);
		// Starts as true, so with tracking off the caller treats the report as already sent.
		boolean alreadySent = true;
		if (enableTracking)
		{
			sdkVersion = DeviceInfo.getVersionName(activity);
			// Must match the key markSent writes: version "1.0.6", channelName "500" and devName
			// "2" give "011.0.6_500_2", while markSent uses channel and devType, which the report
			// calls set from agent and channelName.
			String key = "01" + sdkVersion + "_" + channelName +"_" + devName;
			if (findFileRecord(key) == null)
				alreadySent = false;
		}
		return alreadySent;
	}

	public static void markSent()
	{
		// Stores the marker with the value "sended", which resendRecord skips because it does not
		// start with "http".
		String key = "01" + sdkVersion + "_" + channel + "_" + devType;
		saveFileRecord(key, "sended");
	}

	public static void reportActiveData(final Activity activity, final String agent, final String channelName, final String dev)
	{
		if (enableTracking)
		{
			// Set before the thread starts, so markSent, which runs later on that thread, builds
			// its key from this call's values.
			channel = agent;
			devType = channelName;
			runAsync(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						sdkVersion = DeviceInfo.getVersionName(activity);
						String imei = DeviceInfo.getImei(activity);
						String macAddr = DeviceInfo.getMacAddress3(activity);
						String game = UrlConfig.realNameGameId;
						String timestamp = "" + System.currentTimeMillis() / 1000L;
						String deviceType = DeviceInfo.getDeviceModel(activity);
						String networkType = NetworkUtils.getNetworkType(activity);
						String screenSize = DeviceInfo.getScreenSize(activity);
						String androidId = DeviceInfo.getAndroidId(activity);

						// The MD5 covers the raw, unencoded values in this fixed order followed by
						// the salt, with the timestamp placed after dev rather than where it
						// appears in the body.
						String tokenSource = agent + androidId + channelName + dev + timestamp + game + imei + "active" + macAddr + networkType + "android" + screenSize + deviceType + "YOUR_TOKEN_SALT";
						String token = Md5Utils.md5Hex(tokenSource);
						Logger2.debug("SdkInvoker", agent + channelName + dev + game + imei + "active" + macAddr + networkType + "android" + screenSize + deviceType + timestamp);
						String encodeToken = URLEncoder.encode("" + token);
						String encodePhoneType = URLEncoder.encode("" + deviceType);
						String encodeScreenSize = URLEncoder.encode("" + screenSize);
						String encodeNetType = URLEncoder.encode("" + networkType);
						String encodeMac =  URLEncoder.encode("" + macAddr);
						// Only mac, network type, resolution, dev, phone type and token are
						// URL-encoded; game, agent, androidid, channel and imei go in raw.
						StringBuilder builder = new StringBuilder().append("game=").append(game).append("&agent=").append(agent).append("&androidid=").append(androidId).append("&channel=");
						builder = builder.append(channelName).append("&imei=").append(imei).append("&logkey=active").append("&mac=").append(encodeMac).append("&phone_net=").append(encodeNetType).append("&phone_resolution=");
						builder = builder.append(encodeScreenSize).append("&dev=").append(URLEncoder.encode(dev)).append("&phone_os=android").append("&dt=").append(timestamp).append("&phone_type=");
						builder = builder.append(encodePhoneType).append("&token=").append(encodeToken);
						String body = builder.toString();
						String[] logUrls = UrlConfig.activeLogUrls;
						String logServerResultStr = SdkInvoker.postToServers(logUrls, "", body, 10000);
						if (logServerResultStr == null)
						{
							Logger2.debug("SdkInvoker", "data_active 激活数据上报失败， 本地存档");
							// Saved with the body as key and the first URL as value, the layout
							// that resendRecord expects.
							SdkReporter.saveFileRecord(body, logUrls[0]);
							// markSent runs on every branch, so reportOnce does not ask for a
							// failed activation again; the stored body waits for resendRecord
							// instead.
							SdkReporter.markSent();
						}
						else
						{
							JSONObject resultJson = new JSONObject(logServerResultStr);
							if (!"0".equals(resultJson.getString("ret")))
							{
								Logger2.debug("SdkInvoker", "data_active 激活数据上报失败， 本地存档");
								SdkReporter.saveFileRecord(body, logUrls[0]);
								SdkReporter.markSent();
							}
							else
							{
								Logger2.debug("SdkInvoker", "data_active 激活数据上报成功");
								SdkReporter.markSent();
							}
						}
					}
					catch (Exception e)
					{
						// A reply that fails to parse or has no ret ends here without markSent, so
						// reportOnce will ask for the activation again.
						e.printStackTrace();
					}
				}
			});
		}
	}


	public static void reportRegister(Activity activity, String agent, String channelName, String dev, final String account)
	{
		if (enableTracking)
			reportCommonData(activity, true, "sdkreg", agent, channelName, dev, new String[] { "zhanghao", account });
	}

	public static void reportCommonData(final Activity activity, final boolean saveOnFailure, final String path, final String agent, final String channelName, final String dev, final Object[] extraParams)
	{
		Logger2.info("SdkInvoker", "data_common1 EnableTrack:" + enableTracking);
		// These shared fields are updated even when tracking is off.
		channel = agent;
		devType = channelName;
		if (enableTracking)
		{
			Logger2.info("SdkInvoker", "data_common2");
			runAsync(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						sdkVersion = DeviceInfo.getVersionName(activity);
						String imei = DeviceInfo.getImei(activity);
						Logger2.info("SdkInvoker", "data_common3");
						String macAddr = DeviceInfo.getMacAddress3(activity);
						String game = UrlConfig.realNameGameId;
						String timestamp = "" + System.currentTimeMillis() / 1000L;
						String deviceType = DeviceInfo.getDeviceModel(activity);
						String networkType = NetworkUtils.getNetworkType(activity);
						String screenSize = DeviceInfo.getScreenSize(activity);
						String androidId = DeviceInfo.getAndroidId(activity);
						Map map = new HashMap();
						map.put("game", game);
						map.put("androidid", androidId);
						map.put("agent", agent);
						map.put("channel", channelName);
						map.put("imei", imei);
						map.put("mac", macAddr);
						map.put("phone_net", networkType);
						map.put("phone_resolution", screenSize);
						map.put("dev", dev);
						map.put("phone_os", "android");
						map.put("dt", timestamp);
						map.put("phone_type", deviceType);
						// An extras array of odd length throws at its last index; the catch below
						// swallows that, and nothing is sent.
						Logger2.info("SdkInvoker", "data_common4");
						// extra parameters come as key/value pairs
						if (extraParams != null)
							for (int i = 0; i < extraParams.length; i += 2)
								map.put("" + extraParams[i], "" + extraParams[(i + 1)]);
						// Mode 1 joins the values in key order, so the token covers extras too;
						// for example {agent=a, dev=d} gives "ad" here and "agent=a&dev=d" below.
						String tokenSource = buildQuery(map, 1);
						String token = Md5Utils.md5Hex(tokenSource + "YOUR_TOKEN_SALT");
						Logger2.debug("SdkInvoker", tokenSource);
						// The token is added after hashing, so it is not part of its own input but
						// is part of the sent body.
						map.put("token", token);
						String body = buildQuery(map, 2);
						String[] logUrls = UrlConfig.commonLogUrls;
						// path is passed here, while the active report passes "".
						String logServerResultStr = SdkInvoker.postToServers(logUrls, path, body, 10000);
						Logger2.info("SdkInvoker", "data_common5");
						if (logServerResultStr == null)
						{
							Logger2.debug("SdkInvoker", "data_active common数据上报失败");
							// Stored under the first URL plus path, because resendRecord posts to
							// that value with an empty path.
							if (saveOnFailure)
								SdkReporter.saveFileRecord(body, logUrls[0] + path);
						}
						else
						{
							JSONObject resultJson = new JSONObject(logServerResultStr);
							if (!"0".equals(resultJson.getString("ret")))
							{
								Logger2.debug("SdkInvoker", "data_active common数据上报失败");
								if (saveOnFailure)
									SdkReporter.saveFileRecord(body, logUrls[0] + path);
							}
							else
							{
								Logger2.debug("SdkInvoker", "data_active common数据上报成功");
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	// mode 1: values only, in key order; otherwise a url-encoded query string
	private static String buildQuery(Map<String, String> params, int mode)
	{
		// Keys are sorted in String natural order, which is case-sensitive, so the body and the
		// token input don't depend on HashMap iteration order.
		Set keys = params.keySet();
		List sortedKeys = new ArrayList(keys);
		Collections.sort(sortedKeys);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < sortedKeys.size(); i++)
		{
			String key = (String)sortedKeys.get(i);
			String value = (String)params.get(key);
			if (mode == 1)
			{
				buffer.append(value);
			}
			else
			{
				if (i != 0 )
					buffer.append("&");
				// The one-argument URLEncoder.encode uses the platform default charset; in both
				// modes a null value is written as the text "null".
				String encode =  URLEncoder.encode("" + value);
				buffer.append(key).append("=").append(encode);
			}
		}
		return buffer.toString();
	}

	public static void checkFailedReportedData()
	{
		Logger2.info("SdkInvoker", "checkFailedReportedData...");
		if (enableTracking)
		{
			runAsync(new Runnable()
			{
				@Override
				public void run()
				{
					// The whole pass runs on one new thread and reads the store once.
					Map records = findAllFileRecords();
					if(records.size()>0)
					{
						hasPendingRecords = true;
					}
					else
					{
						hasPendingRecords = false;
					}
					// Each key is a stored body and each value its URL, so the arguments are
					// swapped to match resendRecord(path, body).
					for (String key : (Set<String>)records.keySet())
						resendRecord((String) records.get(key), key);
				}
			});
		}
	}

	public static void resendRecord(String path, String body)
	{
		// Entries whose value is not a URL, such as the "sended" markers, are left alone and stay
		// in the store.
		if (path.startsWith("http"))
		{
			Logger2.debug("SdkInvoker", "repeatCommit: " + path + " : " + body);
			String result = SdkInvoker.postToServers(new String[] { path }, "", body, 10000);
			Logger2.debug("SdkInvoker", "" + result);

			// The record is deleted only on ret "0"; a null result or any other ret keeps it for
			// the next check.
			if (result != null)
				try
				{
					JSONObject resultJson = new JSONObject(result);
					if ("0".equals(resultJson.getString("ret")))
						deleteFileRecord(body);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
		}
	}

	public static void runAsync(Runnable runnable)
	{
		// Starts one unpooled thread per call; callers get no handle or result.
		new Thread(runnable).start();
	}

	private static String findFileRecord(String key)
	{
		Logger2.debug("SdkInvoker", "findFileRecord:" + storageDir + " : " + fileName + "key:" + key);
		// RecordStore keeps its target in shared statics, so each helper resets it to the tracking
		// file before every access.
		RecordStore.setStorage(storageDir, fileName);
		String result = RecordStore.getRecord(key);
		return result;
	}

	private static Map<String,String> findAllFileRecords()
	{
		Logger2.debug("SdkInvoker", "findFileRecordMap:" + storageDir + " : " + fileName);
		RecordStore.setStorage(storageDir, fileName);
		Map<String, String> result = RecordStore.getAllRecords();
		return result;
	}

	private static void saveFileRecord(String key, String value)
	{
		Logger2.debug("SdkInvoker", "saveFileRecord:" + storageDir + " : " + fileName);
		Logger2.debug("SdkInvoker", "saveFileRecord: " + key  + " : " + value);
		RecordStore.setStorage(storageDir, fileName);
		RecordStore.saveRecord(key, value);
	}

	private static void deleteFileRecord(String key)
	{
		Logger2.debug("SdkInvoker", "deleteFileRecord:" + storageDir + " : " + fileName);
		Logger2.debug("SdkInvoker", "deleteFileRecord: " + key );
		RecordStore.setStorage(storageDir, fileName);
		RecordStore.deleteRecord(key);
	}

}
