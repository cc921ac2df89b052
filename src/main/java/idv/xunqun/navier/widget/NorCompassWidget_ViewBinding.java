/*
 * Looks up five child views of a NorCompassWidget by resource id and stores them in its fields,
 * then clears those fields on unbind. Each lookup throws if the id is absent or the view found has
 * another type, so the layout must already hold all five ids when the binding is built.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class NorCompassWidget_ViewBinding implements Unbinder {
  private NorCompassWidget target;

  public NorCompassWidget_ViewBinding(NorCompassWidget target) {
    // Uses the widget as its own source, so every id is searched within the widget's own view
    // tree.
    this(target, target);
  }

  public NorCompassWidget_ViewBinding(NorCompassWidget target, View source) {
    this.target = target;

    target.vTint = Utils.findRequiredViewAsType(source, R.id.tint, "field 'vTint'", ImageView.class);
    target.vHeading = Utils.findRequiredViewAsType(source, R.id.heading, "field 'vHeading'", TextView.class);
    target.vDegree = Utils.findRequiredViewAsType(source, R.id.degree, "field 'vDegree'", TextView.class);
    target.vIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'vIndicator'", ImageView.class);
    target.vBound = Utils.findRequiredViewAsType(source, R.id.bound, "field 'vBound'", ImageView.class);
  }

  public void unbind() {
    NorCompassWidget target = this.target;
    // A second unbind throws here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTint = null;
    target.vHeading = null;
    target.vDegree = null;
    target.vIndicator = null;
    target.vBound = null;
  }
}
