/*
 * Hosts a phone-side TV remote: a two-page pager (control and forum pages) with a bottom tab bar,
 * a sliding drawer that lists set-top boxes found by UDP broadcast discovery, and key, touch and
 * speech input forwarded to the connected box. Discovery runs from onStart to onStop; each
 * advertisement reaches BroadcastHandler, is deduplicated by address in TrackedDevices, and is
 * shown through DeviceFinderListAdapter. Connection callbacks from the base class set
 * isConnected_, isConnecting and previousRemoteDevice, which the adapter reads to draw each row's
 * connect button. UI changes from those callbacks are posted through mHandler.
 */
package com.belvadex.funcontrol;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.android.apps.tvremote.BaseActivity;
import com.google.android.apps.tvremote.BroadcastAdvertisement;
import com.google.android.apps.tvremote.BroadcastDiscoveryClient;
import com.google.android.apps.tvremote.RemoteDevice;
import com.google.android.apps.tvremote.protocol.ICommandSender;
import com.google.android.apps.tvremote.util.Debug;
import com.google.android.apps.tvremote.widget.KeyCodeButton;
import com.google.anymote.Key;
import com.branotro.tv.model.VodRecommendBean;
import com.belvadex.funcontrol.speech.SpeechService;
import com.belvadex.funcontrol.view.MultiDirectionSlidingDrawer;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements KeyCodeHandler so remote buttons report press and release here, and each one becomes
 * a key command on the current connection.
 */
public class MyMainActivity extends BaseActivity implements KeyCodeButton.KeyCodeHandler {

  /** Constant used to match the callback when starting the WiFi settings Activity. */
  private static final int CODE_WIFI_SETTINGS = 1;

  /**
   * True only between onResume and onPause; BroadcastHandler drops delayed messages while it is
   * false.
   */
  private boolean active; 

  private AlertDialog confirmationDialog;

  /** UDP broadcast related members. */
  public static final int BROADCAST_RESPONSE = 100;
  /**
   * Shared "what" code for every DelayedMessage, so a single removeMessages(DELAYED_MESSAGE)
   * cancels all pending timeouts and device-found events.
   */
  private static final int DELAYED_MESSAGE = 101;
  private static final String LOG_TAG = "DeviceFinder";
  /**
   * Subnet broadcast address computed in onStart and handed to each new BroadcastDiscoveryClient
   * in startBroadcast.
   */
  private InetAddress broadcastAddress;
  private Thread broadcastClientThread;
  private BroadcastDiscoveryClient broadcastClient;

  private BroadcastHandler broadcastHandler;

  /** Remote device found information. */
  private DeviceFinderListAdapter dataAdapter;
  /**
   * Read from the launch intent and replaced in showDevices; the adapter lists these after the
   * tracked devices only in debug mode.
   */
  private List<RemoteDevice> recentlyConnectedDevices;
  /**
   * The last target reported by the connection callbacks; getView compares each row's address with
   * it to decide which row shows the connected or connecting state.
   */
  protected RemoteDevice previousRemoteDevice;
  /**
   * Devices found in the current discovery round, cleared by the refresh button.
   */
  private TrackedDevices trackedDevices;

  private ListView stbList;

  private TextView tv_wifi;

  private Vibrator vibrator;//震动
  
  public static final String EXTRA_REMOTE_DEVICE = "remote_device";
  public static final String EXTRA_RECENTLY_CONNECTED = "recently_connected";

  private WifiManager wifiManager;

  private TextView title;

  private TextView wifiName;

  private ImageView arrow;

  /**
   * Count shown in the drawer title; getRemoteDevice resets it to the tracked size each time a row
   * is fetched.
   */
  private int devicesCount;

  private  View mOpenButton;

  private  View refresh;
  private MultiDirectionSlidingDrawer mDrawer;

  /**
   * Tracks whether showSlidingDrawerTitle last opened the drawer, so setdevicesCount knows whether
   * to show the found-device count.
   */
  private boolean isOpened;

  private String[] mTabTitles;

  private ActionBar mActionBar;

  /**
   * Set by onConnectionSuccessful and cleared by onConnecting and onDisconnected.
   */
  private boolean isConnected_ = false;

  private Fragment fragment_bbs;

  private TextView tv_bbs_main, tv_control_main,tv_moive_main;
  private LinearLayout[] linearLayouts ;
  Fragment fragment_main,fragment_control;
  private List<Fragment> listViews ;


  private ViewPager movieViewPager;
  private ViewPagerNoScroll mainViewPager;
  private List<Fragment> mFragmentList;

  private View mainView;

  /**
   * setContentView already triggers onContentChanged, which looks up mDrawer and mOpenButton
   * before initTitile attaches the drawer listeners to them.
   */
  @Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_main);

	InitMainViewPager(savedInstanceState);
	initTitile();
	InitBottomView();
	startHoverService();
	mainView = this.findViewById(R.id.main_lay);


	
	vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);//震动

}

  /**
   * Binds rather than starts the speech service; once bound, the service gets mHandler and
   * recognized text is sent to the box as a string command.
   */
  private void startHoverService() {
	  
	       Intent intent = new Intent(MyMainActivity.this, SpeechService.class);
	       bindService(intent, conn, Context.BIND_AUTO_CREATE); // 绑定服务
	}
  
  /**
   * Created with the activity, so it runs on the main thread. Messages carry recognized text under
   * the bundle key "str". Runnables posted to it run directly and skip handleMessage, which is why
   * the UI helpers below can share it.
   */
  private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = msg.getData().getString("str");
			Log.d("AnymoteSender", "handleMessage..str = " + str);
			getCommands().string(str);
		}
	};
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The binder is cast to the service's own binder class, so this connection only works
			// for the in-process SpeechService.
			SpeechService.MyBinder hoverServiceBinder = (SpeechService.MyBinder) service;
			SpeechService hoverService = hoverServiceBinder.getService();
			hoverService.setHandler(mHandler);
		}
	};

  /**
   * Refreshes the WiFi label because the network may have changed while the activity was paused.
   */
  @Override
