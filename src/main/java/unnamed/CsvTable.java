/*
 * Loads a two-column table of integer keys and JSON text values, keeps it in a shared
 * memory-budgeted cache, and parses values into Variant trees on demand. load either reuses the
 * cached table for a file name or parses the file, then stamps it with the current frame counter.
 * isReclaimable lets the cache drop the table once a later frame has begun, and release hands its
 * byte estimate back to MemoryBudget. The keys list keeps file order while the map holds the raw
 * text.
 */
package unnamed;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CsvTable implements Block {

	private static MemoryBuffer cache = new MemoryBuffer(6291456, 10485760);
	static {
		MemoryBudget.register(cache);
	}

	/**
	 * Frame counter at the last load call; isReclaimable compares against it.
	 */
	private int timestamp;

	private String fileName;

	private ObjectHashMap table;

	private ArrayList<Integer> keys;

	/**
	 * Estimated footprint: 4 bytes per row plus 2 per value character, so a 10-character value
	 * adds 24.
	 */
	private int byteSize;

	public static CsvTable load(String fileName) {
		CsvTable csv = (CsvTable) cache.getBlock(fileName);
		if (csv == null) {
			csv = new CsvTable(fileName);
			cache.addBlock(csv);
		}
		csv.timestamp = Viewport.getFrameCounter();
		return csv;
	}

	/**
	 * Scans index[1] forward from index[0] to delim and decodes that span as UTF-8. On '\r' it
	 * skips two bytes, assuming a \r\n pair, so both indices end up at the next field. Running off
	 * the end returns null.
	 */
	private static String readField(byte[] data, int[] index, char delim) throws UnsupportedEncodingException {
		try {
			while (data[index[1]] != delim) {
				++index[1];
			}
		} catch (Exception e) {
			System.err.println("need separator or new line");
			return null;
		}
		String value = new String(data, index[0], index[1] - index[0], "UTF-8");
		index[1] += delim == '\r' ? 2 : 1;
		index[0] = index[1];
		return value;
	}

	public CsvTable(String fileName) {
		this.fileName = fileName;
		if (fileName.equals("target_stencil.csv")) {
			System.out.println("");
		}
		try {
			InputStream content = FileStore.openStream(fileName);
			int length = content.available();
			byte[] data = new byte[length];
			content.read(data);
			content.close();
			this.table = new ObjectHashMap();
			this.keys = new ArrayList<>();
			int[] index = new int[2];
			// Stops once the cursor is within 4 bytes of the end, so a short trailing fragment is
			// not read. A null field from readField makes the next step throw, which surfaces as
			// the "Don't load" exception.
			while (index[1] < length - 4) {

				String key = readField(data, index, ',');
				String value = readField(data, index, '\r');
				// Turns each literal backslash-n pair into two backslashes followed by n, so the
				// text a\nb becomes a\\nb.
				if (value.indexOf("\\n") >= 0) {
					value = value.replaceAll("\\\\n", "\\\\\\\\n");
				}

				this.byteSize += 4;
				this.byteSize += value.length() * 2;

				// A non-numeric key throws and fails the whole load. A repeated key is listed
				// twice in keys, but the map keeps only the later value.
				int keyId = Integer.valueOf(key);
				this.keys.add(Integer.valueOf(keyId));
				this.table.put(Integer.valueOf(keyId), value);
			}
			MemoryBudget.allocate(this.byteSize);
		} catch (Exception e) {
			throw new RuntimeException("Don't load " + fileName);
		}
	}

	@Override
	public boolean equals(Object obj) {
		String fileName = (String) obj;
		return this.fileName.hashCode() == fileName.hashCode();
	}

	@Override
	public int hashCode() {
		return this.fileName.hashCode();
	}

	public Variant getValueAt(int idx) {
		Variant value = null;
		if (this.keys == null || this.table == null) {
			return value;
		}

		if (idx < 0 || idx >= this.keys.size()) {
			throw new IndexOutOfBoundsException(String.format("invalid index:%d size:%d", new Object[] {Integer.valueOf(idx), Integer.valueOf(this.keys.size())}));
		}

		int key = this.keys.get(idx).intValue();
		String json = (String) this.table.get(Integer.valueOf(key));
		value = JsonConverter.parse(json);
		return value;
	}

	public Variant getValueByKey(int key) {
		String data = (String) this.table.get(Integer.valueOf(key));
		return data != null ? JsonConverter.parse(data) : null;
	}

	@Override
	public int size() {
		return this.byteSize;
	}

	public int getEntryCount() {
		return this.table == null ? 0 : this.table.size();
	}

	public Variant getKeyList() {
		if (this.keys != null) {
			ObjectList _keys = new ObjectList();
			int i = 0;
			for (int len = this.keys.size(); i < len; ++i) {
				_keys.add(new Variant(this.keys.get(i).intValue()));
			}
			return new Variant(_keys);
		}

		return null;
	}

	public int getKey(int index) {
		if (this.keys == null) {
			throw new RuntimeException("invalid keys");
		}

		if (index < 0 || index >= this.keys.size()) {
			throw new RuntimeException(String.format("invalid index:%d size:%d", new Object[] {Integer.valueOf(index), Integer.valueOf(this.keys.size())}));
		}

		return this.keys.get(index).intValue();
	}

	public Variant toValueMap() {
		if (this.table != null) {
			ObjectHashMap table = new ObjectHashMap();

			ObjectHashMap.MapView it = this.table.keys();
			while (it.hasNext()) {
				int key = ((Integer) it.next()).intValue();
				Variant value = JsonConverter.parse((String) this.table.get(Integer.valueOf(key)));
				table.put(new Variant(key), value);
			}
			return new Variant(table);
		}

		return null;
	}

	public Variant toRows() {
		if (this.table != null && this.keys != null) {
			Variant _id_ = new Variant("_id_");
			int len = this.keys.size();
			ObjectList rows = new ObjectList(len);
			for (int i = 0; i < len; ++i) {
				int id = this.keys.get(i).intValue();
				Variant row = JsonConverter.parse((String) this.table.get(Integer.valueOf(id)));
				// Each value must parse to a JSON object, because the row's key is added to its
				// map under "_id_".
				row.getMap().put(_id_, new Variant(id));
				rows.add(row);
			}
			return new Variant(rows);
		}

		return null;
	}

	@Override
	public void release() {
		this.keys = null;
		this.table = null;
		MemoryBudget.addRemaining(this.byteSize);
		this.byteSize = 0;
	}

	@Override
	public boolean isReclaimable() {
		return this.timestamp < Viewport.getFrameCounter();
	}
}
