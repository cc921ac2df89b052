/*
 * Binds a needle ImageView, the value and unit TextViews, and an ImageView under id speed to an
 * ObdSpeedEngineLoadComboWidget, then clears them in unbind. Every lookup runs in the constructor
 * and throws on an absent id or a mismatched type.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class ObdSpeedEngineLoadComboWidget_ViewBinding implements Unbinder {
  private ObdSpeedEngineLoadComboWidget target;

  public ObdSpeedEngineLoadComboWidget_ViewBinding(ObdSpeedEngineLoadComboWidget target) {
    this(target, target);
  }

  public ObdSpeedEngineLoadComboWidget_ViewBinding(ObdSpeedEngineLoadComboWidget target, View source) {
    this.target = target;

    target.vNeedle = Utils.findRequiredViewAsType(source, R.id.needle, "field 'vNeedle'", ImageView.class);
    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
    // vSpeed is bound as an ImageView, so the view with id speed in this layout must be one.
    target.vSpeed = Utils.findRequiredViewAsType(source, R.id.speed, "field 'vSpeed'", ImageView.class);
    target.vUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'vUnit'", TextView.class);
  }

  public void unbind() {
    ObdSpeedEngineLoadComboWidget target = this.target;
    // Throws if unbind is called again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vNeedle = null;
    target.vValue = null;
    target.vSpeed = null;
    target.vUnit = null;
  }
}
