/*
 * Fills the color, needle and unit ImageViews and the value TextView of an ObdSpeedClassicWidget
 * from its layout, and nulls them on unbind. The lookups happen eagerly in the constructor and
 * throw if an id is missing or the view has another type.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class ObdSpeedClassicWidget_ViewBinding implements Unbinder {
  private ObdSpeedClassicWidget target;

  public ObdSpeedClassicWidget_ViewBinding(ObdSpeedClassicWidget target) {
    this(target, target);
  }

  public ObdSpeedClassicWidget_ViewBinding(ObdSpeedClassicWidget target, View source) {
    this.target = target;

    target.vColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'vColor'", ImageView.class);
    target.vNeedle = Utils.findRequiredViewAsType(source, R.id.needle, "field 'vNeedle'", ImageView.class);
    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
    // The unit view is looked up as an ImageView here, not as a TextView.
    target.vUnit = Utils.findRequiredViewAsType(source, R.id.unit, "field 'vUnit'", ImageView.class);
  }

  public void unbind() {
    ObdSpeedClassicWidget target = this.target;
    // A repeated unbind throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vColor = null;
    target.vNeedle = null;
    target.vValue = null;
    target.vUnit = null;
  }
}
