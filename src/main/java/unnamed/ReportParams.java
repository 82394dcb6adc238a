/*
 * Mutable holder for device and app details gathered for a report, plus a start id, CPU count and
 * usage, a send count and free-form extra info. It only stores values: strings default to empty,
 * the CPU numbers to zero and sendCount to one. Nothing is validated or converted on the way in or
 * out.
 */
package unnamed;

public class ReportParams {
    private int startId;
    private String appVersion = "";
    private String packageName = "";
    private String osName = "";
    private String osVersion = "";
    private String model = "";
    private String product = "";
    private String sdkVersion = "";
    private String channelId = "";
    private String versionCode = "";
    /**
     * Storage and memory sizes are kept as strings, so their units and formatting are whatever the
     * caller passes in.
     */
    private String totalSdcard = "";
    private String availSdcard = "";
    private String totalStorage = "";
    private String availStorage = "";
    private String memory = "";
    /**
     * CPU count and usage are kept as separate ints here, while ReportPayload carries CPU details
     * as a single string.
     */
    private int cpuCount = 0;
    private int cpuUsage = 0;
    /**
     * Starts at one, not zero, so a caller that never sets it reports a count of one.
     */
    private int sendCount = 1;
    private String extraInfo = "";

    public void setStartId(int id){
        this.startId = id;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOsName() {
        return osName;
    }

    /** The report type, 10 (crash) or 11 (exception), kept in osName (the "tag" column). */
    public String getPayloadType() {
        // Reads the osName field, the same value getOsName returns, so calling setOsName also
        // changes what this returns.
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getTotalSdcard() {
        return totalSdcard;
    }

    public void setTotalSdcard(String totalSdcard) {
        this.totalSdcard = totalSdcard;
    }

    public String getAvailSdcard() {
        return availSdcard;
    }

    public void setAvailSdcard(String availSdcard) {
        this.availSdcard = availSdcard;
    }

    public String getTotalStorage() {
        return totalStorage;
    }

    public void setTotalStorage(String totalStorage) {
        this.totalStorage = totalStorage;
    }

    public String getAvailStorage() {
        return availStorage;
    }

    public void setAvailStorage(String availStorage) {
        this.availStorage = availStorage;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public int getCpuCount() {
        return cpuCount;
    }

    public void setCpuCount(int cpuCount) {
        this.cpuCount = cpuCount;
    }

    public int getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(int cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

}
