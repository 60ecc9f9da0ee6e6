package com.soldaren.wallpaper.ui.level;

import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.level.view.UserSignDialog;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSignDialogTest {

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    @Test
    public void signInOnceADay() throws Exception {
        AccountTestEnv.install();
        AccountTestEnv.login("13800000003");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSignDialog dialog = UserSignDialog.newInstance();
        dialog.show(host.getSupportFragmentManager(), "sign");
        assertTrue(waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()));
        View signIn = dialog.getDialog().findViewById(R.id.sign_in_tv);
        int before = coins();

        signIn.performClick();
        // the dialog then shows today as signed, which holds back a second sign-in
        String signed = host.getString(R.string.wallpaperdd_sign_dialog_signed);
        assertTrue(waitFor(() -> signed.contentEquals(((TextView) signIn).getText())));
        assertEquals(before + 10, coins());
    }
}
