/*
 * Binds the value and unit TextViews, a MordanMeterView and a color ImageView to an
 * ObdSpeedMordanWidget by id, and nulls each one on unbind. The constructor throws if any id is
 * missing or resolves to another type, so the layout must define all four.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.MordanMeterView;

public class ObdSpeedMordanWidget_ViewBinding implements Unbinder {
  private ObdSpeedMordanWidget target;

  public ObdSpeedMordanWidget_ViewBinding(ObdSpeedMordanWidget target) {
    // Searches the widget's own subtree for each id.
    this(target, target);
  }

  public ObdSpeedMordanWidget_ViewBinding(ObdSpeedMordanWidget target, View source) {
    this.target = target;

    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
    target.vMeter = Utils.findRequiredViewAsType(source, R.id.meter_view, "field 'vMeter'", MordanMeterView.class);
    target.vColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'vColor'", ImageView.class);
    target.vUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'vUnit'", TextView.class);
  }

  public void unbind() {
    ObdSpeedMordanWidget target = this.target;
    // Only the first unbind passes; later ones throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vValue = null;
    target.vMeter = null;
    target.vColor = null;
    target.vUnit = null;
  }
}
