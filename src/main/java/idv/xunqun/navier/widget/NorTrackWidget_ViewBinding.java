/*
 * Binds a PathView under id path and an ImageView under id demo to a NorTrackWidget, and clears
 * both in unbind. Either lookup throws if its id is absent or holds another view type.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.PathView;

public class NorTrackWidget_ViewBinding implements Unbinder {
  private NorTrackWidget target;

  public NorTrackWidget_ViewBinding(NorTrackWidget target) {
    this(target, target);
  }

  public NorTrackWidget_ViewBinding(NorTrackWidget target, View source) {
    this.target = target;

    target.vPath = Utils.findRequiredViewAsType(source, R.id.path, "field 'vPath'", PathView.class);
    target.vDemo = Utils.findRequiredViewAsType(source, R.id.demo, "field 'vDemo'", ImageView.class);
  }

  public void unbind() {
    NorTrackWidget target = this.target;
    // Unbind works only once: target is nulled next, so a second call ends up throwing here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPath = null;
    target.vDemo = null;
  }
}
