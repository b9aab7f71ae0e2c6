/*
 * Declares the platform setup and SDK initialization steps for implementers.
 */
package db.op.api;

public interface UpdateImpl {
	/* 初始化OPMangager */
	public void initPlatform();
	/* SDK初始化 */
	public void initSDK();
}
