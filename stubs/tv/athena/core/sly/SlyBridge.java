// Stand-in for the tv.athena Sly event bus SDK: the dispatcher. A subscriber is bound through its
// `X$$SlyBinder` (or `XSlyBinder`) class, found by name; it gets exactly the messages the binder lists,
// on the thread each entry asks for (main thread flag, delay), until it unsubscribes.
package tv.athena.core.sly;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SlyBridge {
    private static final String TAG = "Sly";

    public interface IMessageHandler {
        @SuppressWarnings("rawtypes")
        ArrayList messages();

        void handlerMessage(Message message);
    }

    /** One message type a binder listens to: deliver on the main thread or the bus thread, after delay ms. */
    public static class MessageDef {
        public final Class<?> messageClass;
        public final boolean mainThread;
        public final boolean sync;
        public final long delay;

        public MessageDef(Class<?> messageClass, boolean mainThread, boolean sync, long delay) {
            this.messageClass = messageClass;
            this.mainThread = mainThread;
            this.sync = sync;
            this.delay = delay;
        }
    }

    private static final class Subscription {
        final IMessageHandler handler;
        final List<MessageDef> defs = new ArrayList<>();

        Subscription(IMessageHandler handler) {
            this.handler = handler;
            for (Object def : handler.messages()) {
                if (def instanceof MessageDef) defs.add((MessageDef) def);
            }
        }
    }

    private final Map<Object, Subscription> subscribers = new IdentityHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler;

    public void subscribe(Object target) {
        synchronized (subscribers) {
            if (subscribers.containsKey(target)) return;
        }
        IMessageHandler handler = createBinder(target);
        if (handler == null) {
            Log.w(TAG, "no SlyBinder for " + target.getClass().getName());
            return;
        }
        synchronized (subscribers) {
            subscribers.put(target, new Subscription(handler));
        }
    }

    public void unSubscribe(Object target) {
        synchronized (subscribers) {
            subscribers.remove(target);
        }
    }

    public void sendMessage(final Object message) {
        List<Subscription> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers.values());
        }
        for (final Subscription sub : targets) {
            for (MessageDef def : sub.defs) {
                if (!def.messageClass.isInstance(message)) continue;
                Runnable deliver = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (subscribers) {
                            if (!subscribers.containsValue(sub)) return;
                        }
                        Message msg = Message.obtain();
                        msg.obj = message;
                        sub.handler.handlerMessage(msg);
                    }
                };
                if (def.sync && def.delay <= 0 && (!def.mainThread || Looper.myLooper() == Looper.getMainLooper())) {
                    deliver.run();
                } else {
                    (def.mainThread ? mainHandler : workHandler()).postDelayed(deliver, Math.max(0L, def.delay));
                }
                break;
            }
        }
    }

    private synchronized Handler workHandler() {
        if (workHandler == null) {
            HandlerThread thread = new HandlerThread("sly-bus");
            thread.start();
            workHandler = new Handler(thread.getLooper());
        }
        return workHandler;
    }

    private IMessageHandler createBinder(Object target) {
        for (Class<?> cls = target.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (String name : new String[]{cls.getName() + "$$SlyBinder", cls.getName() + "SlyBinder"}) {
                Class<?> binder;
                try {
                    binder = Class.forName(name, true, cls.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                for (Constructor<?> ctor : binder.getDeclaredConstructors()) {
                    if (ctor.getParameterTypes().length != 2) continue;
                    try {
                        ctor.setAccessible(true);
                        return (IMessageHandler) ctor.newInstance(target, this);
                    } catch (ReflectiveOperationException e) {
                        Log.e(TAG, "cannot build " + name, e);
                    }
                }
            }
        }
        return null;
    }
}
