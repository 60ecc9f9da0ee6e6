/*
 * A four-digit PIN pad built from child views. init wires ten digit buttons, a delete button and a
 * cancel button, all of which edit the shared password string, and updateDots redraws four
 * indicator images to match its length. When the fourth digit arrives, the listener receives the
 * full string. The control does not clear itself, so the caller must call reset to accept another
 * entry. init must run after the children are inflated and before any tap.
 */
package com.soldaren.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class NumberPasswordControl extends RelativeLayout {
    /**
     * This one value sets both the size of the dot array and the number of digits accepted;
     * changing it needs a matching number of dot lookups in init.
     */
    private final int passwordLength = 4;

    /**
     * Holds only digit characters, with a length from 0 to passwordLength.
     */
    private String password = "";
    private ImageView[] dots = new ImageView[passwordLength];

    public interface PasswordListener{
        void onPasswordComplete(String password);
        void onPasswordCancel();
    }

    private NumberPasswordControl.PasswordListener listener;

    public NumberPasswordControl(Context context) {
        super(context);
    }

    public void init(){
        dots[0] = (ImageView) findViewById(R.id.number1);
        dots[1] = (ImageView) findViewById(R.id.number2);
        dots[2] = (ImageView) findViewById(R.id.number3);
        dots[3] = (ImageView) findViewById(R.id.number4);

        Button buttons[ ] = {
                (Button) findViewById(R.id.number_button_0),
                (Button) findViewById(R.id.number_button_1),
                (Button) findViewById(R.id.number_button_2),
                (Button) findViewById(R.id.number_button_3),
                (Button) findViewById(R.id.number_button_4),
                (Button) findViewById(R.id.number_button_5),
                (Button) findViewById(R.id.number_button_6),
                (Button) findViewById(R.id.number_button_7),
                (Button) findViewById(R.id.number_button_8),
                (Button) findViewById(R.id.number_button_9),
        };

        for (int i = 0; i < buttons.length; i++) {
            // Button i is given digit i, so the array order must match the ids 0 to 9.
            final int digit = i;
            buttons[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps after four digits are ignored until delete or reset; e.g. "12" plus a
                    // tap on 7 gives "127" with three dots filled.
                    if (password.length() < passwordLength) {
                        password = password + String.valueOf(digit);
                        updateDots();
                        // The listener fires only on the step to full length, so extra taps do not
                        // fire it again.
                        if (listener != null && password.length() == passwordLength) {
                            listener.onPasswordComplete(password);
                        }
                    }
                }
            });
        }

        Button delButton = (Button) findViewById(R.id.password_delete_button);
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete on an empty entry does nothing.
                if (password != null && password.length() > 0) {
                    password = password.substring(0, password.length() - 1);
                    updateDots();
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.password_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the entered digits as they are; only the listener reacts.
                if (listener != null) {
                    listener.onPasswordCancel();
                }
            }
        });

        // Clearing here makes the pad start with four empty dots.
        password = "";
        updateDots();
    }

    public void reset() {
        password = "";
        updateDots();
    }

    public void setListener(NumberPasswordControl.PasswordListener listener) {
        this.listener = listener;
    }

    private void updateDots() {
        for (int i = 0; i < passwordLength; i++) {
            // Example: password "12" fills dots 0 and 1 and leaves dots 2 and 3 empty.
            if (i < password.length()) {
                dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.lockscreen_password_filled));
            } else {
                dots[i].setImageDrawable(getContext().getResources().getDrawable(R.drawable.lockscreen_password_dot));
            }
        }
    }

    public NumberPasswordControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPasswordControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
