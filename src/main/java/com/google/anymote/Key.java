package com.google.anymote;

/**
 * The keys the remote sends to the box, and whether a key goes down or up. Their names travel as
 * text on the line protocol.
 */
public final class Key {

  private Key() {
  }

  public enum Code {
    BTN_MOUSE,
    KEYCODE_BACK,
    KEYCODE_DPAD_CENTER,
    KEYCODE_DPAD_DOWN,
    KEYCODE_DPAD_LEFT,
    KEYCODE_DPAD_RIGHT,
    KEYCODE_DPAD_UP,
    KEYCODE_EARLY_POWER,
    KEYCODE_ENTER,
    KEYCODE_HOME,
    KEYCODE_MENU,
    KEYCODE_ONKEY3D,
    KEYCODE_POWER,
    KEYCODE_VOLUME_DOWN,
    KEYCODE_VOLUME_UP
  }

  public enum Action {
    UP, DOWN
  }
}
