/*
 * Lets an entry activity hand off to its update step.
 */
package db.op.api;

public interface EnterImpl {
	/* 活动跳转功能，用于跳转等操作 */
	public void toUpdate();
}
