/*
 * Turns the phone into a TV remote with a motion-driven mouse pointer and a four-way pad.
 * onCreateView wires the widgets: a checkbox switches pointer mode on and off by registering or
 * unregistering this fragment as a sensor listener, and it swaps the centre button for a
 * mouse-click button. Gyroscope events pass through onSensorChanged to move, which posts a
 * relative pointer move to the QueuingSender on the Handler. The arrow buttons forward key down
 * and up to the hosting MyMainActivity and show a highlight image while pressed. On a fresh
 * creation, text shared to the activity is sent as a URL if it is http or https.
 */
package com.belvadex.funcontrol;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.apps.tvremote.BaseActivity;
import com.google.android.apps.tvremote.protocol.QueuingSender;
import com.google.android.apps.tvremote.widget.KeyCodeButton;
import com.google.anymote.Key.Action;
import com.google.anymote.Key.Code;

/**
 * Sensor.TYPE_ORIENTATION, used below, is deprecated in the Android API, so its warning is
 * suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class MainMouseFragment extends SherlockFragment implements SensorEventListener{

    /**
     * Shared by move and click; it is set in onCreateView, so neither may run before the view is
     * created.
     */
    QueuingSender mQueuingSender;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mSensorManager = (SensorManager) this.getActivity().getSystemService(Context.SENSOR_SERVICE);
    	// The host activity must be a BaseActivity whose getCommands returns a QueuingSender, or
    	// this cast throws ClassCastException.
    	mQueuingSender = (QueuingSender) ((BaseActivity) getActivity()).getCommands();
        View contextView = inflater.inflate(R.layout.main_touchpad, container, false); 

        btnCenter = (ImageButton) contextView.findViewById(R.id.control_center);
        btnCenterMouse = (ImageButton) contextView.findViewById(R.id.control_center_mouse_click);
        leftbg = (ImageView) contextView.findViewById(R.id.control_selected_left);
        rightbg = (ImageView) contextView.findViewById(R.id.control_selected_right);
        topbg = (ImageView) contextView.findViewById(R.id.control_selected_top);
        bottombg = (ImageView) contextView.findViewById(R.id.control_selected_bottom);
        
        left = (KeyCodeButton) contextView.findViewById(R.id.control_arrow_left);
        right = (KeyCodeButton) contextView.findViewById(R.id.control_arrow_right);
        top = (KeyCodeButton) contextView.findViewById(R.id.control_arrow_up);
        bottom = (KeyCodeButton) contextView.findViewById(R.id.control_arrow_down);
        
        btnOpenClose = (CheckBox) contextView.findViewById(R.id.btn_open_close);
        btnOpenClose.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Three sensors are registered at the fastest rate, but only gyroscope and
				// orientation events are handled in onSensorChanged, and magnetic-field events
				// match neither branch; unchecking removes all three with one unregister call.
				if (isChecked){
					Log.d("test1", "=================>registerListener");
					btnCenter.setVisibility(View.GONE);
					btnCenterMouse.setVisibility(View.VISIBLE);
			        mSensorManager.registerListener(MainMouseFragment.this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
			        mSensorManager.registerListener(MainMouseFragment.this, mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED), SensorManager.SENSOR_DELAY_FASTEST);
			        mSensorManager.registerListener(MainMouseFragment.this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_FASTEST);
				}else{
					Log.d("test1", "=================>unregisterListener");
					btnCenter.setVisibility(View.VISIBLE);
					btnCenterMouse.setVisibility(View.GONE);
					mSensorManager.unregisterListener(MainMouseFragment.this);
				}
			}
		});
        
        btnCenterMouse.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the gesture so that the later ACTION_UP reaches this
				// listener; a press sends a mouse-button DOWN and an up sends UP, and ACTION_MOVE
				// and any other action change nothing.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					click(Action.DOWN);
					btnCenterMouse.setBackgroundResource(R.drawable.control_center_press);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					btnCenterMouse.setBackgroundResource(R.drawable.control_center_normal);
					click(Action.UP);
				}
				return true;
			}
		});
        
        left.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A press calls the activity's one-argument onTouch and a release calls the
				// two-argument form with Action.UP, and the highlight image shows between the two;
				// returning false leaves the event to the button's own touch handling too.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_LEFT);
					leftbg.setVisibility(View.VISIBLE);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_LEFT, Action.UP);
					leftbg.setVisibility(View.GONE);
				}
				return false;
			}
        });
        
        // Same press-and-release pattern as the left arrow, with the right key and its highlight.
        right.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_RIGHT);
					rightbg.setVisibility(View.VISIBLE);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_RIGHT, Action.UP);
					rightbg.setVisibility(View.GONE);
				}
				return false;
			}
        });
        
        // Same pattern for the up key.
        top.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_UP);
					topbg.setVisibility(View.VISIBLE);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_UP, Action.UP);
					topbg.setVisibility(View.GONE);
				}
				return false;
			}
        });
        
        // Same pattern for the down key.
        bottom.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_DOWN);
					bottombg.setVisibility(View.VISIBLE);
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					((MyMainActivity)getActivity()).onTouch(Code.KEYCODE_DPAD_DOWN, Action.UP);
					bottombg.setVisibility(View.GONE);
				}
				return false;
			}
        });

        // The shared URL is flung once, not again when the view is recreated from saved state.
        if (savedInstanceState == null) {
            flingIntent(getActivity().getIntent());
        }
        return contextView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters whether or not pointer mode is on, so sensor events stop once the views they
        // update are gone.
        mSensorManager.unregisterListener(this);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void flingIntent(Intent intent) {
        // Only ACTION_SEND intents are handled; text whose scheme is http or https is flung, text
        // with another scheme or none shows a toast, and a missing EXTRA_TEXT only logs a warning.
        if (intent != null
                && Intent.ACTION_SEND.equals(intent.getAction())) {
            String text = intent.getStringExtra(Intent.EXTRA_TEXT);

            if (text != null) {
                Uri uri = Uri.parse(text);
                if (uri != null
                        && ("http".equals(uri.getScheme())
                                || "https".equals(uri.getScheme()))) {
                    ((BaseActivity) getActivity()).getCommands().flingUrl(text);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.error_could_not_send_url,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Log.w("test", "No URI to fling");
            }
        }
    }
    
    /**
     * Each call posts a separate Runnable 10 ms ahead, so every gyroscope event becomes one
     * moveRelative call on the handler's thread rather than on the sensor callback.
     */
    void move(final int x, final int y){
    	Runnable run = new Runnable() {
			
			@Override
			public void run() {
		    	Log.d("test1", "=================>mouse"+x+" , " + y);
		    	mQueuingSender.moveRelative(x, y);
			}
		};
		handler.postDelayed(run, 10);
    }
    
	/**
	 * Both DOWN and UP are posted with the same 10 ms delay on the same Handler, so they run in
	 * the order they were posted.
	 */
	void click(final Action action){
    	Runnable run = new Runnable() {
 			
 			@Override
			public void run() {
 				mQueuingSender.key(Code.BTN_MOUSE, action);
 			}
		};
		handler.postDelayed(run, 10);
    }
    
    private SensorManager mSensorManager;
    CheckBox btnOpenClose;
    ImageButton btnCenter;
    ImageButton btnCenterMouse;
    ImageView leftbg, rightbg, topbg, bottombg;
    KeyCodeButton left, right;
    KeyCodeButton top, bottom;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * every Runnable from move and click runs there.
     */
    Handler handler = new Handler();
    
    /**
     * These hold the latest orientation values, which are azimuth, pitch and roll in degrees.
     */
    float mx, my, mz;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
		}
		
	    // For this sensor, values 0 to 2 are angular speeds in rad/s around the device's x, y and
	    // z axes, and only those three are logged.
	    if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED){
	    	for(int i=0;i<3;i++){
	    		Log.d("test1", "=========================>>event I;"+i+" : "+event.values[i]);
	    	}
	    	
	    	// The cast binds before the minus and the product, so each reading is truncated toward
	    	// zero first: z = 1.7 gives -(1)*3 = -3, and x = -0.4 gives 0, so turns slower than 1
	    	// rad/s on an axis do not move the pointer.
	    	int x = -(int) event.values[2]*3;
	    	int y = -(int) event.values[0]*3;
	    	
	    	move(x, y);
	    }
	    
	    // The three orientation values are stored as they arrive and feed no pointer move here.
	    if (event.sensor.getType() == Sensor.TYPE_ORIENTATION){
	    	mx = event.values[0];
	    	my = event.values[1];
	    	mz = event.values[2];
	    }
	}

}
