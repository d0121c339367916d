package com.google.android.apps.tvremote.util;

/**
 * Debug switches, off in this build.
 */
public final class Debug {

  /** When on, the device list also shows the recently connected boxes. */
  private static final boolean DEBUG_DEVICES = false;

  private Debug() {
  }

  public static boolean isDebugDevices() {
    return DEBUG_DEVICES;
  }
}
