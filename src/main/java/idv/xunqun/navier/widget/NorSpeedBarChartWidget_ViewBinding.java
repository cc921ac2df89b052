/*
 * Binds the one BarChartView with id barchart into a field of a NorSpeedBarChartWidget and nulls
 * that field on unbind; the lookup throws if the id is missing or the view there is not a
 * BarChartView.
 */
package idv.xunqun.navier.widget;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.BarChartView;

public class NorSpeedBarChartWidget_ViewBinding implements Unbinder {
  private NorSpeedBarChartWidget target;

  public NorSpeedBarChartWidget_ViewBinding(NorSpeedBarChartWidget target) {
    this(target, target);
  }

  public NorSpeedBarChartWidget_ViewBinding(NorSpeedBarChartWidget target, View source) {
    this.target = target;

    target.vBarChart = Utils.findRequiredViewAsType(source, R.id.barchart, "field 'vBarChart'", BarChartView.class);
  }

  public void unbind() {
    NorSpeedBarChartWidget target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind fails the check above.
    this.target = null;

    target.vBarChart = null;
  }
}
