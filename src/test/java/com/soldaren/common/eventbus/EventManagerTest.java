package com.soldaren.common.eventbus;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private static void idle() throws InterruptedException {
        // delivery hops through a worker thread to the main thread
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void deliversByPriorityUntilUnregistered() throws InterruptedException {
        List<String> got = new ArrayList<>();
        Observer low = (o, info) -> got.add("low:" + info.getBundle().getString("k"));
        Observer high = (o, info) -> got.add("high:" + info.getEventName());
        EventManager events = EventManager.getInstance();
        events.registerEvent("evt_test", 1, low);
        events.registerEvent("evt_test", 9, high);

        Bundle bundle = new Bundle();
        bundle.putString("k", "v");
        events.sendEvent("evt_test", bundle);
        idle();
        assertEquals(List.of("high:evt_test", "low:v"), got);

        events.unregisterEvent("evt_test", high);
        got.clear();
        events.sendEvent("evt_test", bundle);
        idle();
        assertEquals(List.of("low:v"), got);
    }
}
