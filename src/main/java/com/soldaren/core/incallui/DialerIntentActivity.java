/*
 * Handles an ACTION_DIAL intent that carries a data URI and finishes at once for any other intent.
 * It first forwards the dial to the system preload dialer named by TelecomUtil, but only if that
 * is another package. If there is none, or it cannot be started, it checks CALL_PHONE and requests
 * it if it is missing. When the permission is granted it shows the number in a dialog, and OK
 * places an ACTION_CALL with the same URI. Each branch ends in finish, which runs with no
 * transition animation.
 */
package com.soldaren.core.incallui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.soldaren.core.incallui.base.TransactionSafeActivity;
import com.soldaren.core.incallui.utils.TelecomUtil;

public class DialerIntentActivity extends TransactionSafeActivity {

    /**
     * Set from the dial intent in onCreate and reused by the forwarded dial, the confirmation
     * dialog and the ACTION_CALL.
     */
    private Uri callUri;

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, 0); // 0代表无动画
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(this, "onCreate : ");

        // Calling this before super.onCreate suppresses the opening animation, matching the zero
        // transition in finish().
        overridePendingTransition(0, 0); // 0代表无动画
        super.onCreate(savedInstanceState);
        makeStatusBarTransparent();
        Intent intent = getIntent();
        if(intent != null && Intent.ACTION_DIAL.equals(intent.getAction())) {
            callUri = intent.getData();
            if (callUri != null) {
                dialWithPreloadDialer();
                return;
            }
        }

        finish();
    }

    /**
     * Any touch that the activity itself receives closes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return super.onTouchEvent(event);
    }

    private void dialWithPreloadDialer() {
        String preloadDialer = TelecomUtil.getSystemPreloadDialer(this);
        // Forwarding is skipped when no preload dialer is found or when it is this package, since
        // setPackage would then send the dial back to this app.
        if (preloadDialer != null && !preloadDialer.equals(getPackageName())) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setPackage(preloadDialer);
            intent.setData(callUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try{
                startActivity(intent);
                finish();
            } catch (ActivityNotFoundException e) {
                callWithPermissionCheck();
            }
        } else {
            callWithPermissionCheck();
        }
    }

    private void callWithPermissionCheck() {
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        } else {
            // The result arrives in onRequestPermissionsResult, which does not look at the request
            // code 1.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    private void placeCall() {
        // Checked again because onRequestPermissionsResult also calls this method, and if the
        // permission is still not granted the activity only finishes.
        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE);

        if (permission == PackageManager.PERMISSION_GRANTED) {
            // The message is the URI's scheme-specific part, so for tel:12345 the dialog shows
            // 12345.
            new AlertDialog.Builder(this)
                    .setMessage(callUri.getSchemeSpecificPart())
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // If starting ACTION_CALL fails, the exception is printed and the activity
                        // still finishes below.
                        try {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(callUri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        finish();
                    })
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> finish())
                    .setOnCancelListener(dialog -> finish())
                    .show();
            return;
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, which is CALL_PHONE because it was the only permission
        // requested, and an empty array counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        } else {
            finish();
        }
    }
}
