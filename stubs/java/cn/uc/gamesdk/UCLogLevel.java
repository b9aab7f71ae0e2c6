/* Stand-in for the game platform SDK's log levels (see UCGameSDK). */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG, ERROR
}
