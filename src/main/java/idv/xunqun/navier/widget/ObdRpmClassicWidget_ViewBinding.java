/*
 * Assigns the color and needle ImageViews and a value TextView from an ObdRpmClassicWidget's
 * layout to its fields, and nulls them in unbind. Each lookup throws on a missing id or a view of
 * another type, so all three ids must be present before construction.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class ObdRpmClassicWidget_ViewBinding implements Unbinder {
  private ObdRpmClassicWidget target;

  public ObdRpmClassicWidget_ViewBinding(ObdRpmClassicWidget target) {
    this(target, target);
  }

  public ObdRpmClassicWidget_ViewBinding(ObdRpmClassicWidget target, View source) {
    this.target = target;

    target.vColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'vColor'", ImageView.class);
    target.vNeedle = Utils.findRequiredViewAsType(source, R.id.needle, "field 'vNeedle'", ImageView.class);
    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
  }

  public void unbind() {
    ObdRpmClassicWidget target = this.target;
    // Unbind works once; afterwards target is null and this line throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vColor = null;
    target.vNeedle = null;
    target.vValue = null;
  }
}
