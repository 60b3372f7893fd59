package com.melvirex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvirex.sdk.service.PushService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import ups.UpsServiceStub;

/** Starts each test with a fresh SDK, and gives it the push service stand-in on demand. */
@RunWith(RobolectricTestRunner.class)
public abstract class UpsTestBase {

    protected Application app;

    protected UpsServiceStub ups;

    @Before
    public void freshSdk() throws Exception {
        // the SDK's singletons and the service it found outlive a Robolectric test in this JVM
        clearStatic(PushManager.class, "instance");
        clearStatic(PushService.class, "instance");
        PushService.servicePackage = null;
        PushService.serviceName = null;
        app = RuntimeEnvironment.getApplication();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected void installUps() {
        ups = UpsServiceStub.install(app);
    }

    /** Runs the main looper, where the SDK answers, until done holds: 10 s at most. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Waits until the stand-in got a request with this action and, if given, appid. */
    protected Intent awaitRequest(String action, String appid) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent request : ups.requests) {
                if (action.equals(request.getAction())
                        && (appid == null || appid.equals(request.getStringExtra("appid")))) {
                    found[0] = request;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    protected String storedToken() {
        return app.getSharedPreferences("push", Context.MODE_PRIVATE).getString("token", null);
    }
}