protected void onResume() {
	super.onResume();
	String str = getNetworkName();
	if(!TextUtils.isEmpty(str)){
		wifiName.setText(str);
	}else{
		wifiName.setText(getString(R.string.no_wifi));
	}
	// Reopens the gate that BroadcastHandler checks before acting on delayed messages.
	active=true;
	MobclickAgent.onResume(this);
}

  /**
   * Builds the device-finder state and title bar. The adapter and the tracked set are created
   * before the ListView gets the adapter, so the first getCount sees an empty, non-null set.
   */
  private void initTitile(){
	dataAdapter = new DeviceFinderListAdapter();
	trackedDevices = new TrackedDevices();
	wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);	
	devicesCount = 0;
	title = (TextView) findViewById(R.id.title_devices);	
	wifiName = (TextView) findViewById(R.id.wifi_name);	
	tv_wifi=(TextView) findViewById(R.id.tv_wifi);
	arrow = (ImageView) findViewById(R.id.title_awrrows);
	mOpenButton = findViewById(R.id.title_open);
	refresh = findViewById(R.id.refresh);

	String str = getNetworkName();
	if(!TextUtils.isEmpty(str)){
		wifiName.setText(str);
		tv_wifi.setVisibility(View.VISIBLE);
	}else{
		wifiName.setText(getString(R.string.no_wifi));
		tv_wifi.setVisibility(View.GONE);
	}

	// Scrolls the list to the top and rebinds the rows, then toggles the drawer by its current
	// state.
	mOpenButton.setOnClickListener(new View.OnClickListener() {

	  @Override
	  public void onClick(View arg0) {
		  	stbList.smoothScrollToPosition(0);
		    dataAdapter.notifyDataSetChanged();
		  	if(!mDrawer.isOpened()){
		  	  showSlidingDrawerTitle(true);
		    }else{
		      showSlidingDrawerTitle(false);
	        }
		  }
		});

		  // Starts a fresh discovery round: clears the found devices, resets the title count to
		  // zero, then restarts the client through startBroadcast.
		  refresh.setOnClickListener(new View.OnClickListener() {
			  
			  @Override
			  public void onClick(View arg0) {
				  if(trackedDevices!=null){
					  trackedDevices.clear();
					  dataAdapter.notifyDataSetChanged();
				  }
				  
				  devicesCount = 0;	
				  setdevicesCount();		
				  startBroadcast();
			  }
		  });
		  
		  // Extras written by createConnectIntent; both are null when the activity is started some
		  // other way.
		  previousRemoteDevice =  getIntent().getParcelableExtra(EXTRA_REMOTE_DEVICE);
		  recentlyConnectedDevices =  getIntent().getParcelableArrayListExtra(EXTRA_RECENTLY_CONNECTED);
		  
		  broadcastHandler = new BroadcastHandler();
		  wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		  stbList = (ListView) findViewById(R.id.list_devices);
		  stbList.setOnItemClickListener(selectHandler);
		  stbList.setAdapter(dataAdapter);
}
  
  /**
   * Bottom tabs map to pager pages as follows: the first two layouts both select page 0 (control)
   * and the third selects page 1 (forum). Tab highlighting itself happens in
   * MainOnPageChangeListener.
   */
  private void InitBottomView(){
  	linearLayouts = new LinearLayout[3];
  	linearLayouts[0] = (LinearLayout) findViewById(R.id.ll_moive_main);
  	linearLayouts[1] = (LinearLayout) findViewById(R.id.ll_control_main);
  	linearLayouts[2] = (LinearLayout) findViewById(R.id.ll_bbs_main);
  	tv_moive_main = (TextView) findViewById(R.id.tv_moive_main);
  	tv_control_main = (TextView) findViewById(R.id.tv_control_main);
  	tv_bbs_main = (TextView) findViewById(R.id.tv_bbs_main);
  	
  	linearLayouts[0].setOnClickListener(new MainPageOnClickListener(0,linearLayouts));
  	
  	linearLayouts[1].setOnClickListener(new MainPageOnClickListener(0,linearLayouts));
  	
  	linearLayouts[2].setOnClickListener(new MainPageOnClickListener(1,linearLayouts));

  	// Highlights tab 1 at startup because pager page 0, the control page, maps to tab index 1.
  	setBottomUI(1, linearLayouts,R.drawable.bottom_selected_bg,R.drawable.bottom_pressed);
  	
  }



  		/**
  		 * The pager holds two fragments: the control fragment at position 0 and the forum fragment
  		 * at position 1.
  		 */
  		private void InitMainViewPager(Bundle savedInstanceState){
  			mainViewPager = (ViewPagerNoScroll) findViewById(R.id.main_page);	
  			// With a limit of 2, both pages stay created, so the casts to fragment_control and
  			// fragment_bbs in onKeyDown always hit live instances.
  			mainViewPager.setOffscreenPageLimit(2);
  			listViews = new ArrayList<Fragment>();
  			
  			fragment_main = new Fragment_Main();
  			fragment_control = new MainControlFragment();
  			
  			fragment_bbs = new Fragment_bbs();
  			
  			listViews.add(fragment_control);
  			listViews.add(fragment_bbs);
  			
  			mainViewPager.setAdapter(new MyPagerAdapter2(getSupportFragmentManager(),listViews));
  			mainViewPager.setCurrentItem(0);
  			mainViewPager.setOnPageChangeListener(new MainOnPageChangeListener());
  			// Any touch on the pager closes the drawer. Returning false lets the pager still
  			// handle the event.
  			mainViewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					showSlidingDrawerTitle(false);
					return false;
				}
			});
  			
  		}


  		/**
  		 * Keeps the tab bar in step with the pager, including page changes made by
  		 * MainPageOnClickListener.
  		 */
  		public class MainOnPageChangeListener implements ViewPager.OnPageChangeListener{

  			@Override
  			public void onPageScrollStateChanged(int arg0) {
  				
  			}

  			@Override
  			public void onPageScrolled(int arg0, float arg1, int arg2) {
  				
  			}

  			@Override
  			public void onPageSelected(int arg0) {
  				// Shifts by one because tab 0 has no page of its own. For example, page 0
  				// highlights tab 1 (control) and page 1 highlights tab 2 (forum).
  				setBottomUI(arg0+1, linearLayouts,R.drawable.bottom_selected_bg,R.drawable.bottom_pressed);
  			}
  			
  		}
  		
  		
  		public void changeMovieDetailsView(VodRecommendBean.RecommendInfo mRecommendInfo){
  			((Fragment_Main)fragment_main).changeMovieDetailsView(mRecommendInfo);
  		}

  
  /**
   * Clearing active and removing DELAYED_MESSAGE stops a pending device-found event from firing
   * while the activity is in the background.
   */
  @Override
