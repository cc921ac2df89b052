/*
 * Binds a TextView under id value and a ProgressView under id progress to an
 * ObdAbsoluteEngineLoadWidget, then clears both on unbind. The lookups throw if either id is
 * missing or the view found has another type.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.ProgressView;

public class ObdAbsoluteEngineLoadWidget_ViewBinding implements Unbinder {
  private ObdAbsoluteEngineLoadWidget target;

  public ObdAbsoluteEngineLoadWidget_ViewBinding(ObdAbsoluteEngineLoadWidget target) {
    // The widget serves as its own lookup root.
    this(target, target);
  }

  public ObdAbsoluteEngineLoadWidget_ViewBinding(ObdAbsoluteEngineLoadWidget target, View source) {
    this.target = target;

    target.vValue = Utils.findRequiredViewAsType(source, R.id.value, "field 'vValue'", TextView.class);
    target.vProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'vProgress'", ProgressView.class);
  }

  public void unbind() {
    ObdAbsoluteEngineLoadWidget target = this.target;
    // Nulling target below makes every later unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vValue = null;
    target.vProgress = null;
  }
}
