package com.soldaren.wallpaper.user;

import static com.soldaren.wallpaper.user.AccountTestEnv.layOutTall;
import static com.soldaren.wallpaper.user.AccountTestEnv.next;
import static com.soldaren.wallpaper.user.AccountTestEnv.row;
import static com.soldaren.wallpaper.user.AccountTestEnv.tap;
import static com.soldaren.wallpaper.user.AccountTestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.ui.coin.task.CoinTaskActivity;
import com.soldaren.wallpaper.ui.main.MainActivity;
import com.soldaren.wallpaper.ui.topic.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message centre's 系统通知 (Mine → 消息): a tapped notice opens the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class UserSysMessageFragmentTest {

    @Test
    public void aTopicNoticeOpensTheTopicAndATaskNoticeTheTaskCentre() throws Exception {
        MainActivity main = AccountTestEnv.mineTab("13800000003");
        tap(main.findViewById(R.id.user_message_rl));
        Activity messages = next(main);
        tap(messages.findViewById(R.id.system_msg_layout));
        View pages = messages.findViewById(R.id.other_container);
        RecyclerView[] list = {null};
        assertTrue(waitFor(() -> {
            layOutTall(pages);
            return (list[0] = pages.findViewById(R.id.list_rv)) != null;
        }));
        RecyclerView notices = list[0];

        tap(row(notices, "星空专题上线"));
        Intent topic = shadowOf(messages).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(301, topic.getIntExtra("key_list_id", 0));

        tap(row(notices, "欢迎来到壁纸社区"));
        assertEquals(CoinTaskActivity.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
    }
}