protected void onPause() {
	  active=false;
	  broadcastHandler.removeMessages(DELAYED_MESSAGE);
	  super.onPause();
	  MobclickAgent.onPause(this);
}
  
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 /**
  * Opening always animates and shows the found-device count. Closing only happens if the drawer is
  * actually open, and if a box is connected it also stops the running discovery client.
  */
 private void showSlidingDrawerTitle(boolean show){
	    if(show){
		  isOpened = true;
		  mDrawer.animateOpen();
		  arrow.setBackgroundResource(R.drawable.arrows_con_up);
		  title.setText(getString(R.string.finded_device_count,devicesCount));
		}else if(mDrawer.isOpened()){
		  isOpened = false;
		  mDrawer.animateClose();
		  arrow.setBackgroundResource(R.drawable.arrows_con_down);
		  if(isConnected_){
			title.setText(getString(R.string.connected_device));
			if(broadcastClient!=null){
				broadcastClient.stop();
			}
		  }else{
			title.setText(getString(R.string.not_connected_device));
		  }  
		}
 }
 
 /**
  * Rewrites the title without animating: the count while the drawer is open, otherwise the
  * connection state.
  */
 private void setdevicesCount(){
	 if(isOpened)
		 title.setText(getString(R.string.finded_device_count,devicesCount));
	 else{
		 if(isConnected_)
			 title.setText(getString(R.string.connected_device));
		else
			title.setText(getString(R.string.not_connected_device));
	 }
 }

  /**
   * Volume keys update the connection target's stored volume by one step and refresh the control
   * fragment. Back first lets the forum page or the movie-detail view handle it, and otherwise
   * sends the task to the background instead of finishing.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
	boolean canEvent = false;
    switch(keyCode){
      case KeyEvent.KEYCODE_VOLUME_UP:
    	((MainControlFragment)fragment_control).updataCurVolumeUI();
    	// The stored volume only changes while a target exists; the control fragment's volume UI
    	// is refreshed either way.
    	if(getConnectionManager().getTarget()!=null){
    		getConnectionManager().getTarget().setCurVolume(getConnectionManager().getTarget().getCurVolume()+1);
    		((MainControlFragment)fragment_control).addVoice(true);
    	}
        break;
      case KeyEvent.KEYCODE_VOLUME_DOWN:
    	((MainControlFragment)fragment_control).updataCurVolumeUI();
    	if(getConnectionManager().getTarget()!=null){
    		getConnectionManager().getTarget().setCurVolume(getConnectionManager().getTarget().getCurVolume()-1);
    		((MainControlFragment)fragment_control).addVoice(false);
    	}
        break;
      case KeyEvent.KEYCODE_BACK:
    	  // On the forum page, the fragment's own back handling is tried first. If it returns
    	  // false, the key is reported as not handled and the task stays in front.
    	  if(mainViewPager.getCurrentItem()==1){
    		  canEvent = ((Fragment_bbs)fragment_bbs).onKeyDown(keyCode, event);
    		  if(!canEvent)
    			  return false;
    	  }else if(mainViewPager.getCurrentItem()==0){
    		  if(((Fragment_Main)fragment_main).curMoiveView==Fragment_Main.MOIVECONST.MOIVE_DETAILS){
    			  ((Fragment_Main)fragment_main).changeMovieDetailsView(null);
    			  return false;
    		  }
    	  }
    	  // Moves the task to the background without destroying the activity, so the connection
    	  // and bound service stay in place.
    	  moveTaskToBack(true); 
        break;
      default:
        break;
    }
    return super.onKeyDown(keyCode, event);

  }
  
  /**
   * The slot equal to index gets the selected drawable and every other slot gets bottom_normal;
   * the normal argument does not take part. Text colours are set only for index 0 to 2, so any
   * other index leaves them unchanged.
   */
  public void setBottomUI(int index,LinearLayout[] lays,int normal,int selected){
  	for(int k=0;k<lays.length;k++){
  		if(index==k)
  		lays[k].setBackgroundResource(selected);
  		else
  			lays[k].setBackgroundResource(R.drawable.bottom_normal);
  	}
  	switch (index) {
	case 0:
	  	tv_moive_main.setTextColor(getResources().getColor(R.color.white));
	  	tv_control_main.setTextColor(getResources().getColor(R.color.gray3));
	  	tv_bbs_main.setTextColor(getResources().getColor(R.color.gray3));
		break;
	case 1:
	  	tv_moive_main.setTextColor(getResources().getColor(R.color.gray3));
	  	tv_control_main.setTextColor(getResources().getColor(R.color.white));
	  	tv_bbs_main.setTextColor(getResources().getColor(R.color.gray3));
		break;
	case 2:
	  	tv_moive_main.setTextColor(getResources().getColor(R.color.gray3));
	  	tv_control_main.setTextColor(getResources().getColor(R.color.gray3));
	  	tv_bbs_main.setTextColor(getResources().getColor(R.color.white));
		break;		
	default:
		break;
	}

  }

  /**
   * Completes the press that onTouch started by sending the UP action for the same key code.
   */
  @Override
  public void onRelease(Key.Code keyCode) {
    getCommands().key(keyCode, Key.Action.UP);
  }

  /**
   * Gives haptic and sound feedback even when keyCode is null, but only sends a DOWN command for a
   * non-null code.
   */
  @Override
  public void onTouch(Key.Code keyCode) {
	vibrator.vibrate(40);//震动
	playClick();

    if (keyCode != null){
      getCommands().key(keyCode, Key.Action.DOWN);
    }
  }

  /**
   * Vibrates only for DOWN, but plays the click and sends the command for every action.
   */
  public void onTouch(Key.Code keyCode, Key.Action action) {
    if(action.equals(Key.Action.DOWN)){
      vibrator.vibrate(40);//震动 
    }

   playClick();
    getCommands().key(keyCode, action);
  
  }


  /**
   * Plays the button clicking sound.
   */
  private void playClick() {
	// Uses the system key-click effect, so the sound follows the device's sound settings.
	AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	audio.playSoundEffect(AudioManager.FX_KEY_CLICK);
  }

  /**
   * Runs from inside setContentView, so these lookups are done before onCreate reaches initTitile,
   * whose listeners use mDrawer.
   */
  @Override
  public void onContentChanged() {
	super.onContentChanged();
	mOpenButton = findViewById(R.id.title_open);
    mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
  }

  /**
   * Replaces the debug-mode list tail with the connection manager's current recently-connected
   * list.
   */
  @Override
  public void showDevices() {
    recentlyConnectedDevices = getConnectionManager().getRecentlyConnected();
    dataAdapter.notifyDataSetChanged();
  }

  /**
   * Cancels any pending device-found event and dismisses the confirmation dialog if it is showing.
   */
  private void showOtherDevices() {
    broadcastHandler.removeMessages(DELAYED_MESSAGE);    
    if ((confirmationDialog != null) && confirmationDialog.isShowing()) {
      confirmationDialog.dismiss();
    }
  }

  /**
   * The broadcast address must be known before discovery starts. If it cannot be obtained, the
   * result is set to cancelled and discovery is skipped for this start.
   */
  @Override
  protected void onStart() {
    super.onStart();
    try {
          broadcastAddress = getBroadcastAddress();
    } catch (IOException e) {
      Log.e(LOG_TAG, "Failed to get broadcast address");
      setResult(RESULT_CANCELED, null);
      return;
    }
    startBroadcast();
}

