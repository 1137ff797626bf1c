/*
 * Plain stand-in for Google Play services (analytics, ads, API client), which are not rebuilt
 * here. Nothing is sent anywhere.
 */
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
