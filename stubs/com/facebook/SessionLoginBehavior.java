/*
 * Stand-in for Facebook SDK 3's login behaviours; the sign-in stand-in has one sign-in screen for all.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}
