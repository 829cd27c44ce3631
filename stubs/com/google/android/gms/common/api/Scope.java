/*
 * Stand-in for Google Play services' Scope (Google Sign-In and Play services can't be had here):
 * an OAuth scope to request.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    /** Creates a scope from its URI. */
    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
