/*
 * Binds an ImageView under id image and two TextViews under ids text and city into a
 * NorWeatherWidget, then nulls them on unbind. The constructor throws if any id is missing or has
 * another view type, so all three must exist in the source tree.
 */
package idv.xunqun.navier.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;

public class NorWeatherWidget_ViewBinding implements Unbinder {
  private NorWeatherWidget target;

  public NorWeatherWidget_ViewBinding(NorWeatherWidget target) {
    this(target, target);
  }

  public NorWeatherWidget_ViewBinding(NorWeatherWidget target, View source) {
    this.target = target;

    target.vImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'vImage'", ImageView.class);
    target.vText = Utils.findRequiredViewAsType(source, R.id.text, "field 'vText'", TextView.class);
    target.vCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'vCity'", TextView.class);
  }

  public void unbind() {
    NorWeatherWidget target = this.target;
    // Fails on a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vImage = null;
    target.vText = null;
    target.vCity = null;
  }
}
