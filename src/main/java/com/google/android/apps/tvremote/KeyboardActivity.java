package com.google.android.apps.tvremote;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvadex.funcontrol.R;

/**
 * A text field whose text goes to the box as text input, sent with the button or the keyboard's
 * send key.
 */
public class KeyboardActivity extends BaseActivity {

  private EditText text;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.keyboard);
    text = (EditText) findViewById(R.id.et_keyboard);
    text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // A hardware Enter calls this for its down and again for its up: send on the down only.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
          send();
        }
        return true;
      }
    });
    findViewById(R.id.bt_keyboard_send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        send();
      }
    });
  }

  private void send() {
    getCommands().string(text.getText().toString());
    text.setText("");
  }
}