/**
 * Stopping and nulling the client here is why startBroadcast checks for null before stopping it
 * again.
 */
@Override
protected void onStop() {
  if (broadcastClient != null) {
    broadcastClient.stop();
    broadcastClient = null;
  }
  super.onStop();
}

/**
 * After returning from the wireless settings screen, discovery restarts only if WiFi now has an
 * address; otherwise the no-WiFi dialog is shown again.
 */
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  Log.d(LOG_TAG, "ActivityResult: " + requestCode + ", " + resultCode);

  if (requestCode == CODE_WIFI_SETTINGS) {
      if (!isWifiAvailable()) {
        buildNoWifiDialog().show();
      } else {
        startBroadcast();
      }
    }

}

/**
 * Drops the current connection, pauses the calling thread for one second, then connects. When
 * called from a row or button click, the calling thread is the UI thread.
 */
private void connectToEntry(RemoteDevice remoteDevice) {
  getConnectionManager().disconnectDevice();
  try {
    Thread.sleep(1000);
  } catch (Exception e) {
    e.printStackTrace();
    Log.d("test",e.toString());
  }
  connectToDevice(remoteDevice);
}

/**
 * Needs broadcastAddress from onStart. The old client is stopped only while its thread still runs
 * and onStop has not stopped it already, and a new client and thread are made on every call.
 */
