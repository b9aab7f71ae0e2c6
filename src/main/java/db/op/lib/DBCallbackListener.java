/*
 * Generic callback delivering an integer code with a typed message.
 */
package db.op.lib;

public interface DBCallbackListener<T> {
	public abstract void callBack(int iCode,T msg);
}
