package com.melvirex.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.melvirex.sdk.PushManager;
import com.melvirex.sdk.UpsTestBase;
import com.melvirex.sdk.callback.PushSwitchCallback;
import com.melvirex.sdk.callback.ResultListener;
import com.melvirex.sdk.model.result.CodeResult;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServiceTest extends UpsTestBase {

    private final List<Intent> heard = new CopyOnWriteArrayList<>();

    private final ResultListener listener = (context, intent) -> heard.add(intent);

    private final PushSwitchCallback switchCallback = new PushSwitchCallback() {
        @Override
        public void onResult(CodeResult result) {
            // Wraps the switch result in an intent so that both kinds of answer share the heard
            // list.
            heard.add(new Intent().putExtra("resultCode", result.getCode()));
        }
    };

    private void subscribe(String action) throws InterruptedException {
        installUps();
        PushService.getInstance().sendRequest(app, action, null, listener);
        awaitRequest(action, null);
    }

    private void send(String action, String payload) {
        Bundle extras = new Bundle();
        extras.putString("payload", payload);
        ups.send(action, extras);
    }

    @Test
    public void payloadListenerHearsEveryPayload() throws InterruptedException {
        subscribe("com.getui.vendor.action.payload");
        send("payload", "one");
        send("payload", "two");
        await(() -> heard.size() == 2);

        assertEquals("one", heard.get(0).getStringExtra("payload"));
        assertEquals("two", heard.get(1).getStringExtra("payload"));
    }

    @Test
    public void notificationsReachTheNotificationListener() throws InterruptedException {
        subscribe("com.getui.vendor.action.notification");
        send("notification_arrived", "arrived");
        send("notification_clicked", "clicked");
        await(() -> heard.size() == 2);

        // Both notification messages reach the listener subscribed to the notification action, and
        // each keeps its own action extra.
        assertEquals("notification_arrived", heard.get(0).getStringExtra("action"));
        assertEquals("notification_clicked", heard.get(1).getStringExtra("action"));
    }

    @Test
    public void oneShotListenerIsDroppedAfterItsAnswer() throws InterruptedException {
        installUps();
        PushManager.getInstance().turnOnPush(app, switchCallback);
        await(() -> heard.size() == 1);

        // Sends a turnOn message nobody asked for after the answer; one looper idle is enough,
        // since nothing is expected to arrive.
        send("turnOn", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
    }

    @Test
    public void reconnectsAfterTheServiceDies() throws InterruptedException {
        installUps();
        PushManager.getInstance().turnOnPush(app, switchCallback);
        await(() -> heard.size() == 1);

        ups.disconnect();
        // Each bound connection hears the service die. A second bound connection shows the SDK
        // bound again, and the next request is answered through it.
        await(() -> shadowOf(app).getBoundServiceConnections().size() == 2);
        PushManager.getInstance().turnOffPush(app, switchCallback);
        await(() -> heard.size() == 2);
        assertEquals(0, heard.get(1).getIntExtra("resultCode", -1));
    }
}