private void startBroadcast() {
  if (!isWifiAvailable()) {
    buildNoWifiDialog().show();
  } else {
    if (broadcastClientThread != null) {
      // Stop the old broadcast
      if (broadcastClientThread.isAlive() && broadcastClient != null) {
        broadcastClient.stop();
        broadcastClient = null;
      }
    }
    // Each client runs on its own thread and reports to broadcastHandler; that thread is kept so
    // the next call can check isAlive.
    broadcastClient = new BroadcastDiscoveryClient(broadcastAddress, broadcastHandler);
    broadcastClientThread = new Thread(broadcastClient);
    broadcastClientThread.start();
  }
}

/**
 * Packs the extras that initTitile reads back from getIntent().
 */
public static Intent createConnectIntent(Context ctx, RemoteDevice recentlyConnected,
    ArrayList<RemoteDevice> recentlyConnectedList) {
  Intent intent = new Intent(ctx, MyMainActivity.class);
  intent.putExtra(EXTRA_REMOTE_DEVICE, recentlyConnected);
  intent.putParcelableArrayListExtra(EXTRA_RECENTLY_CONNECTED, recentlyConnectedList);
  return intent;
}

  /**
   * Holds found devices with one entry per address, kept in a sorted set for display order. A
   * lazily built array snapshot gives index access for the adapter.
   */
  private static class TrackedDevices implements Iterable<RemoteDevice> {
    /**
     * Orders by name, ignoring case, then by host address string. Two boxes with the same name
     * therefore stay distinct in the TreeSet as long as their addresses differ.
     */
    private static Comparator<RemoteDevice> COMPARATOR = new Comparator<RemoteDevice>() {
  @Override
  public int compare(RemoteDevice remote1, RemoteDevice remote2) {
    int result = remote1.getName().compareToIgnoreCase(remote2.getName());
    if (result == 0) {
      result = remote1.getAddress().getHostAddress().compareTo(remote2.getAddress().getHostAddress());
    }
    return result;

  }
};

/**
 * Deduplicates by address: a later advertisement from the same address is ignored even if it
 * carries a new name.
 */
private final Map<InetAddress, RemoteDevice> devicesByAddress =
new HashMap<InetAddress, RemoteDevice>();

private final SortedSet<RemoteDevice> devices = new TreeSet<RemoteDevice>(COMPARATOR);

/**
 * Snapshot of devices in sorted order; it is set to null by add and clear so the next get rebuilds
 * it.
 */
private RemoteDevice[] deviceArray;

TrackedDevices() {
}

/**
 * Returns true only for a new address. The caller uses that result to decide whether to refresh
 * the list and schedule the device-found message.
 */
public boolean add(RemoteDevice remoteDevice) {
  InetAddress address = remoteDevice.getAddress();
  if (!devicesByAddress.containsKey(address)) {
    devicesByAddress.put(address, remoteDevice);
    devices.add(remoteDevice);
    deviceArray = null;
    return true;
  }
  return false;
}

public void clear() {
  devicesByAddress.clear();
  devices.clear();
  deviceArray = null;
}

public int size() {
  return devices.size();
}

/**
 * Returns null when the set is empty. Any other out-of-range index fails with the array's own
 * index exception.
 */
public RemoteDevice get(int index) {
  return (getDeviceArray().length == 0) ? null : getDeviceArray()[index];
}

private RemoteDevice[] getDeviceArray() {
  if (deviceArray == null) {
    deviceArray = devices.toArray(new RemoteDevice[0]);
  }
  return deviceArray;
}

@Override
public Iterator<RemoteDevice> iterator() {
  return devices.iterator();
}

/**
 * Prefers a device at the same address with the same name, then the first device in sorted order
 * with the same name. If neither exists, it falls back to whatever sits at that address, which may
 * be null.
 */
public RemoteDevice findRemoteDevice(RemoteDevice remoteDevice) {
  RemoteDevice result = devicesByAddress.get(remoteDevice.getAddress());
  if ((result == null) || !result.getName().equals(remoteDevice.getName())) {
    // If there's no exact match, try to find one with the same name.
    for (RemoteDevice d : devices) {
      Log.d("DeviceFinder", "New device: " + d);
      if (remoteDevice.getName().equals(d.getName())) {
        result = d;
        break;
      }
    }
  }

  return result;
}
}

/**
* Keys used for delayed messages to the broadcastHandler.
*/
private enum DelayedMessage {
BROADCAST_TIMEOUT, GTV_DEVICE_FOUND;

/**
 * Tags the message with DELAYED_MESSAGE and carries the enum constant in obj, which
 * BroadcastHandler casts back.
 */
Message obtainMessage(Handler h) {
  Message m = h.obtainMessage(DELAYED_MESSAGE);
  m.obj = this;
  return m;
}
}

/**
 * Runs on the main thread and receives two kinds of message: delayed device-found events and
 * BROADCAST_RESPONSE messages, whose obj is a BroadcastAdvertisement.
 */
