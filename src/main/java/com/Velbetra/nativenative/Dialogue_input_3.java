package com.Velbetra.nativenative;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

/**
 * Full-screen dialog with three number fields, started by MainActivity.showDialogue3. OK reports
 * the three texts and the index to Unity. Cancelling reports nothing.
 */
public class Dialogue_input_3 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_input_3);

        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Only the two buttons can close the dialog.
        setFinishOnTouchOutside(false);

        ((TextView) findViewById(R.id.textView)).setText(getIntent().getStringExtra("title_"));
        final EditText editText_v1 = findViewById(R.id.editText_v1);
        final EditText editText_v2 = findViewById(R.id.editText_v2);
        final EditText editText_v3 = findViewById(R.id.editText_v3);
        editText_v1.setText(getIntent().getStringExtra("v1"));
        editText_v2.setText(getIntent().getStringExtra("v2"));
        editText_v3.setText(getIntent().getStringExtra("v3"));
        final String index = getIntent().getStringExtra("index");

        // OnCancel
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // OnConfirm
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The order of showDialogue3's parameters: v1, v2, v3, index.
                String result = editText_v1.getText() + "," + editText_v2.getText() + "," + editText_v3.getText() + "," + index;
                UnityPlayer.UnitySendMessage("NativeNative", "Dialogue3Result", result);
                finish();
            }
        });
    }
}
