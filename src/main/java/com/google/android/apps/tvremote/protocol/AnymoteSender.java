package com.google.android.apps.tvremote.protocol;

import android.util.Log;

import com.google.android.apps.tvremote.RemoteDevice;
import com.google.anymote.Key;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to one box over one TCP connection, one text line a command:
 * "KEY DOWN KEYCODE_HOME", "TEXT hello", "FLING intent:...", "MOVE 6 -3". Lines are written in
 * order on a thread of their own. A failed write, or the box closing the connection, ends the
 * connection and is reported once to the listener.
 */
public final class AnymoteSender implements ICommandSender {

  public interface Listener {
    void onConnectionLost(AnymoteSender sender);
  }

  private static final String LOG_TAG = "AnymoteSender";
  private static final int CONNECT_TIMEOUT_MS = 5000;

  private final Socket socket = new Socket();
  private final Writer out;
  private final ExecutorService writer = Executors.newSingleThreadExecutor();
  private final Listener listener;
  private boolean closed;
  private final Runnable closer = new Runnable() {
    @Override
    public void run() {
      close();
    }
  };

  /** Connects to the box; blocks until connected, so call it off the UI thread. */
  public AnymoteSender(RemoteDevice device, Listener listener) throws IOException {
    this.listener = listener;
    try {
      socket.connect(new InetSocketAddress(device.getAddress(), device.getPort()), CONNECT_TIMEOUT_MS);
    } catch (IOException e) {
      socket.close();
      throw e;
    }
    out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
    Thread watcher = new Thread(new Runnable() {
      @Override
      public void run() {
        watch();
      }
    }, LOG_TAG);
    watcher.setDaemon(true);
    watcher.start();
  }

  /** The box sends nothing back, so the end of its stream means it closed the connection. */
  private void watch() {
    try {
      InputStream in = socket.getInputStream();
      while (in.read() != -1) {
      }
    } catch (IOException e) {
      Log.d(LOG_TAG, "read: " + e);
    }
    lost();
  }

  private synchronized void line(final String line) {
    if (closed) {
      return;
    }
    writer.execute(new Runnable() {
      @Override
      public void run() {
        try {
          out.write(line.replace('\n', ' ').replace('\r', ' '));
          out.write('\n');
          out.flush();
        } catch (IOException e) {
          Log.w(LOG_TAG, "write failed: " + e);
          lost();
        }
      }
    });
  }

  /** True for the one call that ends the connection; no line is queued after it. */
  private synchronized boolean end() {
    boolean wasOpen = !closed;
    closed = true;
    return wasOpen;
  }

  private void lost() {
    if (end()) {
      writer.execute(closer);
      listener.onConnectionLost(this);
    }
  }

  /** Ends the connection after the lines already asked for are written; reports nothing. */
  public void disconnect() {
    if (end()) {
      writer.execute(closer);
    }
  }

  private void close() {
    writer.shutdown();
    try {
      socket.close();
    } catch (IOException e) {
      Log.d(LOG_TAG, "close: " + e);
    }
  }

  @Override
  public void key(Key.Code code, Key.Action action) {
    line("KEY " + action + " " + code);
  }

  @Override
  public void string(String text) {
    line("TEXT " + text);
  }

  @Override
  public void flingUrl(String url) {
    line("FLING " + url);
  }

  @Override
  public void moveRelative(int dx, int dy) {
    line("MOVE " + dx + " " + dy);
  }
}
