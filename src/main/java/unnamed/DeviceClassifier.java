/*
 * Decides whether the running device model is on a list of low-end models and records the result
 * in the static lowEndDevice flag. The list comes from an update file on external storage when one
 * exists, and otherwise from a bundled asset, with one model name per line.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class DeviceClassifier {
	public static boolean lowEndDevice = false;
	
	/**
	 * Needs a string resource named app_name_en, whose value names the folder: value "Game" gives
	 * <external storage>/Game/update/lowdev. The flag is only ever set to true, so later calls
	 * keep returning true.
	 */
	public static boolean isLowEndDevice(Activity context) {
		String appName = context.getString(context.getResources().getIdentifier(
				"app_name_en", "string", context.getPackageName()));
		String sdcardPath = Environment.getExternalStorageDirectory() + "/"
				+ appName + "/";
		String updatePath = sdcardPath + "update";
		File listFile = new File(updatePath + "/" + "lowdev");
		Set<String> lowDevices = listFile.exists() ? readLowDevicesFromFile(listFile) : readLowDevicesFromAssets(context);
		// Exact, case-sensitive match of Build.MODEL against the trimmed list lines.
		if (lowDevices.contains(Build.MODEL)) {
			lowEndDevice = true;
		}
		return lowEndDevice;
	}

	/**
	 * A read error is printed, and the lines read so far are returned. If the source cannot be
	 * opened, the set is empty and the device counts as not low-end.
	 */
	private static Set<String> readLowDevicesFromAssets(Activity context) {
		Set<String> set = new HashSet<String>();
		try {
			InputStream is = context.getAssets().open("lowdev");
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			String line = null;
			while ((line = reader.readLine()) != null) {
				set.add(line.trim());
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}

	/**
	 * Same line format and error handling as the asset reader, but the lines come from a file on
	 * disk.
	 */
	private static Set<String> readLowDevicesFromFile(File file) {
		Set<String> set = new HashSet<String>();
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fis));
			String line = null;
			while ((line = reader.readLine()) != null) {
				set.add(line.trim());
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return set;
	}
}
