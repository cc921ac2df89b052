/*
 * Connects an ObdThrottlePositionWidget's value text and progress view to its fields by resource
 * id, and releases both fields on unbind.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.ProgressView;

public class ObdThrottlePositionWidget_ViewBinding implements Unbinder {
  private ObdThrottlePositionWidget target;

  public ObdThrottlePositionWidget_ViewBinding(ObdThrottlePositionWidget target) {
    this(target, target);
  }

  /**
   * The source is the view searched for the ids, and the target only receives the results, so the
   * two may differ.
   */
  public ObdThrottlePositionWidget_ViewBinding(ObdThrottlePositionWidget target, View source) {
    this.target = target;

    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'vProgress'", ProgressView.class);
  }

  @Override
  public void unbind() {
    ObdThrottlePositionWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields makes any repeat unbind hit the check above.
    this.target = null;

    target.vValue = null;
    target.vProgress = null;
  }
}
