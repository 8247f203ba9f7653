package com.google.android.gms.analytics.internal;

/**
 * Stand-in for the analytics library's hit command, named by the app's analytics interfaces.
 */
public class Command {
}
