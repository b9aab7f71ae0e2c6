/* Stand-in for the game platform SDK's login screen types (see UCGameSDK). */
package cn.uc.gamesdk;

public enum UCLoginFaceType {
	USE_WIDGET
}
