package com.google.android.apps.tvremote;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.belvadex.funcontrol.MyMainActivity;
import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.android.apps.tvremote.util.Action;

/**
 * An activity that sends commands to the box. All of them share one connection; each hears when
 * it starts, succeeds or ends, on the UI thread.
 */
public class BaseActivity extends SherlockFragmentActivity {

  private ConnectionManager connectionManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    connectionManager = ConnectionManager.of(getApplication());
    super.onCreate(savedInstanceState);
    connectionManager.add(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    getConnectionManager().setFront(this);
  }

  @Override
  protected void onPause() {
    if (getConnectionManager().getFront() == this) {
      getConnectionManager().setFront(null);
    }
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    getConnectionManager().remove(this);
    super.onDestroy();
  }

  /** The phone's volume keys go to the box instead of changing the phone's own volume. */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
        Action.VOLUME_UP.execute(getCommands());
        return true;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        Action.VOLUME_DOWN.execute(getCommands());
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }
  }

  public ConnectionManager getConnectionManager() {
    return connectionManager;
  }

  /** Commands go to the connected box, or wait in its queue until one is connected. */
  public ICommandSender getCommands() {
    return getConnectionManager().getCommands();
  }

  /** Connects off the UI thread; onConnecting now, then onConnectionSuccessful or onDisconnected. */
  public void connectToDevice(RemoteDevice remoteDevice) {
    getConnectionManager().connect(remoteDevice);
  }

  public void onConnecting() {
  }

  public void onConnectionSuccessful(ICommandSender commandSender) {
  }

  public void onDisconnected() {
  }

  /** Called on the activity in front when a connection fails or drops: back to the device list. */
  public void showDevices() {
    Intent intent = MyMainActivity.createConnectIntent(this, null,
        getConnectionManager().getRecentlyConnected());
    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
  }
}
