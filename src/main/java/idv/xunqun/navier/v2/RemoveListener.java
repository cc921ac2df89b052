/*
 * Declares one callback that receives an int item order on removal.
 */
package idv.xunqun.navier.v2;

/**
 * remove listener
 *
 */
public interface RemoveListener {
	void onRemove(int item_order);
}
