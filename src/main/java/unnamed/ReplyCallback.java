package unnamed;

/**
 * When a send is refused before dispatch, RequestManager calls back with msgType -1 and resultCode
 * -20.
 */
public interface ReplyCallback {
	/**
	 * 消息发送结果；
	 * 
	 * @param msgType
	 * 			对应发送时传入的messageType
	 * @param resultCode
	 * 			消息发送结果；网络不可用或超时等错误：resultCode == -20；
	 * @param data
	 * 			消息结果
	 */
	void onReply(int msgType, int resultCode, Object data);
}
