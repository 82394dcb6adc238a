/*
 * Reports the free bytes on external storage, or 0 when it is not mounted.
 */
package unnamed;

import android.os.Environment;
import android.os.StatFs;

public class MemoryInfo {
	private static long getAvailableBytes(String path){
		StatFs stat  =  new StatFs(path);
		stat.restat(path);
		long  blocks  =  stat.getAvailableBlocks();
		// The result is in bytes, computed in long: block size times available blocks, for example
		// 4096 x 1000 = 4096000.
		return  stat.getBlockSize() * blocks;
	}

	public static long getExternalAvailableBytes(){
		long size = 0;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			size = getAvailableBytes(Environment.getExternalStorageDirectory().toString());
		}
		return size;
	}
}
