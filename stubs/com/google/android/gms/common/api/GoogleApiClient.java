/*
 * Stand-in for Google Play services' GoogleApiClient (Google Sign-In and Play services can't be
 * had here). The callers only load it by name to learn that Play services are there; it has no
 * members.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
