/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.prilefen.notificationandroidhandler;

public abstract class PlaceholderBase {
}
