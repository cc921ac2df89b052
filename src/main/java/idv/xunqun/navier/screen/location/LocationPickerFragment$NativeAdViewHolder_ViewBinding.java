/*
 * Binds a NativeAdViewHolder to its item view by looking up the required R.id.container view and
 * storing it in vContainer. unbind clears that reference and works once only; a second call throws
 * IllegalStateException.
 */
package idv.xunqun.navier.screen.location;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;

import idv.xunqun.navier.R;

public class LocationPickerFragment$NativeAdViewHolder_ViewBinding implements Unbinder {
    private LocationPickerFragment.NativeAdViewHolder target;

    public LocationPickerFragment$NativeAdViewHolder_ViewBinding(LocationPickerFragment.NativeAdViewHolder target, View source) {
        this.target = target;

        // Throws if R.id.container is missing from source or is not a ViewGroup.
        target.vContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.container, "field 'vContainer'", ViewGroup.class);
    }

    @Override
    public void unbind() {
        LocationPickerFragment.NativeAdViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vContainer = null;
    }
}
