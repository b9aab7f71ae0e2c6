/* Stand-in for the game platform SDK's callback interface (see UCGameSDK). */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
