package com.google.android.apps.tvremote.protocol;

import com.google.anymote.Key;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The sender the app uses for its whole life. While no box is connected it queues commands; once
 * a connection hands it the box's sender it sends the queue in order, then passes each command
 * straight on.
 */
public final class QueuingSender implements ICommandSender {

  /** One command, sent to whichever sender is there when it goes out. */
  private interface Command {
    void sendTo(ICommandSender sender);
  }

  private final Queue<Command> queue = new ArrayDeque<>();
  private ICommandSender sender;

  /** Hands over the box's sender, or null when the box is gone. */
  public synchronized void setSender(ICommandSender sender) {
    this.sender = sender;
    while (sender != null && !queue.isEmpty()) {
      queue.remove().sendTo(sender);
    }
  }

  private synchronized void send(Command command) {
    if (sender != null) {
      command.sendTo(sender);
    } else {
      queue.add(command);
    }
  }

  @Override
  public void key(final Key.Code code, final Key.Action action) {
    send(new Command() {
      @Override
      public void sendTo(ICommandSender s) {
        s.key(code, action);
      }
    });
  }

  @Override
  public void string(final String text) {
    send(new Command() {
      @Override
      public void sendTo(ICommandSender s) {
        s.string(text);
      }
    });
  }

  @Override
  public void flingUrl(final String url) {
    send(new Command() {
      @Override
      public void sendTo(ICommandSender s) {
        s.flingUrl(url);
      }
    });
  }

  @Override
  public void moveRelative(final int dx, final int dy) {
    send(new Command() {
      @Override
      public void sendTo(ICommandSender s) {
        s.moveRelative(dx, dy);
      }
    });
  }
}
