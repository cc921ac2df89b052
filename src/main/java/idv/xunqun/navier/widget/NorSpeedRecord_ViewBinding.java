/*
 * Binds the PathView with id path to the vPath field of a NorSpeedRecord and releases it on
 * unbind; the lookup throws if the layout lacks that id or holds another view type there.
 */
package idv.xunqun.navier.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.PathView;

public class NorSpeedRecord_ViewBinding implements Unbinder {
  private NorSpeedRecord target;

  public NorSpeedRecord_ViewBinding(NorSpeedRecord target) {
    this(target, target);
  }

  public NorSpeedRecord_ViewBinding(NorSpeedRecord target, View source) {
    this.target = target;

    target.vPath = Utils.findRequiredViewAsType(source, R.id.path, "field 'vPath'", PathView.class);
  }

  public void unbind() {
    NorSpeedRecord target = this.target;
    // Only the first unbind succeeds; every later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPath = null;
  }
}
