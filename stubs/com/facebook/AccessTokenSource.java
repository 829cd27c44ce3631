/*
 * Stand-in for the Facebook SDK's AccessTokenSource (the Facebook SDK and its sign-in service
 * can't be had here). Only the type is used: the callers pass null for it to AccessToken.
 */
package com.facebook;

public enum AccessTokenSource {
}
