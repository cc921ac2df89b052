/*
 * Binds the tint and bound ImageViews, an RpmMeterView and a TextView to an ObdRpmWidget by id,
 * and clears them on unbind. All four lookups run in the constructor and throw on an absent id or
 * a type mismatch.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.RpmMeterView;

public class ObdRpmWidget_ViewBinding implements Unbinder {
  private ObdRpmWidget target;

  public ObdRpmWidget_ViewBinding(ObdRpmWidget target) {
    this(target, target);
  }

  public ObdRpmWidget_ViewBinding(ObdRpmWidget target, View source) {
    this.target = target;

    target.vTint = Utils.findRequiredViewAsType(source, R.id.tint, "field 'vTint'", ImageView.class);
    target.vRpmMeter = Utils.findRequiredViewAsType(source, R.id.rpm_meter, "field 'vRpmMeter'", RpmMeterView.class);
    // The TextView for vRpm is found under id speed, so this layout must define that id.
    target.vRpm = Utils.findRequiredViewAsType(source, R.id.speed, "field 'vRpm'", TextView.class);
    target.vBound = Utils.findRequiredViewAsType(source, R.id.bound, "field 'vBound'", ImageView.class);
  }

  public void unbind() {
    ObdRpmWidget target = this.target;
    // Throws on a repeat unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTint = null;
    target.vRpmMeter = null;
    target.vRpm = null;
    target.vBound = null;
  }
}
