package com.google.android.apps.tvremote.util;

import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.anymote.Key;

/**
 * A key press as one step: its key goes down, then up.
 */
public enum Action {
  VOLUME_UP(Key.Code.KEYCODE_VOLUME_UP),
  VOLUME_DOWN(Key.Code.KEYCODE_VOLUME_DOWN);

  private final Key.Code code;

  Action(Key.Code code) {
    this.code = code;
  }

  public void execute(ICommandSender sender) {
    sender.key(code, Key.Action.DOWN);
    sender.key(code, Key.Action.UP);
  }
}
