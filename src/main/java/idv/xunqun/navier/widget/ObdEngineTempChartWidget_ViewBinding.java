/*
 * Binds the needle and bound ImageViews and a TextView under id text of an
 * ObdEngineTempChartWidget by resource id, and nulls them on unbind. All three lookups happen in
 * the constructor, which throws if an id is absent or the view has another type.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class ObdEngineTempChartWidget_ViewBinding implements Unbinder {
  private ObdEngineTempChartWidget target;

  public ObdEngineTempChartWidget_ViewBinding(ObdEngineTempChartWidget target) {
    // Passes the widget as source, so the ids resolve within its own children.
    this(target, target);
  }

  public ObdEngineTempChartWidget_ViewBinding(ObdEngineTempChartWidget target, View source) {
    this.target = target;

    target.vNeedle = Utils.findRequiredViewAsType(source, R.id.needle, "field 'vNeedle'", ImageView.class);
    target.vBound = Utils.findRequiredViewAsType(source, R.id.bound, "field 'vBound'", ImageView.class);
    target.vText = Utils.findRequiredViewAsType(source, R.id.text, "field 'vText'", TextView.class);
  }

  public void unbind() {
    ObdEngineTempChartWidget target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vNeedle = null;
    target.vBound = null;
    target.vText = null;
  }
}
