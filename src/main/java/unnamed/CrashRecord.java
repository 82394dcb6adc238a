/*
 * A mutable bean for one crashtable row, with a getter and setter for each stored column;
 * CrashRecordStore copies it field by field into ContentValues. String fields default to empty
 * rather than null, so a record filled by only some setters still yields a value for every column.
 * crashType has only a getter and starts at 1.
 */
package unnamed;

/**
 * 崩溃记录
 */
public class CrashRecord {
	private String type = "";
	private String time = "";
	private String tag = "";
	private String dei = "";
	private String pro = "";
	private String mach = "";
	/**
	 * Stored in the oti column.
	 */
	private String osInfo = "";
	private String msg = "";
	private String nwt = "";
	
	//activity
	private String activity = "";
	/**
	 * Stored in the et column.
	 */
	private String exceptionType = "";
	private String log = "";
	
	/**
	 * Stored in the csc column.
	 */
	private String cscInfo = "";
	private String cpun = "";
	
	
	/**
	 * crashedNum and maxUploadNum go to the crashed_num and max_upload_num integer columns.
	 */
	private int crashedNum = 0;
	private int maxUploadNum = 0;
	/**
	 * No setter exists for this field, so every record reports 1.
	 */
	private int crashType = 1;
	private String uuid = "";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDei() {
		return dei;
	}

	public void setDei(String dei) {
		this.dei = dei;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getMach() {
		return mach;
	}

	/**
	 * Whatever is passed here is what getMach returns and what is written to the mach column.
	 */
	public void setMach(String dvi) {
		this.mach = dvi;
	}

	

	public String getOsInfo() {
		return osInfo;
	}

	public void setOsInfo(String osInfo) {
		this.osInfo = osInfo;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNwt() {
		return nwt;
	}

	public void setNwt(String nwt) {
		this.nwt = nwt;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCscInfo() {
		return cscInfo;
	}

	public void setCscInfo(String cscInfo) {
		this.cscInfo = cscInfo;
	}

	public String getCpun() {
		return cpun;
	}

	public void setCpun(String cpun) {
		this.cpun = cpun;
	}

	public int getCrashedNum() {
		return crashedNum;
	}

	public void setCrashedNum(int crashedNum) {
		this.crashedNum = crashedNum;
	}

	public int getMaxUploadNum() {
		return maxUploadNum;
	}

	public void setMaxUploadNum(int maxUploadNum) {
		this.maxUploadNum = maxUploadNum;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCrashType() {
		return crashType;
	}


}
