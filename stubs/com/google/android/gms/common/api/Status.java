// Stand-in for Play services' Status (not served here): a finished call.
package com.google.android.gms.common.api;

/**
 * No status code or isSuccess, unlike Play services.
 */
public final class Status {
}
