// Plain stand-in for Google Play services' API client (no registry serves it): a type only.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
