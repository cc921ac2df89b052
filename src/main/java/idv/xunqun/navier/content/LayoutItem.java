/*
 * Serializable layout record holding id, name, type, JSON text and fingerprint, plus two display
 * flags.
 */
package idv.xunqun.navier.content;

import java.io.Serializable;

public class LayoutItem implements Serializable {
	// layout的理論資料
	public long LAYOUT_ID;
	public String LAYOUT_NAME;
	public int LAYOUT_TYPE;
	public String LAYOUT_JSONSTR;
	public String LAYOUT_FINGERPRINT;
	

	// layout顯示用資料內容
	public boolean _isStored;
	public boolean _isEditable;
}
