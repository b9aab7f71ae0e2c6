/* Stand-in for the game platform SDK's screen orientations (see UCGameSDK). */
package cn.uc.gamesdk;

public enum UCOrientation {
	LANDSCAPE
}
