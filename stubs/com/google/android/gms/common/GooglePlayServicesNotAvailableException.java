/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException
 * (Play services can't be had here): the checked exception MapsInitializer.initialize declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