private final class BroadcastHandler extends Handler {
@Override
public void handleMessage(Message msg) {
  if (msg.what == DELAYED_MESSAGE) {  
	  
	  // Ignores delayed events that arrive after onPause.
	  if(!active)
		  return;
	
	
	  
	  // For a device-found event, it looks up the previously used box among the tracked devices
	  // and falls back to the first tracked device.
	  switch ((DelayedMessage) msg.obj) {
	  	case GTV_DEVICE_FOUND:
	  		RemoteDevice toConnect = null;
	    	if (previousRemoteDevice != null) {
	    		Log.d(LOG_TAG, "Previous Remote Device: " + previousRemoteDevice);
	    		toConnect = trackedDevices.findRemoteDevice(previousRemoteDevice);
	    	}
	    	if (toConnect == null) {
	    		Log.d(LOG_TAG, "No previous device found.");
	    		toConnect = trackedDevices.get(0);
	    	}
	    	break;
	  	default:
	  		break;
	  }
     
  }

  // Handled separately from the delayed-message block; DELAYED_MESSAGE is 101 and
  // BROADCAST_RESPONSE is 100, so a message matches at most one of them.
  switch (msg.what) {
    case BROADCAST_RESPONSE:
    	BroadcastAdvertisement advert = (BroadcastAdvertisement) msg.obj;
        RemoteDevice remoteDevice = new RemoteDevice(advert.getServiceName(), 
                advert.getServiceAddress(), advert.getServicePort());		             
	    
	    handleRemoteDeviceAdd(remoteDevice);
	    break;
    default:
	    break;
    }
  }
}

/**
 * Only a device with a new address changes the list. Only the first device of a round schedules
 * the device-found event.
 */
private void handleRemoteDeviceAdd(RemoteDevice remoteDevice) {
boolean added = trackedDevices.add(remoteDevice);
if (added) {
  Log.v(LOG_TAG, "Adding new device: " + remoteDevice);
  dataAdapter.notifyDataSetChanged();

  // If this is the first entry, schedule the delayed device-found message.
  if (trackedDevices.size() == 1) {
    // Cancels earlier pending events first, so at most one device-found event is queued; it fires
    // after the gtv_finder_reconnect_delay resource value in milliseconds.
    broadcastHandler.removeMessages(DELAYED_MESSAGE);
    Message message = DelayedMessage.GTV_DEVICE_FOUND.obtainMessage(broadcastHandler);
    broadcastHandler.sendMessageDelayed(message,
    		getResources().getInteger(R.integer.gtv_finder_reconnect_delay));
  }
}
}

/**
 * Built as non-cancelable, so the user must pick either the wireless settings screen, whose result
 * comes back to onActivityResult, or cancel.
 */
private AlertDialog buildNoWifiDialog() {
AlertDialog.Builder builder = new AlertDialog.Builder(this);
builder.setMessage(R.string.finder_wifi_not_available);
builder.setCancelable(false);
builder.setPositiveButton(R.string.finder_configure, new DialogInterface.OnClickListener() {

  @Override
  public void onClick(DialogInterface dialogInterface, int id) {
    Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
    startActivityForResult(intent, CODE_WIFI_SETTINGS);
  }
});
builder.setNegativeButton(R.string.finder_cancel, new DialogInterface.OnClickListener() {

  @Override
  public void onClick(DialogInterface dialogInterface, int id) {
    setResult(RESULT_CANCELED, null);
  }
});
return builder.create();
}


private RemoteDevice remoteDeviceFromString(String hostAndPort) {
RemoteDevice result = null;
String[] split = hostAndPort.split(":");
int port;
if (split.length == 1) {
  port = getResources().getInteger(R.integer.manual_default_port);
} else if (split.length == 2) {
  try {
    port = Integer.parseInt(split[1]);
  } catch (NumberFormatException e) {
    return result;
  }
} else {
  return result;
}

try {
  // getByName may do a blocking name lookup when split[0] is a hostname rather than an IP literal.
  InetAddress address = InetAddress.getByName(split[0]);
  result = new RemoteDevice(getString(R.string.manual_ip_default_box_name), address, port);
} catch (UnknownHostException e) {
  // Ignore
}
return result;
}

/**
* @return <code>true</code> if there is a WiFi interface that is enabled and
*         has an IP address, <code>false</code> otherwise.
*/
private boolean isWifiAvailable() {
boolean result = false;
if (wifiManager.isWifiEnabled()) {
  WifiInfo info = wifiManager.getConnectionInfo();
  // An IP address of 0 means the interface has no address yet, so enabled WiFi still counts as
  // unavailable.
  result = (info != null) && (info.getIpAddress() != 0);
}
return result;
}

/**
 * Returns the SSID only when isWifiAvailable passes, and null otherwise; both callers show the
 * no_wifi text for null or empty.
 */
private String getNetworkName() {
String result = null;
if (isWifiAvailable()) {
  WifiInfo info = wifiManager.getConnectionInfo();
  if (info != null) {
    result = info.getSSID();
  }
}
return result;
}

/**
 * Builds the subnet broadcast address from the DHCP lease by keeping the network bits of the
 * address and setting all host bits.
 */
private InetAddress getBroadcastAddress() throws IOException {
WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
DhcpInfo dhcp = wifi.getDhcpInfo();

int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
byte[] quads = new byte[4];
// DhcpInfo stores the first octet in the lowest byte, so shifting by k*8 for k = 0 to 3 yields the
// octets in network order.
for (int k = 0; k < 4; k++)  { 
  quads[k] = (byte) ((broadcast >> (k * 8)) & 0xff);
}
return InetAddress.getByAddress(quads);
}


/**
 * Positions 0 to trackedDevices.size()-1 are discovered devices. In debug mode one non-selectable
 * gap slot follows, then the recently connected devices.
 */
