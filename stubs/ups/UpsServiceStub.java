package ups;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the push service app on the phone (the "UPS service"), which can't be had here.
 * It plays the service's side of the Binder protocol the SDK speaks, under Robolectric: it takes
 * the SDK's requests, issues and forgets tokens, answers through the SDK's callback binder and
 * sends the app messages of its own.
 */
public class UpsServiceStub extends Binder {

    private static final String INVOKE_DESCRIPTOR = "com.getui.vendor.push.core.IAIDLInvoke";

    private static final String CALLBACK_DESCRIPTOR = "com.smartisan.sdk.core.IAIDLCallback";

    private static final ComponentName COMPONENT = new ComponentName("ups.service", "ups.service.PushService");

    /** Every request the service got, in order. */
    public final List<Intent> requests = new CopyOnWriteArrayList<>();

    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private final Application app;

    private volatile IBinder callback;

    private UpsServiceStub(Application app) {
        this.app = app;
    }

    /**
     * What the service app, part of the phone's system, does: lists its service for the action
     * {@code com.getui.vendor.action.push} and hands this binder to {@code bindService} for it.
     */
    public static UpsServiceStub install(Application app) {
        UpsServiceStub service = new UpsServiceStub(app);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = COMPONENT.getPackageName();
        info.serviceInfo.name = COMPONENT.getClassName();
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.getui.vendor.action.push"), info);
        shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, service);
        return service;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(INVOKE_DESCRIPTOR);
        Intent request = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : new Intent();
        IBinder sender = data.readStrongBinder();
        if (sender != null) {
            callback = sender;
        }
        requests.add(request);
        answer(request);
        reply.writeNoException();
        return true;
    }

    private void answer(Intent request) {
        String pkg = request.getStringExtra("pkg");
        Bundle extras = new Bundle();
        extras.putInt("resultCode", 0);
        switch (String.valueOf(request.getAction())) {
            case "ups.register":
                String seed = pkg + "/" + request.getStringExtra("appid");
                String token = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
                tokens.put(pkg, token);
                extras.putString("token", token);
                send("token", extras);
                break;
            case "ups.unregister":
                if (pkg == null || tokens.remove(pkg) == null) {
                    extras.putInt("resultCode", 1);
                    extras.putString("reason", "not registered: " + pkg);
                }
                send("unRegister", extras);
                break;
            case "ups.turnOn":
                send("turnOn", extras);
                break;
            case "ups.turnOff":
                send("turnOff", extras);
                break;
            default:
                // a subscription: the service sends such messages later, with send()
                break;
        }
    }

    /** A message from the service to the app, through the last callback it got. */
    public void send(String action, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("action", action);
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            data.writeInt(1);
            intent.writeToParcel(data, 0);
            callback.transact(FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /** The service app dies: each bound connection hears it. */
    public void disconnect() {
        for (ServiceConnection connection : new LinkedHashSet<>(shadowOf(app).getBoundServiceConnections())) {
            connection.onServiceDisconnected(COMPONENT);
        }
    }
}
