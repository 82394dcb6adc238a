/*
 * Keeps a device identifier in memory, loading it from the shared key-value store and writing it
 * back only when it is non-empty.
 */
package unnamed;

public class DeviceIdStore {

    private String deviceId;

    private KeyValueStore store = Registry.getInstance().getKeyValueStore();

    public void loadDeviceId(SdkEvent event) {
        deviceId = store.getString("key_support_device_id");
    }

    public void persistDeviceId() {
        if (!StringUtils.isEmpty(deviceId)) {
            store.putString("key_support_device_id", deviceId);
        }
    }
}
