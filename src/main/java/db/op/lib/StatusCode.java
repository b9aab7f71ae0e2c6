/*
 * Shared result codes; SUCCESS and SDK_NO_INIT both equal 0, so context distinguishes them.
 */
package db.op.lib;

public class StatusCode {
	public static final int SUCCESS = 0; // 成功
	public static final int FAIL = -2; // 失败
	public static final int ERROR = -3; // 程序运行异常
	public static final int SDK_INIT_SUCCESS = 1; // sdk成功初始化
	public static final int SDK_NO_INIT = 0; // sdk未初始化
	public static final String REPORT_CONTENT = "REPORT_CONTENT"; // 报告文字
}
