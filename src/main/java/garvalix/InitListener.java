/*
 * Callback passed through PlayerFacade.initialize that receives an ErrorCode, a version string and
 * a message.
 */
package garvalix;

public interface InitListener {
	void initResult(ErrorCode errorCode, String version, String message);
}
