/* Stand-in for the game platform SDK's feature switch (see cn.uc.gamesdk.UCGameSDK). */
package cn.uc.gamesdk.info;

public class FeatureSwitch {
	private final boolean first;
	private final boolean second;

	public FeatureSwitch(boolean first, boolean second) {
		this.first = first;
		this.second = second;
	}
}
