package com.google.android.apps.tvremote.protocol;

import com.google.anymote.Key;

/**
 * The commands the remote can send to a box.
 */
public interface ICommandSender {

  void key(Key.Code code, Key.Action action);

  void string(String text);

  /** Asks the box to open a URL or an intent: URI. */
  void flingUrl(String url);

  void moveRelative(int dx, int dy);
}
