/* Stand-in for the game platform SDK's UI styles (see UCGameSDK). */
package cn.uc.gamesdk;

public enum UCUIStyle {
	STANDARD
}
