package com.soldaren.wallpaper.ui.level;

import static com.soldaren.wallpaper.user.AccountTestEnv.next;
import static com.soldaren.wallpaper.user.AccountTestEnv.row;
import static com.soldaren.wallpaper.user.AccountTestEnv.tap;
import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.level.view.UserSignDialog;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.user.AccountTestEnv;
import com.soldaren.wallpaper.utils.WallpaperLoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 每日签到 in the coin task centre (Mine → 多多币中心): its button opens the sign dialog, signing pays once a day. */
@RunWith(RobolectricTestRunner.class)
public class UserSignDialogTest {

    private static int coins() {
        return Integer.parseInt(WallpaperLoginUtils.getInstance().getUserData().getCoinCount());
    }

    @Test
    public void signInOnceADayFromTheCoinTaskCentre() throws Exception {
        MainActivity main = AccountTestEnv.mineTab("13800000003");
        tap(main.findViewById(R.id.coin_view));
        Activity tasks = next(main);
        RecyclerView list = tasks.findViewById(R.id.list_rv);
        tap(row(list, "每日签到").findViewById(R.id.task_action_tv));

        UserSignDialog dialog = (UserSignDialog) ((FragmentActivity) tasks).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserSignDialog).findFirst().orElse(null);
        assertTrue("the sign dialog opens", waitFor(() -> dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing()));
        TextView signIn = dialog.getDialog().findViewById(R.id.sign_in_tv);
        int before = coins();

        tap(signIn);
        // the dialog then shows today as signed, which holds back a second sign-in
        String signed = tasks.getString(R.string.wallpaperdd_sign_dialog_signed);
        assertTrue(waitFor(() -> signed.contentEquals(signIn.getText())));
        assertEquals(before + 10, coins());
    }
}
