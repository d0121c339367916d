package com.google.android.apps.tvremote.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.belvadex.funcontrol.R;
import com.google.anymote.Key;

/**
 * A button that may carry a key code from its layout (attribute key_code). With one, it reports
 * its press and release to the activity, which must be a KeyCodeHandler; with none it is a plain
 * button.
 */
public class KeyCodeButton extends Button {

  public interface KeyCodeHandler {
    void onTouch(Key.Code keyCode);

    void onRelease(Key.Code keyCode);
  }

  private final Key.Code keyCode;

  public KeyCodeButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyCodeButton);
    String name = a.getString(R.styleable.KeyCodeButton_key_code);
    a.recycle();
    keyCode = (name == null) ? null : Key.Code.valueOf(name);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (keyCode != null) {
      KeyCodeHandler handler = (KeyCodeHandler) getContext();
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        handler.onTouch(keyCode);
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        handler.onRelease(keyCode);
      }
    }
    return super.onTouchEvent(event);
  }
}
