/*
 * Bridges script calls to native services: onEvent takes a method name, an array of Variant
 * arguments and a Variant to fill, and picks a branch by the name's String hash code. When
 * SessionHolder has no session, a small set of names is answered first with fixed or locally
 * stored values; with a session, those names pass through the main switch to the handler. The main
 * switch reaches CSV tables, the word filter, downloads, random numbers, an in-place sort and two
 * connections held in fields, an encrypted client channel and a WebSocket reader, which private
 * helpers open or replace and onStart and onStop drop.
 */
package unnamed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class JsBridge implements EventListener3 {
	
	/** 浏览联动服务 */
	private WebSocketServer reader;
	/** 客户端连接（中介连接） */
	private EncryptedClient channel;
	/** 浏览器可用标记 */
	private boolean windows = false;
	
	/** 参数缓存数组 */
	private Variant[] argBuffer;

	/** 构造函数 */
	public JsBridge () {
		// Decides whether onStart and onStop also stop the WebSocket reader.
		windows = JsonConverter2.isWindows();
		argBuffer = new Variant[2];
	}
	
	/** 将JSON数组转换为字符串数组 */
	private static Object[] toStringArray (Variant value) {
		// Returns null unless the value is an array; each element becomes text through toString.
		Object[]          array = null;
		ObjectList        list;
		
		// 5 为数组类型
		if (value.getType() == 5) {
			list = value.getArray();
			array = new Object [list.size()];
			for (int i = 0; i < list.size(); i++) {
				array[i] = ((Variant)list.get(i)).toString();
			}
		}
		return array;
	}

	/** 将字符串数组转换为JSON */
	private static Variant toJsArray (Object[] array) {
		// Every element must be a String, since each is cast before wrapping.
		ObjectList        list = new ObjectList();
		
		for (int i = 0; i < array.length; i++) {
			list.add(new Variant((String)array[i]));
		}
		return new Variant(list);
	}
	
	//============
	//自动转换JSON
	//============
	public static Variant toJsValue (Object value) {
		// Null clears the output, a Double goes through setBigNumber and a String[] becomes a
		// script array; any type not tested here is cast to String, so it must be a String.
		Variant  output = new Variant();
		
		if (value == null) {
			output.reset();
		}
		else if (value instanceof Boolean) {
			output.setBoolean((Boolean)value);
		}
		else if (value instanceof Integer) {
			output.setInt((Integer)value);
		}
		else if (value instanceof Float) {
			output.setFloat((Float)value);
		}
		else if (value instanceof Double) {
			output.setBigNumber((Double)value);
		}
		else if (value instanceof String[]) {
			output.assign(toJsArray((Object[])value));
		}
		else {
			output.setString((String)value);
		}
		return output;
	}
	
	//============
	//启动通讯中介
	//============
	private void openChannel (String addr, int port, int connectTimeout, int readTimeout) {
		// At most one channel exists: an open one is closed before the new client is built.
		if (channel != null) {
			closeChannel();
		}
		channel = new EncryptedClient(addr, port, connectTimeout, readTimeout);
	}

	//=========
	//关闭中介
	//=========
	private void closeChannel () {
		if (channel != null) {
			channel.close();
			channel = null;
		}
	}

	//============
	//发送服务请求
	//============
	private boolean sendRequest (Variant request) {
		// Without a channel nothing is sent and true is returned, the same result as a successful
		// send.
		if (channel == null) return true;
		return channel.send(JsonConverter.toJsonString(request));
	}

	//============
	//读取服务应答
	//============
	private void readResponse (Variant result) {
		String     code;
		byte[]     data;
		Variant    response;
		
		// No channel or a "{}" reply gives an empty string, a null receive gives null, and a reply
		// that parses to null also gives an empty string.
		if (channel == null) {
			result.setString("");
		}
		else {
			code = channel.receive();
			if (code == null) {
				result.assign((Variant)null);
			}
			else if (code.equals("{}")) {
				result.setString("");
			}
			else {
				response = null;
				try {
					data = code.getBytes("UTF-8");
					response = JsonConverter.parse(data, "UTF-8");
				}
				catch (UnsupportedEncodingException ex) {
					ex.printStackTrace(System.out);
				}
				if (response == null) {
					result.setString("");
				}
				else {
					result.assign(response);
				}
			}
		}
	}
	
	//============
	//启动浏览联动
	//============
	private void openReader (String site, String server) {
		if (reader != null) {
			closeReader();
		}
		reader = new WebSocketServer(site, server);
	}
	
	//============
	//关闭浏览联动
	//============
	private void closeReader () {
		if (reader != null) {
			reader.stop();
			reader = null;
		}
	}
	
	//==================
	//读取浏览状态数值
	//==================
	private int readStatusCode () {
		if (reader == null) return -1;
		return reader.getStatus();
	}
	
	//==================
	//读取浏览返回数据
	//==================
	private String readBody () {
		if (reader == null) return null;
		return reader.getLastMessage();
	}

	// 接口EventListener3的实现

	/**
	 * 执行原生方法
	 * @param sender 事件发起者
	 * @param name 方法名称
	 * @param args 方法参数列表（泛型为数组）
	 * @param result 方法结果（泛型为对象）
	 * @return 请求代码（成功为true）
	 */
	@Override
	public boolean onEvent(Effect2 sender, String name, Object args, Object result) {
		String        text = null;
		boolean       success = false;
		Variant[]     param = (Variant[])args;
		Variant       output = (Variant)result;
		String        target;
		int           index;
		Object[]      values;
		// Branches match String.hashCode of the name, so a new case needs the hash of the exact
		// name.
		int           code = name.hashCode();
		// Fetched on every call, so a session that appears or ends takes effect at the next call.
		ScriptBridge2 handler = SessionHolder.getSession();
		if (handler == null) { // 无外部处理器时的默认实现
			// Each case returns at once; none of these names has a case in the main switch, so
			// with a session they reach the handler through its default branch.
			switch (code) {
				case -1626702538: {
					output.setInt(ActionDispatcher.getState());
					return true;
				}
				case -1257113030: {
					output.setInt(1);
					return true;
				}
				case -849777381: {
					output.setString("");
					return true;
				}
				case -542156326: {
					values = ActionDispatcher.getParams();
					if (values != null) {
						output.assign(toJsArray(values));
					}
					else {
						output.assign((Variant)null);
					}
					return true;
				}
				case -65120089: {
					// If param[1] is not an array, setAction receives null.
					ActionDispatcher.setAction(param[0].getString(), toStringArray(param[1]));
					return true;
				}
				case 44414001: {
					output.setInt(999);
					return true;
				}
				case 472058909: {
					output.setString("00000000-0000-0000-0000-000000000000");
					return true;
				}
				case 491580797: {
					output.setString(loadDeviceId());
					return true;
				}
				case 1958493066: {
					output.setString("00-00-00-00-00-00");
					return true;
				}
				case 2104323444: {
					output.setInt(256);
					return true;
				}
				default:
					break;
			}
		}
		// Each case here sets success to true unless it throws; only the default branch can leave
		// it false.
		switch (code) {
			case -2124248795: {
				output.setInt(BrowserBridge.getStatus());
				success = true;
			} break;
			case -2070492177: {
				output.assign(CsvTable.load(param[0].getString()).getKeyList());
				success = true;
			} break;
			case -2063108814: {
				output.assign(CsvTable.load(param[0].getString()).toValueMap());
				success = true;
			} break;
			case -1986620138: { // 发送请求
				output.setBoolean(sendRequest(param[0]));
				success = true;
			} break;
			case -1913762828: {
				output.assign(param[0].getMapValue(param[1]));
				success = true;
			} break;
			case -1861107403: {
				output.setInt(((CsvTable)param[0].getObject()).getKey(param[1].asInt()));
				success = true;
			} break;
			case -1851145297: {
				output.assign(BrowserBridge.getResults() == null ? null : toJsArray(BrowserBridge.getResults()));
				success = true;
			} break;
			case -1819362684: {
				target = param[0].getString();
				index = param[1].asInt();
				output.assign(CsvTable.load(target).getValueByKey(index));
				success = true;
			} break;
			case -1559490391: {
				target = param[0].getString();
				// A null string clears the output rather than reaching transform.
				if (target == null) {
					output.reset();
				}
				else {
					output.setString(ValueUtil.transform(target));
				}
				success = true;
			} break;
			case -1504350047: {
				Variant value = param[0];
				success = true;
			} break;
			case -1242912794: {
				target = param[0].getString();
				output.assign(JsonConverter2.loadJsonFile(target));
				success = true;
			} break;
			case -1181677964: {
				output.setInt(DownloadManager.getStatus());
				success = true;
			} break;
			case -1176816696: { // 读取状态
				output.setInt(readStatusCode());
				success = true;
			} break;
			case -1160673384: {
				output.setFloat(RandomGenerator.getInstance().nextFloat());
				success = true;
			} break;
			case -1160673383: {
				output.setInt(RandomGenerator.getInstance().nextIntUpTo(param[0].asInt()));
				success = true;
			} break;
			case -1160673382: {
				output.setInt(RandomGenerator.getInstance().nextIntInRange(param[0].asInt(), param[1].asInt()));
				success = true;
			} break;
			case -1145343916: {
				BlackWordFilter.loadWordLists();
				success = true;
			} break;
			case -1092380183: {
				target = param[0].getString();
				output.assign(CsvTable.load(target).toRows());
				success = true;
			} break;
			case -880732783: {
				target = param[0].getString();
				output.setBoolean(BlackWordFilter.containsBlackWord(target));
				success = true;
			} break;
			case -834077524: {
				output.setString(DeviceHelper.getDeviceInfo());
				success = true;
			} break;
			case -622382837: { // 启动中介
				// The script passes both timeouts in units multiplied by 1000 here, so 5 becomes
				// 5000.
				openChannel(param[0].getString(), param[1].asInt(), param[2].asInt() * 1000, param[3].asInt() * 1000);
				success = true;
			} break;
			case -556010660: {
				output.assign(((CsvTable)param[0].getObject()).getKeyList());
				success = true;
			} break;
			case -544663328: {
				output.assign(((CsvTable)param[0].getObject()).getValueAt(param[1].asInt()));
				success = true;
			} break;
			case -540668115: {
				try {
					// If saving throws, text stays null and the output gets a null string, yet the
					// call counts as handled.
					text = JsonConverter2.saveGzipTemp(DownloadManager.getData(), param[0].getString());
				}
				catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
				output.setString(text);
				success = true;
			} break;
			case -494238498: {
				RandomGenerator.getInstance().setSeed(param[0].asInt());
				success = true;
			} break;
			case -492110109: { // 转换十六进制
				// Lowercase hex without prefix: 255 gives "ff", and -1 gives "ffffffff".
				output.setString(String.format("%x", param[0].asInt()));
				success = true;
			} break;
			case -402955486: { // 读取应答
				readResponse(output);
				success = true;
			} break;
			case -356677161: {
				target = param[0].getString();
				index = param[1].asInt();
				output.assign(CsvTable.load(target).getValueAt(index));
				success = true;
			} break;
			case -212469117: {
				target = param[0].getString();
				output.setString(BlackWordFilter.filterBlackWords(target));
				success = true;
			} break;
			case -87264239: {
				output.setInt(((CsvTable)param[0].getObject()).getEntryCount());
				success = true;
			} break;
			case 85111063: {
				try {
					String version = null;
					byte[] content;
					Variant element;
					// The file is read into a buffer sized by available(), turned into JSON text
					// by the parser and parsed again; any exception here ends in a null output.
					InputStream input = FileStore.openFile(param[0].getString());
					content = new byte[input.available()];
					input.read(content);
					input.close();
					VersionListParser parser = new VersionListParser();
					version = parser.parseVersionList(content);
					try {
						element = JsonConverter.parse(version.getBytes("UTF-8"), "UTF-8");
					}
					catch (UnsupportedEncodingException ex) {
						ex.printStackTrace(System.out);
						element = null;
					}
					output.assign(element);
				}
				catch (Exception ex) {
					ex.printStackTrace(System.err);
					output.assign((Variant)null);
				}
				success = true;
			} break;
			case 94639391: { // 取编码字符
				// 65 gives "A".
				output.setString(String.format("%c", param[0].asInt()));
				success = true;
			} break;
			case 106006099: { // 取字符编码
				target = param[0].getString();
				// The reverse of the case above: "A" gives 65; an empty string throws out of
				// onEvent.
				output.setInt(target.codePointAt(0));
				success = true;
			} break;
			case 181943838: { // 排序
				ObjectList obj = param[0].getArray();
				target = param[1].getString();
				// Sorts in place, calling the function named by param[1] on sender; the next case
				// takes the function's owner from param[1] and the name from param[2].
				quickSortWith(obj, 0, obj.size() - 1, sender, target);
				success = true;
			} break;
			case 181943839: { // 比较排序
				ObjectList obj = param[0].getArray();
				Effect2 event = (Effect2)param[1].getObject();
				target = param[2].getString();
				quickSortWith(obj, 0, obj.size() - 1, event, target);
				success = true;
			} break;
			case 188594332: {
				output.setObject(CsvTable.load(param[0].getString()));
				success = true;
			} break;
			case 283047889: {
				output.assign(((CsvTable)param[0].getObject()).toRows());
				success = true;
			} break;
			case 311504154: {
				output.assign(((CsvTable)param[0].getObject()).toValueMap());
				success = true;
			} break;
			case 375104363: {
				target = param[0].getString();
				BrowserBridge.launch(target);
				success = true;
			} break;
			case 583347698: {
				try {
					// success briefly holds the check result, false if verify throws, before it is
					// reset to true.
					success = DataCheck.verify(DownloadManager.getData(), param[0].getString());
				}
				catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
				output.setBoolean(success);
				success = true;
			} break;
			case 599892767: {
				output.setInt(CsvTable.load(param[0].getString()).getEntryCount());
				success = true;
			} break;
			case 860937255: {
				output.setInt(DownloadManager.getTotal());
				success = true;
			} break;
			case 868413996: { // 读取浏览数据
				output.setString(readBody());
				success = true;
			} break;
			case 1058396277: { // 请求下载
				target = param[0].getString();
				String str = param[1].getString();
				DownloadManager.start(target, str, param[2].asBoolean());
				success = true;
			} break;
			case 1102532303: {
				target = param[0].getString();
				output.setString(DesBase64Codec.addTimestamp(target));
				success = true;
			} break;
			case 1121220557: {
				output.assign(((CsvTable)param[0].getObject()).getValueByKey(param[1].asInt()));
				success = true;
			} break;
			case 1288590582: { // 取下载进度
				output.setInt(DownloadManager.getProgress());
				success = true;
			} break;
			case 1337204329: { // 取随机种子
				output.setInt(RandomGenerator.getInstance().getSeed());
				success = true;
			} break;
			case 1435107528: { // 启动浏览联动
				openReader(param[0].getString(), param[1].getString());
				success = true;
			} break;
			case 1536059893: { // 浏览打开URL地址
				target = param[0].getString();
				String str = param[1].getString();
				if (target != null) {
					if (str != null) {
						// "page" plus "k=1" gives "page?k=1", while "page?a=2" gives
						// "page?a=2&k=1"; a null query opens the address as is.
						if (target.lastIndexOf("?") == -1) {
							target = target + "?" + str;
						}
						else {
							target = target + "&" + str;
						}
					}
					JsonConverter2.openUrl(target);
				}
				success = true;
			} break;
			case 1702809959: { // 关闭中介
				closeChannel();
				success = true;
			} break;
			case 1984459652: {
				EncryptedClient.setKey(param[0].getString());
				success = true;
			} break;
			case 2075267072: {
				try {
					target = new String(DownloadManager.getData(), "UTF-8");
				}
				catch (UnsupportedEncodingException ex) {
					ex.printStackTrace(System.out);
					target = null;
				}
				output.setString(target);
				success = true;
			} break;
			default: { // 交给外部处理器
				// Without a session, unmatched names end here and onEvent returns false.
				if (handler != null) {
					switch (code) {
						case -1626702538: {
							output.setInt(handler.getStatus());
							success = true;
						} break;
						case -542156326: {
							values = handler.getResults();
							if (values != null) {
								output.assign(toJsArray(values));
							}
							else {
								output.assign((Variant)null);
							}
							success = true;
						} break;
						case -65120089: {
							handler.dispatch(param[0].getString(), toStringArray(param[1]));
							success = true;
						} break;
						default: {
							try {
								// The name is passed as text, with param[0] converted by
								// toStringArray.
								output.assign(toJsValue(handler.invoke(name, toStringArray(param[0]))));
								success = true;
							}
							catch (Exception ex) {
								// 调用失败时返回false
							}
						} break;
					}
				}
			} break;
		}
		return success;
	}
	
	/** 按事件处理器的比较结果对列表进行快速排序 */
	private void quickSortWith (ObjectList data, int first, int last, Effect2 event, String handler) {
		int       middle;
		int       left;
		int       right;
		int       nextFirst;
		int       nextLast;
		Object    pivot;
		Object    temp;
		// Each pass orders first, middle and last, which alone finishes ranges of two or three,
		// then partitions the rest around the middle value; compareWith(a, b) true means a sorts
		// before b.
		while (first < last) {
			// 首尾数据比较
			if (compareWith(event, handler, data.get(last), data.get(first))) {
				temp = data.get(first);
				data.set(first, data.get(last));
				data.set(last, temp);
			}
			if (last - first == 1) {
				break;
			}
			// 中间数据比较
			middle = (first + last) / 2;
			// After these swaps first, middle and last are in order, so the middle holds the
			// median of the three.
			if (compareWith(event, handler, data.get(middle), data.get(first))) {
				temp = data.get(middle);
				data.set(middle, data.get(first));
				data.set(first, temp);
			}
			else if (compareWith(event, handler, data.get(last), data.get(middle))) {
				temp = data.get(middle);
				data.set(middle, data.get(last));
				data.set(last, temp);
			}
			if (last - first == 2) {
				break;
			}
			// 基准值移到倒数第二位
			pivot = data.get(middle);
			// With the pivot parked at last - 1, data[first] and data[last] bound the two scans as
			// sentinels.
			temp = data.get(middle);
			data.set(middle, data.get(last - 1));
			data.set(last - 1, temp);
			right = last - 1;
			left = first;
			while (true) {
				// 左侧数据定位
				while (left <= last) {
					left++;
					if (!compareWith(event, handler, data.get(left), pivot)) break;
				}
				// 右侧数据定位
				while (right >= first) {
					right--;
					if (!compareWith(event, handler, pivot, data.get(right))) break;
				}
				// 完成定位处理
				if (right < left) {
					// The scans have crossed, so left is the pivot's final slot.
					temp = data.get(left);
					data.set(left, data.get(last - 1));
					data.set(last - 1, temp);
					// 递归处理较短的一段，循环处理另一段
					if (left - first < last - left) {
						// Recursing only on the shorter side keeps recursion depth logarithmic.
						// With the pivot at 3 in 0..9, the call sorts 0..2 and the loop continues
						// with 4..9.
						left--;
						nextLast = last;
						nextFirst = left + 2;
					}
					else {
						// With the pivot at 6 in 0..9, the call sorts 7..9 and the loop continues
						// with 0..5.
						int upper = left + 1;
						nextLast = upper - 2;
						nextFirst = first;
						first = upper;
						left = last;
					}
					quickSortWith(data, first, left, event, handler);
					last = nextLast;
					first = nextFirst;
					break;
				}
				// 交换处理
				temp = data.get(left);
				data.set(left, data.get(right));
				data.set(right, temp);
			}
		}
	}
	
	/** 调用事件处理器 */
	private boolean compareWith (Effect2 event, String handler, Object a, Object b) {
		// The same two-slot array is refilled for each comparison, so the callback must not keep
		// it; elements must be Variant values.
		argBuffer [0] = (Variant) a;
		argBuffer [1] = (Variant) b;
		return event.call(handler, argBuffer).asBoolean();
	}
	
	/**
	 * 读取设备识别码
	 * @return 设备识别码，如果发生错误则返回空文本。
	 */
	private String loadDeviceId () {
		// When no stored record is found, a random UUID is created and saved under "id"; otherwise
		// the stored "id" is read back.
		String id;
		try {
			if (!DataStore.select("unqueid")) { // 尝试查询存档。
				id = UUID.randomUUID().toString();
				DataStore.putValue("id", new Variant(id));
				DataStore.save();
			}
			else {
				DataStore.load();
				id = DataStore.getValue("id").getString();
			}
		}
		catch (Exception ex) { // 发生存储错误
			id = "";
		}
		return id;
	}
	
	/** 卸载游戏环境 */
	@Override
	public void onStop () {
		// The channel is always closed, but the reader is stopped only when the windows flag is
		// set; onStart repeats the same cleanup.
		System.out.println("卸载游戏环境");
		// 卸载网络中介
		if (channel != null) {
			channel.close();
			channel = null;
		}
		// 卸载浏览联动
		if (windows) {
			if (reader != null) {
				reader.stop();
				reader = null;
			}
		}
	}

	/** 重置游戏环境 */
	@Override
	public void onStart () {
		System.out.println("重置游戏环境");
		// 重置网络中介
		if (channel != null) {
			channel.close();
			channel = null;
		}
		// 重置浏览联动
		if (windows) {
			if (reader != null) {
				reader.stop();
				reader = null;
			}
		}
	}
}
