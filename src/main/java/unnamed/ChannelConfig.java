/*
 * Holds process-wide channel and login settings as static fields, with package defaults that
 * resetDefaults restores. applyServerConfig merges the server's init reply into these fields. It
 * also sets needExitConfirm by comparing the native agent with the server-given agent. Apart from
 * resetDefaults, needExitConfirm is only ever set to true.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelConfig
{
	public static boolean enableNpcLogin = false;
	public static boolean enableNpcPay = false;
	public static int loginConfig = 0x3f;
	public static String channelName = null;
	public static String channelCode = null;
	public static String configVersion = "";
	// 服务器init返回的模式(debug/review/release)及对应版本
	public static String mode = null;
	public static String version = null;
	// 当前登录方式
	public static String loginSource = null;
	// 包内原始渠道
	public static String nativeAgent = "500";
	public static String nativeChannel = "2";
	// 服务器返回渠道
	public static String agent = "500";
	public static String channel = "2";
	
	//是否需要退弹强制退出确认框
	public static boolean needExitConfirm = false;
	public static void resetDefaults()
	{
		enableNpcLogin = false;
		enableNpcPay = false;
		loginConfig = 0x3f;
		nativeAgent = "500";
		nativeChannel = "2";
		agent = "500";
		channel = "2";
		needExitConfirm=false;
	}

	/**
	 * Only keys present in the JSON overwrite fields, and absent keys keep their current values. A
	 * JSONException from a wrongly typed value skips the remaining steps and is only printed.
	 */
	public static void applyServerConfig(JSONObject jsonObject)
	{
		if(null == jsonObject)
		{
			  Logger2.info("SdkInvoker", "resetAppConfig error param jsonObj is Null");
			  return;
		}
		Logger2.info("SdkInvoker", "agent:" + agent + "  nativeAgent:" + nativeAgent+"  needExitConfirm:"+needExitConfirm);
		Logger2.info("SdkInvoker", "resetAppConfig :" + jsonObject.toString());
		try {
			if (jsonObject.has("enableNpcLogin"))
			{
				enableNpcLogin = jsonObject.getBoolean("enableNpcLogin");
			}
			if (jsonObject.has("enableNpcPay"))
			{
				enableNpcPay = jsonObject.getBoolean("enableNpcPay");
			}
			if (jsonObject.has("loginConfig"))
			{
				loginConfig = jsonObject.getInt("loginConfig");
			}
			// Example: login is enabled and both agents are "300", which is below 500, so
			// needExitConfirm becomes true. The default "500" never triggers this.
			if(enableNpcLogin && nativeAgent.equalsIgnoreCase(agent))
			{
				if(Integer.parseInt(nativeAgent) < 500)
				{
					Logger2.info("SdkInvoker", "渠道切换为官方");
					needExitConfirm=true;
				}
			}
			// Fires only when the reply explicitly disables login and the two agents differ, again
			// only for a native agent below 500.
			if(jsonObject.has("enableNpcLogin") && !jsonObject.getBoolean("enableNpcLogin"))
			{
				if(Integer.parseInt(nativeAgent) < 500 && !nativeAgent.equalsIgnoreCase(agent))
				{
					Logger2.info("SdkInvoker", "渠道官方切回渠道");
					needExitConfirm=true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
