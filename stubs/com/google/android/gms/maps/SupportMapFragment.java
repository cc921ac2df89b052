/*
 * Stand-in for Google Maps Android API v2's com.google.android.gms.maps.SupportMapFragment: only a field type
 * in PlanActivity, never placed.
 */
package com.google.android.gms.maps;

public class SupportMapFragment extends android.support.v4.app.Fragment {
}
