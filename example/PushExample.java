import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.melvirex.sdk.PushManager;
import com.melvirex.sdk.callback.PushSwitchCallback;
import com.melvirex.sdk.callback.TokenCallback;
import com.melvirex.sdk.callback.UnregisterCallback;
import com.melvirex.sdk.model.result.CodeResult;
import com.melvirex.sdk.model.result.TokenResult;
import com.melvirex.sdk.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import ups.UpsServiceStub;

/**
 * The host app's part: it uses the SDK against the push service stand-in, printing each answer.
 * Run it with: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    /**
     * Running total of answers from every callback; it is atomic because the callbacks and the
     * polling loop run on different threads.
     */
    private final AtomicInteger answers = new AtomicInteger();

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        UpsServiceStub ups = UpsServiceStub.install(app);
        PushManager push = PushManager.getInstance();

        push.register(app, "example-appid", null, null, new TokenCallback() {
            @Override
            public void onToken(TokenResult result) {
                System.out.println("register: " + result + ", token: " + result.getToken());
                answers.incrementAndGet();
            }
        });
        await(1);

        push.turnOffPush(app, switchCallback("turnOff"));
        await(2);
        push.turnOnPush(app, switchCallback("turnOn"));
        await(3);

        // Subscribes to payloads through the service layer directly; the listener stays attached
        // and is called once per payload, so the two sends below add two answers.
        PushService.getInstance().sendRequest(app, "com.getui.vendor.action.payload", null, (context, intent) -> {
            System.out.println("payload: " + intent.getStringExtra("payload"));
            answers.incrementAndGet();
        });
        awaitSubscribed(ups);
        for (String text : new String[] {"hello", "world"}) {
            Bundle message = new Bundle();
            message.putString("payload", text);
            ups.send("payload", message);
        }
        // 1 register + 2 switches + 2 payloads = 5.
        await(5);

        push.unregister(app, new UnregisterCallback() {
            @Override
            public void onResult(TokenResult result) {
                System.out.println("unregister: " + result);
                answers.incrementAndGet();
            }
        });
        // The sixth answer closes the sequence; any result, success or refusal, counts.
        await(6);
    }

    private PushSwitchCallback switchCallback(String name) {
        return new PushSwitchCallback() {
            @Override
            public void onResult(CodeResult result) {
                System.out.println(name + ": " + result);
                answers.incrementAndGet();
            }
        };
    }

    // answers come on the SDK's threads and Robolectric's main looper: run it until they are in
    private void await(int count) throws InterruptedException {
        // Each step gets a ten-second deadline; because counts are cumulative, a missing answer
        // fails the step it belongs to.
        long end = System.currentTimeMillis() + 10_000;
        while (answers.get() < count && System.currentTimeMillis() < end) {
            // Idling the main looper delivers callbacks posted to it; the sleep gives the SDK's
            // own threads time to post them.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks again after the loop, since the loop also exits on timeout.
        if (answers.get() < count) {
            throw new IllegalStateException("no answer from the push service");
        }
    }

    // the subscription goes out on the SDK's own thread: wait until the service has it
    private static void awaitSubscribed(UpsServiceStub ups) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (ups.requests.stream().noneMatch(r -> "com.getui.vendor.action.payload".equals(r.getAction()))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }
}
