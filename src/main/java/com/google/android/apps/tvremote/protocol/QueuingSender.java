package com.google.android.apps.tvremote.protocol;

import com.google.anymote.Key;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * The sender the app uses for its whole life. While no box is connected it queues commands; once
 * a connection hands it the box's sender it sends the queue in order, then passes each command
 * straight on.
 */
public final class QueuingSender implements ICommandSender {

  private final Queue<Consumer<ICommandSender>> queue = new ArrayDeque<>();
  private ICommandSender sender;

  /** Hands over the box's sender, or null when the box is gone. */
  public synchronized void setSender(ICommandSender sender) {
    this.sender = sender;
    while (sender != null && !queue.isEmpty()) {
      queue.remove().accept(sender);
    }
  }

  private synchronized void send(Consumer<ICommandSender> command) {
    if (sender != null) {
      command.accept(sender);
    } else {
      queue.add(command);
    }
  }

  @Override
  public void key(Key.Code code, Key.Action action) {
    send(s -> s.key(code, action));
  }

  @Override
  public void string(String text) {
    send(s -> s.string(text));
  }

  @Override
  public void flingUrl(String url) {
    send(s -> s.flingUrl(url));
  }

  @Override
  public void moveRelative(int dx, int dy) {
    send(s -> s.moveRelative(dx, dy));
  }
}
