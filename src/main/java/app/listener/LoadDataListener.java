/*
 * Single callback with no arguments, for completion of a data load.
 */
package app.listener;

public interface LoadDataListener {
	void onLoadDataComplete();

}