private class DeviceFinderListAdapter extends BaseAdapter {
/**
 * For example, in debug mode with 3 tracked and 2 recent devices the count is 6; otherwise it is
 * just 3.
 */
private int getTotalSize() {
  return Debug.isDebugDevices() ? trackedDevices.size() + recentlyConnectedDevices.size() + 1 :
      trackedDevices.size(); 
}
@Override
public boolean areAllItemsEnabled() {
  return false;
}

@Override
public boolean isEnabled(int position) {
  // The slot right after the tracked devices is not selectable.
  return position != trackedDevices.size();
}
@Override
public int getCount() {
  return getTotalSize();
}
@Override
public Object getItem(int position) {
  return getRemoteDevice(position);
}

@Override
public long getItemId(int position) {
  return position;
}
@Override
public boolean hasStableIds() {
  return false;
}

/**
 * Besides the lookup, each call resets devicesCount to the tracked size and rewrites the title, so
 * drawing rows keeps the title count current.
 */
private RemoteDevice getRemoteDevice(int position) {
  RemoteDevice remoteDevice = null;
  devicesCount = trackedDevices.size();
  setdevicesCount();
  
  if (position < trackedDevices.size()) {
    remoteDevice = trackedDevices.get(position);
  } else {
    // Skip the slot at position == trackedDevices.size()
    if (Debug.isDebugDevices() && (position != trackedDevices.size()) &&
        (position < getTotalSize())) {    
      // Subtracts one extra for the gap slot. With 3 tracked devices, position 4 maps to recent
      // index 0.
      remoteDevice = recentlyConnectedDevices.get(position - trackedDevices.size() -1);
    }
  }

  return remoteDevice;

}
/**
 * Each row is a ListEntryView with a connect button whose look depends on whether the row's
 * address matches previousRemoteDevice and on the current connection flags.
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {
  final ListEntryView liv;
  // Reuses the recycled view only if it is a ListEntryView; otherwise a fresh row is inflated from
  // device_list_item_layout.
  if ((convertView == null) || !(convertView instanceof ListEntryView)) {
    liv = (ListEntryView) getLayoutInflater().inflate(R.layout.device_list_item_layout, null);
  } else {
    liv = (ListEntryView) convertView;
  }
  
  
   final Button btn = (Button) liv.findViewById(R.id.connect_btn);
   final RemoteDevice remoteDevice = getRemoteDevice(position);
   if(previousRemoteDevice!=null){
 	 String str1 = previousRemoteDevice.getAddress().toString();
 	 String str2 = remoteDevice.getAddress().toString();
 	 // InetAddress.toString gives "hostname/literal". Cutting from the slash compares only
 	 // "/literal", so a resolved hostname on one side does not block a match.
 	 str1 = str1.substring(str1.indexOf("/"),str1.length());
 	 str2 = str2.substring(str2.indexOf("/"),str2.length());
 	 if(str1!=null&&str1.equals(str2)){
 		if(isConnected_){
 			btn.setBackgroundResource(R.drawable.connected);
 			btn.setText("");
 		}else{
 			if(isConnecting){
 				btn.setText(getResources().getString(R.string.str_connecting));
 				btn.setTextColor(getResources().getColor(R.color.orange));
 				btn.setBackgroundResource(R.drawable.connecting_bg);
 			}else{
 				btn.setTextColor(getResources().getColor(R.color.white));
 				btn.setText(getResources().getString(R.string.str_connect));
 				btn.setBackgroundResource(R.drawable.item_connect_btn);
 			}
 		
 		}
 	 }else{
 		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setText(getResources().getString(R.string.str_connect));
		btn.setBackgroundResource(R.drawable.item_connect_btn);
 	 }
   }else{
		btn.setTextColor(getResources().getColor(R.color.white));
		btn.setText(getResources().getString(R.string.str_connect));
		btn.setBackgroundResource(R.drawable.item_connect_btn);
  }
   
   // The last parent seen is kept for refreshListImgBtn and reSetListImgBtn, which walk its
   // children.
   mViewGroup = parent;
   btn.setOnClickListener(new View.OnClickListener() {
	  	 @Override
	  	 public void onClick(View arg0) {
	  	   if (remoteDevice != null) {
	  		 // Remembers the pressed button so that onConnecting can switch it to the connecting
	  		 // drawable.
	  		 btn_connect = btn;
	  	     connectToEntry(remoteDevice);
	  	   }
	   
	  	 }
      });

    liv.setListEntry(getRemoteDevice(position));
    
  return liv;

}

}

/**
 * Button from the last row clicked; onConnecting changes its background while a connection is in
 * progress.
 */
private Button btn_connect;
/**
 * List container recorded by getView; null until the first row has been drawn.
 */
private ViewGroup mViewGroup;

/**
 * Serves the given fragment instances directly by position, so pager page indexes match the order
 * of the list.
 */
public class MyPagerAdapter2 extends FragmentStatePagerAdapter{

	private List<Fragment> list;
	
