/*
 * Binds a PlaceViewHolder to its row view: the title, address, go and distance text views become
 * holder fields, and clicks on the go button and on the root view call onGo and onRoot. The two
 * clickable views are kept in fields so unbind can detach their listeners after clearing the
 * holder's fields.
 */
package idv.xunqun.navier.screen.location;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import idv.xunqun.navier.R;

public class LocationPickerFragment$PlaceViewHolder_ViewBinding implements Unbinder {
    private LocationPickerFragment.PlaceViewHolder target;

    private View goView;

    private View rootView;

    public LocationPickerFragment$PlaceViewHolder_ViewBinding(final LocationPickerFragment.PlaceViewHolder target, View source) {
        this.target = target;

        target.vTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'vTitle'", TextView.class);
        target.vAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.address, "field 'vAddress'", TextView.class);
        View view;
        // One lookup feeds both the vGo field and the click listener; the view is kept in goView
        // so unbind can remove the listener.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.go, "field 'vGo' and method 'onGo'");
        target.vGo = butterknife.internal.Utils.castView(view, R.id.go, "field 'vGo'", TextView.class);
        goView = view;
        // DebouncingOnClickListener suppresses repeated clicks in quick succession, so a double
        // tap calls onGo only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onGo();
            }
        });
        target.vDistance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.distance, "field 'vDistance'", TextView.class);
        // R.id.root gets only a click handler and is not stored as a holder field.
        view = butterknife.internal.Utils.findRequiredView(source, R.id.root, "method 'onRoot'");
        rootView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onRoot();
            }
        });
    }

    @Override
    public void unbind() {
        LocationPickerFragment.PlaceViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The target is cleared before anything else, so a second unbind fails at the check above
        // instead of running again.
        this.target = null;

        target.vTitle = null;
        target.vAddress = null;
        target.vGo = null;
        target.vDistance = null;

        // Detaching the listeners stops the row views from holding a reference to the holder after
        // unbind.
        goView.setOnClickListener(null);
        goView = null;

        rootView.setOnClickListener(null);
        rootView = null;
    }
}
