/*
 * Binds a TrackDetailFragment's view fields to views found by id inside a source view, and routes
 * clicks on the speed and delete views to the fragment's onSpeed and onDelete. The constructor
 * does every lookup and listener setup at once. unbind reverses it by nulling the fragment's
 * fields and detaching both listeners. The two clickable views are held in fields here so unbind
 * can reach them. Calls run as the constructor first, then one unbind; a second unbind throws.
 */
package idv.xunqun.navier.screen.tracks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import idv.xunqun.navier.R;
import idv.xunqun.navier.view.PathView;

public class TrackDetailFragment_ViewBinding implements Unbinder {
  private TrackDetailFragment target;

  private View speedView;
  private View deleteView;

  public TrackDetailFragment_ViewBinding(final TrackDetailFragment target, View source) {
    this.target = target;

    target.vPanel = Utils.findRequiredViewAsType(source, R.id.panel, "field 'vPanel'", ViewGroup.class);
    target.vPath = Utils.findRequiredViewAsType(source, R.id.path, "field 'vPath'", PathView.class);
    View view;
    // The speed view is both a field and a click target, so it is looked up once untyped, then
    // cast for the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.speed, "field 'vSpeed' and method 'onSpeed'");
    target.vSpeed = Utils.castView(view, R.id.speed, "field 'vSpeed'", Button.class);
    speedView = view;
    // The debouncing listener filters rapid repeated clicks before calling doClick.
    speedView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSpeed();
      }
    });
    target.vMap = Utils.findRequiredViewAsType(source, R.id.map, "field 'vMap'", Button.class);
    target.vMax = Utils.findRequiredViewAsType(source, R.id.max, "field 'vMax'", TextView.class);
    target.vMin = Utils.findRequiredViewAsType(source, R.id.min, "field 'vMin'", TextView.class);
    target.vAvg = Utils.findRequiredViewAsType(source, R.id.avg, "field 'vAvg'", TextView.class);
    target.vHeight = Utils.findRequiredViewAsType(source, R.id.height, "field 'vHeight'", TextView.class);
    target.vDuration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'vDuration'", TextView.class);
    target.vDeviation = Utils.findRequiredViewAsType(source, R.id.deviation, "field 'vDeviation'", TextView.class);
    target.vFromTo = Utils.findRequiredViewAsType(source, R.id.fromto, "field 'vFromTo'", TextView.class);
    // The fragment has no field for the delete view; only its click handler is bound, so the view
    // is kept only here.
    view = Utils.findRequiredView(source, R.id.delete, "method 'onDelete'");
    deleteView = view;
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDelete();
      }
    });
  }

  @Override
  public void unbind() {
    TrackDetailFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here instead of touching
    // cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPanel = null;
    target.vPath = null;
    target.vSpeed = null;
    target.vMap = null;
    target.vMax = null;
    target.vMin = null;
    target.vAvg = null;
    target.vHeight = null;
    target.vDuration = null;
    target.vDeviation = null;
    target.vFromTo = null;

    // Clearing the listeners drops the anonymous handlers, which capture the fragment.
    speedView.setOnClickListener(null);
    speedView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
  }
}
