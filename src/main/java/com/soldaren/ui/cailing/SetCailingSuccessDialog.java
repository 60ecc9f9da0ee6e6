/*
 * Tells the user that a named tone was set as the default, and notifies the caller when the dialog
 * is closed. Both buttons call cancel rather than dismiss, so the cancel listener runs; that
 * listener is the only place the callback is invoked. A back-key cancel reaches it the same way.
 */
package com.soldaren.ui.cailing;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.soldaren.ringtone.R;

public class SetCailingSuccessDialog extends Dialog {
    private String cailingName;
    private Callback callback;

    public interface Callback{
        void onDismiss();
    }
    public SetCailingSuccessDialog(@NonNull Context context,String cailingName,Callback callback) {
        super(context,R.style.melnodex_dialog_theme);
        this.callback=callback;
        this.cailingName=cailingName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cailing_set_success);
        TextView setNameTextView=(TextView)findViewById(R.id.set_cailing_name);
        // A null name hides the text view. Otherwise the name is wrapped in quotes; for example,
        // Spring gives “Spring”已设置为默认彩铃.
        if(cailingName!=null) {
            setNameTextView.setText(String.format("“%s”已设置为默认彩铃",cailingName));
        }else {
            setNameTextView.setVisibility(View.GONE);
        }

        findViewById(R.id.set_cailing_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        findViewById(R.id.set_cailing_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        // A plain dismiss() that is not a cancel skips this listener, so the callback is not
        // called.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null){
                    callback.onDismiss();
                }
            }
        });
    }
}
