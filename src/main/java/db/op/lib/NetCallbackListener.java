/*
 * Generic start, finish and error callbacks for a network task.
 */
package db.op.lib;

public interface NetCallbackListener<T>{
	public abstract void onCreate(T msg);
	public abstract void onFinish(T msg);
	public abstract void onError(T msg);
}
