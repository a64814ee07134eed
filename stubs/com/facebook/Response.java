/*
 * Stand-in for Facebook SDK 3's Graph API response: the sign-in stand-in has no server to answer.
 */
package com.facebook;

public class Response {
}
