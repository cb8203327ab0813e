/*
 * Shows a full-screen input dialog whose field kind (plain text, signed or unsigned integer,
 * signed or unsigned decimal) is chosen from intent extras, and hands the typed text to Unity.
 * onCreate reads the extras, hides all five fields and reveals exactly one, then attaches a text
 * watcher that filters numeric input. The watcher's before-callback saves the old text and cursor
 * in two fields, and its on-change callback rebuilds the text and puts the old text back when a
 * rule is broken. Confirm sends the field's text through UnitySendMessage and closes, while Cancel
 * only closes, so Unity then receives no message.
 */
package com.Velbetra.nativenative;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

public class Dialogue_input_1 extends Activity {

    /**
     * Cursor position captured in beforeTextChanged and used to place the cursor after a
     * correction.
     */
    int selectionStart;
    /**
     * Text as it was just before the current edit; a rejected edit is rolled back to this value.
     */
    String before_change = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogue_input_1);

        // The window fills the screen in both directions.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A tap outside the window does not close it.
        setFinishOnTouchOutside(false);

        TextView textView = findViewById(R.id.textView);

        String title = getIntent().getStringExtra("title");
        String hint = getIntent().getStringExtra("hint");
        // Each flag defaults to false, so an intent without extras gives a titled-off plain text
        // field.
        boolean hasTitle = getIntent().getBooleanExtra("hasTitle", false);
        boolean isNum = getIntent().getBooleanExtra("isNum", false);
        boolean isSigned = getIntent().getBooleanExtra("isSigned", false);
        boolean isInt = getIntent().getBooleanExtra("isInt", false);
        String input_value = getIntent().getStringExtra("value");

        // set title
        textView.setText(title);
        if (!hasTitle) {
            textView.setVisibility(View.GONE);
        }

        // Set input field
        EditText editText_text = findViewById(R.id.editText_text);
        EditText editText_float_signed = findViewById(R.id.editText_float_signed);
        EditText editText_float_unsigned = findViewById(R.id.editText_float_unsigned);
        EditText editText_int_signed = findViewById(R.id.editText_int_signed);
        EditText editText_int_unsigned = findViewById(R.id.editText_int_unsigned);

        // All fields start hidden so that only the one chosen below is ever shown.
        editText_text.setVisibility(View.GONE);
        editText_float_signed.setVisibility(View.GONE);
        editText_float_unsigned.setVisibility(View.GONE);
        editText_int_signed.setVisibility(View.GONE);
        editText_int_unsigned.setVisibility(View.GONE);

        // plain text field unless a numeric one is requested
        EditText selected = editText_text;
        // Example: isNum true, isInt false and isSigned true select editText_float_signed.
        if (isNum) {
            if (isInt) {
                if (isSigned) {
                    selected = editText_int_signed;
                } else {
                    selected = editText_int_unsigned;
                }
            } else {
                if (isSigned) {
                    selected = editText_float_signed;
                } else {
                    selected = editText_float_unsigned;
                }
            }
        }
        final EditText editText_value = selected;

        editText_value.setVisibility(View.VISIBLE);
        editText_value.setHint(hint);
        // A null "value" extra leaves the field empty.
        editText_value.setText(input_value);

        // Only allow valid string to enter
        editText_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs before every change, including changes made by the setText call further
                // down.
                before_change = s.toString();
                selectionStart = editText_value.getSelectionStart();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Plain text mode accepts anything.
                if (!isNum) return;

                String m = s.toString();
                // check 2, if string starts with ".", replace it with "-" in signed mode
                if (isSigned && s.length() > 0 && s.charAt(0) == '.') {
                    // Example: typing "." into an empty signed field gives s ".", so m becomes
                    // "-".
                    m = "-" + m.substring(1);
                }

                if (isSigned && m.length() > 1) { // minimum is -.
                    int numMinus = 0;
                    boolean minusFirst = false;
                    for (int i = 0; i < m.length(); i++) {
                        // Counts every minus sign; any minus after index 0 also sets minusFirst.
                        numMinus += m.toCharArray()[i] == '-' ? 1 : 0;
                        if (i > 0) {
                            if (m.toCharArray()[i] == '-' ) {
                                minusFirst = true;
                            }
                        }
                    }
                    // Examples: "--" has two minus signs and "3-" has one at index 1, so both roll
                    // back to before_change.
                    if (numMinus > 1 || minusFirst) {
                        m = before_change;
                    }
                }

                // Unsigned fields accept no minus sign at all; typing "12-" rolls back to "12".
                if (!isSigned) {
                    int numMinus = 0;
                    for (int i = 0; i < m.length(); i++) {
                        numMinus += m.toCharArray()[i] == '-' ? 1 : 0;
                    }
                    if (numMinus > 0) {
                        m = before_change;
                    }
                }

                // check 3, can't have 2 "."
                int numDot = 0;
                for (int i = 0; i < m.length(); i++) {
                    numDot += m.toCharArray()[i] == '.' ? 1 : 0;
                }
                // Example: integer field "1." has one dot and rolls back; decimal field "1.2." has
                // two and rolls back to "1.2".
                if (isInt && numDot > 0) { // int don't allow dot
                    m = before_change;
                }
                if (!isInt && numDot > 1) { // float only allow 1 dot
                    m = before_change;
                }

                // setText fires this watcher again; when m already passes every check, the nested
                // pass sees no change and does not set the text again, which ends the recursion.
                if (!m.equals(s.toString())) {
                    editText_value.setText(m);
                    // The nested setText has already overwritten selectionStart through
                    // beforeTextChanged. This line reads that newer value, kept inside m.
                    editText_value.setSelection(Math.max(0, Math.min(selectionStart-1, m.length())));
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // OnCancel
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes without sending anything to Unity.
                finish();
            }
        });
        // OnConfirm
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delivers the text to the Dialogue1Result method of the Unity object named
                // NativeNative; the string is sent as typed, even when empty.
                UnityPlayer.UnitySendMessage("NativeNative", "Dialogue1Result", editText_value.getText().toString());
                finish();
            }
        });

        // Show keyboard
        editText_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Posting defers the keyboard request until the view has finished taking
                    // focus.
                    editText_value.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editText_value, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            }
        });
        // Taking focus here fires the listener above, and the soft-input mode asks the window to
        // show the keyboard when it opens.
        editText_value.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
