package com.google.android.apps.tvremote;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.android.apps.tvremote.protocol.AnymoteSender;
import com.google.android.apps.tvremote.protocol.QueuingSender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's one connection to a box, shared by every BaseActivity. It tells each live activity
 * when a connection starts, succeeds, fails or drops, always on the UI thread, and asks the
 * activity in front to show the devices when one fails or drops.
 */
public final class ConnectionManager implements AnymoteSender.Listener {

  private static ConnectionManager instance;

  private final Application application;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final QueuingSender commands = new QueuingSender();
  private final ArrayList<RemoteDevice> recentlyConnected = new ArrayList<RemoteDevice>();
  private final List<BaseActivity> activities = new ArrayList<BaseActivity>();
  private BaseActivity front;
  private RemoteDevice target;
  private AnymoteSender sender;
  /** Counts connection attempts, so that the answer to a superseded one is dropped. */
  private int attempt;

  private ConnectionManager(Application application) {
    this.application = application;
  }

  /** The application's manager; there is one application, but Robolectric makes one per test. */
  static ConnectionManager of(Application application) {
    if (instance == null || instance.application != application) {
      instance = new ConnectionManager(application);
    }
    return instance;
  }

  QueuingSender getCommands() {
    return commands;
  }

  /** The box connected or being connected to, or null. */
  public RemoteDevice getTarget() {
    return target;
  }

  public ArrayList<RemoteDevice> getRecentlyConnected() {
    return recentlyConnected;
  }

  void add(BaseActivity activity) {
    activities.add(activity);
  }

  void remove(BaseActivity activity) {
    activities.remove(activity);
  }

  void setFront(BaseActivity activity) {
    front = activity;
  }

  BaseActivity getFront() {
    return front;
  }

  void connect(final RemoteDevice device) {
    disconnectDevice();
    target = device;
    final int thisAttempt = ++attempt;
    for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
      activity.onConnecting();
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final AnymoteSender connected = new AnymoteSender(device, ConnectionManager.this);
          handler.post(new Runnable() {
            @Override
            public void run() {
              onConnected(thisAttempt, connected);
            }
          });
        } catch (IOException e) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              if (thisAttempt == attempt) {
                lose();
              }
            }
          });
        }
      }
    }, "connect " + device).start();
  }

  private void onConnected(int thisAttempt, AnymoteSender connected) {
    if (thisAttempt != attempt) {
      connected.disconnect();
      return;
    }
    sender = connected;
    recentlyConnected.remove(target);
    recentlyConnected.add(0, target);
    commands.setSender(connected);
    for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
      activity.onConnectionSuccessful(commands);
    }
  }

  @Override
  public void onConnectionLost(final AnymoteSender lost) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (lost == sender) {
          lose();
        }
      }
    });
  }

  /** A connection failed or dropped. */
  private void lose() {
    drop();
    if (front != null) {
      front.showDevices();
    }
  }

  /** Drops the connection, or the attempt under way, at the user's wish. */
  public void disconnectDevice() {
    attempt++;
    if (sender != null) {
      sender.disconnect();
    }
    if (target != null) {
      drop();
    }
  }

  /** Forgets the box and tells every live activity that it is disconnected. */
  private void drop() {
    sender = null;
    target = null;
    commands.setSender(null);
    for (BaseActivity activity : new ArrayList<BaseActivity>(activities)) {
      activity.onDisconnected();
    }
  }
}
