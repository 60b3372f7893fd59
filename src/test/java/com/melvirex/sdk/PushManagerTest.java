package com.melvirex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.melvirex.sdk.callback.PushSwitchCallback;
import com.melvirex.sdk.callback.TokenCallback;
import com.melvirex.sdk.callback.UnregisterCallback;
import com.melvirex.sdk.model.result.CodeResult;
import com.melvirex.sdk.model.result.PushResult;
import com.melvirex.sdk.model.result.TokenResult;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushManagerTest extends UpsTestBase {

    /**
     * The SDK's callbacks write to this list and the polling test thread reads it, so it is a
     * concurrent list.
     */
    private final List<PushResult> results = new CopyOnWriteArrayList<>();

    private final TokenCallback tokenCallback = new TokenCallback() {
        @Override
        public void onToken(TokenResult token) {
            results.add(token);
        }
    };

    private final UnregisterCallback unregisterCallback = new UnregisterCallback() {
        @Override
        public void onResult(TokenResult result) {
            results.add(result);
        }
    };

    private final PushSwitchCallback switchCallback = new PushSwitchCallback() {
        @Override
        public void onResult(CodeResult result) {
            results.add(result);
        }
    };

    /**
     * Takes the size before the call so that it waits for exactly this register's answer, even
     * when earlier results are already in the list.
     */
    private void register(String appid) throws InterruptedException {
        int before = results.size();
        PushManager.getInstance().register(app, appid, null, null, tokenCallback);
        await(() -> results.size() > before);
    }

    @Test
    public void registerGetsTheServiceTokenAndStoresIt() throws InterruptedException {
        installUps();
        // Sets the label the package manager reports; the request's appname extra is checked
        // against it below.
        app.getApplicationInfo().nonLocalizedLabel = "Push Demo";
        register("appid-1");

        TokenResult result = (TokenResult) results.get(0);
        assertEquals(0, result.getCode());
        assertFalse(result.getToken().isEmpty());
        // The SDK keeps the token in the push preferences that storedToken reads.
        assertEquals(result.getToken(), storedToken());
        Intent request = ups.requests.get(0);
        assertEquals("ups.register", request.getAction());
        assertEquals("appid-1", request.getStringExtra("appid"));
        assertEquals("Push Demo", request.getStringExtra("appname"));

        register("appid-1");
        assertEquals(1002, results.get(1).getCode());
    }

    @Test
    public void registerFailsWithoutArgumentsOrPushService() throws InterruptedException {
        // There is no installUps here. The empty appid is rejected first with code 4; a valid
        // appid then fails with code 1 because no service resolves. The expected reason keeps its
        // trailing space.
        register("");
        assertEquals(4, results.get(0).getCode());
        assertEquals("context or appid is empty", results.get(0).getReason());

        register("appid-1");
        assertEquals(1, results.get(1).getCode());
        assertEquals("ups service is not installed! ", results.get(1).getReason());
    }

    @Test
    public void registerPassesOverAnOrdinaryAppsPushService() throws InterruptedException {
        ResolveInfo other = new ResolveInfo();
        other.serviceInfo = new ServiceInfo();
        other.serviceInfo.packageName = "other.app";
        other.serviceInfo.name = "other.app.PushService";
        other.serviceInfo.applicationInfo = new ApplicationInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.getui.vendor.action.push"), other);
        List<Integer> otherCalls = new CopyOnWriteArrayList<>();
        ComponentName otherService = new ComponentName("other.app", "other.app.PushService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setType(app.getPackageName()).setComponent(otherService), otherService, new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        otherCalls.add(code);
                        return true;
                    }
                });
        installUps();
        register("appid-1");

        assertEquals(0, results.get(0).getCode());
        // No transaction reached the other app, so the SDK bound only the system service.
        assertTrue(otherCalls.isEmpty());
    }

    @Test
    public void unregisterClearsTheStoredToken() throws InterruptedException {
        installUps();
        register("appid-1");
        PushManager.getInstance().unregister(app, unregisterCallback);
        await(() -> results.size() == 2);

        assertEquals(0, results.get(1).getCode());
        assertEquals("", storedToken());
    }

    @Test
    public void refusedUnregisterKeepsTheStoredToken() throws InterruptedException {
        installUps();
        app.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", "old").commit();
        PushManager.getInstance().unregister(app, unregisterCallback);
        await(() -> results.size() == 1);

        assertNotEquals(0, results.get(0).getCode());
        assertNotNull(results.get(0).getReason());
        assertEquals("old", storedToken());
    }

    @Test
    public void turnPushOffAndOn() throws InterruptedException {
        installUps();
        PushManager.getInstance().turnOffPush(app, switchCallback);
        await(() -> results.size() == 1);
        PushManager.getInstance().turnOnPush(app, switchCallback);
        await(() -> results.size() == 2);

        assertEquals(0, results.get(0).getCode());
        assertEquals(0, results.get(1).getCode());
        // turnOff was called first, so it is the first request; turnOn is looked up anywhere in
        // the log instead of at a fixed index.
        assertEquals("ups.turnOff", ups.requests.get(0).getAction());
        awaitRequest("ups.turnOn", null);

        // These are checked without await, so the code 4 answers for a null context arrive before
        // the calls return.
        PushManager.getInstance().turnOffPush(null, switchCallback);
        PushManager.getInstance().turnOnPush(null, switchCallback);
        assertEquals(4, results.get(2).getCode());
        assertEquals(4, results.get(3).getCode());
    }

    @Test
    public void channelChangeRegistersWithTheNewAppid() throws InterruptedException {
        installUps();
        register("appid-1");
        // After register, the SDK subscribes to channel changes; the change message is sent only
        // once that subscription is in the log.
        awaitRequest("com.getui.vendor.action.chcidChanged", null);
        // Moves Robolectric's SystemClock forward 11 seconds before the change arrives.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));

        Bundle change = new Bundle();
        change.putString("appid", "appid-2");
        ups.send("chcidChanged", change);
        awaitRequest("ups.register", "appid-2");
    }
}
