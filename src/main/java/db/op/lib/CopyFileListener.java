/*
 * Generic progress callbacks for a copy: start with total size, progress, finish, error.
 */
package db.op.lib;

public interface CopyFileListener<T> {
	public abstract void onCreate(int iMaxSize,T msg);
	public abstract void update(int iNowSize,T msg);
	public abstract void onFinish(T msg);
	public abstract void onError(T msg);
}
