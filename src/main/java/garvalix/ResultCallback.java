package garvalix;

/**
 * Receives the integer result code of a processed message.
 */
public interface ResultCallback {
	/**
	 * 
	 * 信息处理结果回调。
	 */
	public void onResult(int rtn);
}
