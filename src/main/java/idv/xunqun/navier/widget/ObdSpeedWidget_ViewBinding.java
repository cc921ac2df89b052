/*
 * Binds four child views of an ObdSpeedWidget to its fields by resource id, and clears them again
 * later. The constructor looks up each id under a source view and fails at once if a view is
 * missing or of the wrong type. The unbind method nulls the same four fields and may run only once
 * per binding.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.SpeedMeterView;

public class ObdSpeedWidget_ViewBinding implements Unbinder {
  private ObdSpeedWidget target;

  public ObdSpeedWidget_ViewBinding(ObdSpeedWidget target) {
    // Uses the widget itself as the view tree to search for the ids.
    this(target, target);
  }

  public ObdSpeedWidget_ViewBinding(ObdSpeedWidget target, View source) {
    this.target = target;

    target.vTint = Utils.findRequiredViewAsType(source, R.id.tint, "field 'vTint'", ImageView.class);
    target.vSpeedMeter = Utils.findRequiredViewAsType(source, R.id.speed_meter, "field 'vSpeedMeter'", SpeedMeterView.class);
    target.vSpeed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'vSpeed'", TextView.class);
    target.vBound = Utils.findRequiredViewAsType(source, R.id.bound, "field 'vBound'", ImageView.class);
  }

  @Override
  public void unbind() {
    ObdSpeedWidget target = this.target;
    // A second call throws here, since the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vTint = null;
    target.vSpeedMeter = null;
    target.vSpeed = null;
    target.vBound = null;
  }
}