	public MyPagerAdapter2(FragmentManager fragmentManager,List<Fragment> list) {	
		
  		super(fragmentManager);
  		this.list = list;
	}
	@Override
	public Fragment getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public int getCount() {
		return list.size();
	}

}

/**
 * Posts to mHandler so the change runs on the main thread. It treats visible child i as adapter
 * position i and restyles only the row whose address matches previousRemoteDevice.
 */
private void refreshListImgBtn(){
	Runnable runnable = new Runnable() {
		public void run() {
		   if(mViewGroup!=null&&previousRemoteDevice!=null){
			   for (int i = 0; i < mViewGroup.getChildCount(); i++) {
				   final ImageButton imgBtn = (ImageButton) mViewGroup.getChildAt(i).findViewById(R.id.connect_btn);
				   String dev1 = previousRemoteDevice.getAddress().toString();
				   String dev2 = dataAdapter.getRemoteDevice(i).getAddress().toString();
				   dev1 = dev1.substring(dev1.indexOf("/"),dev1.length());
				   dev2 = dev2.substring(dev2.indexOf("/"),dev2.length());
				  if(dev1!=null&&dev1.equals(dev2)){
						  if(isConnected_){
				                 imgBtn.setBackgroundResource(R.drawable.connected);
				            }else if(isConnecting){
				            	imgBtn.setBackgroundResource(R.drawable.connecting);
				            }else{
				            	imgBtn.setBackgroundResource(R.drawable.item_connect_btn);
				            }
				   }else
					   imgBtn.setBackgroundResource(R.drawable.item_connect_btn);
			    }
		   }
		}
	};
	mHandler.post(runnable);
}

/**
 * Posts a pass over the visible rows that puts every connect button back to the plain connect
 * drawable.
 */
private void reSetListImgBtn(){
	Runnable runnable = new Runnable() {
		public void run() {
		   if(mViewGroup!=null){
			   for (int i = 0; i < mViewGroup.getChildCount(); i++) {
				   final Button btn = (Button) mViewGroup.getChildAt(i).findViewById(R.id.connect_btn);
					  btn.setBackgroundResource(R.drawable.item_connect_btn);
			   }
		   }
		}
	};
	mHandler.post(runnable);
}

/**
 * Tapping a row connects the same way as its button. The null check covers the gap slot and
 * positions with no device.
 */
private AdapterView.OnItemClickListener selectHandler = new AdapterView.OnItemClickListener() {
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	RemoteDevice selectedEntry = (RemoteDevice) adapterView.getItemAtPosition(position);
	if (selectedEntry != null) {
	  	connectToEntry(selectedEntry);
	}
	
  }
};


/**
 * Records the new target so rows can mark it, toggles the control fragment's focus display based
 * on one specific device name, and stops discovery once connected.
 */
@Override
public void onConnectionSuccessful(ICommandSender commandSender) {
	previousRemoteDevice = getConnectionManager().getTarget();
	if(previousRemoteDevice.getName().equals("JmGO_P1")){
		((MainControlFragment)fragment_control).hideFocus(true);
	}else
		((MainControlFragment)fragment_control).hideFocus(false);

	isConnected_ = true;
	isConnecting = false;
	dataAdapter.notifyDataSetChanged();
	// Stops the discovery client without clearing the field; startBroadcast and onStop still find
	// and stop it later.
	if(broadcastClient!=null){
		broadcastClient.stop();
	}
  super.onConnectionSuccessful(commandSender);
}
  /**
   * Set while a connection attempt is running; getView and refreshListImgBtn show the connecting
   * style while it is true.
   */
  private boolean isConnecting = false;
/**
 * May be called off the UI thread, so the button change is posted to mHandler. The pressed button
 * gets the connecting drawable after the list has been rebound.
 */
@Override
public void onConnecting() {
	isConnected_ = false;
	isConnecting = true;
	previousRemoteDevice = getConnectionManager().getTarget();
	if(btn_connect!=null){
		Runnable runnable = new Runnable() {
			public void run() {
				dataAdapter.notifyDataSetChanged();
				btn_connect.setBackgroundResource(R.drawable.connecting);
			}
		};
		mHandler.post(runnable);
	}
  super.onConnecting();
}

/**
 * Clears the target so no row matches any more, resets every visible button, and posts the
 * not-connected title to the main thread.
 */
@Override
public void onDisconnected() {
	isConnected_ = false;
	isConnecting = false;
	previousRemoteDevice = null;
	reSetListImgBtn();
	
	Runnable runnable = new Runnable() {
		public void run() {
			title.setText(getString(R.string.not_connected_device));
		}
	};
	mHandler.post(runnable);
	super.onDisconnected();
}
  
  /**
   * Highlights the tab at its own index and closes the drawer on touch. It returns false so the
   * touched view still gets the event.
   */
  public class MainPageOnTouchListener implements View.OnTouchListener{

  	private int index=0;
  	private LinearLayout[] lays=null;
  	public MainPageOnTouchListener(int i, LinearLayout[] lays) {
  		index=i;
  		this.lays = lays;
  	}
  	@Override
  	public boolean onTouch(View v, MotionEvent event) {
  		setBottomUI(index, lays,R.drawable.bottom_selected_bg,R.drawable.bottom_pressed);
  		showSlidingDrawerTitle(false);
  		return false;
  	}
  	
  }
 /**
  * Switches the pager to its stored page and closes the drawer. The tab highlight then follows
  * from MainOnPageChangeListener.
  */
 public class MainPageOnClickListener implements View.OnClickListener{

	private int index=0;
	private LinearLayout[] lays=null;
	public MainPageOnClickListener(int i,LinearLayout[] lays) {
		index=i;
		this.lays = lays;		
	}
	@Override
	public void onClick(View v) {
		mainViewPager.setCurrentItem(index);			
		showSlidingDrawerTitle(false);
	}
	
}


}
