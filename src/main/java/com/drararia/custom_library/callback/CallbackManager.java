package com.drararia.custom_library.callback;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Callbacks by name. Objects register themselves (optionally under a tag); a callback posted under a
 * key reaches the methods marked {@code @CallbackMethad(id = key)} of the registered objects: of all
 * of them, or, when a target is given, only of the object registered under that tag or of that very
 * object. The boolean of each post says where the methods run: {@code true} on the main thread,
 * {@code false} on a background thread. The arguments after it are handed to the method (a method
 * taking {@code Object...} gets them all as one array).
 * <p>
 * The many post names ({@code invoke}, {@code dispatch}, {@code post}, {@code call}...) are one
 * and the same operation.
 */
public class CallbackManager {

    private static CallbackManager instance;

    private final List<Entry> entries = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Map<String, List<Method>>> methodCache = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "callback");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static class Entry {
        final Object tag;
        final Object receiver;

        Entry(Object tag, Object receiver) {
            this.tag = tag;
            this.receiver = receiver;
        }
    }

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    // ---- registration ----

    /**
     * Registers receiver for every untargeted callback and for those targeted at it.
     */
    public synchronized void register(Object receiver) {
        for (Entry entry : entries) {
            if (entry.tag == null && entry.receiver == receiver) {
                return;
            }
        }
        entries.add(new Entry(null, receiver));
    }

    /**
     * Registers receiver under tag: it gets the untargeted callbacks and those targeted at the tag.
     * A tag holds one receiver; registering it again replaces the one before.
     */
    public synchronized void register(String tag, Object receiver) {
        for (Entry entry : entries) {
            if (tag.equals(entry.tag)) {
                entries.remove(entry);
            }
        }
        entries.add(new Entry(tag, receiver));
    }

    public void registerByTag(String tag, Object receiver) {
        register(tag, receiver);
    }

    public void registerWithTag(String tag, Object receiver) {
        register(tag, receiver);
    }

    /**
     * Removes the registrations under the tag or of the object given.
     */
    public synchronized void unregister(Object tagOrReceiver) {
        for (Entry entry : entries) {
            if (entry.receiver == tagOrReceiver || (entry.tag != null && entry.tag.equals(tagOrReceiver))) {
                entries.remove(entry);
            }
        }
    }

    public void unregisterByTag(String tag) {
        unregister(tag);
    }

    public void unregisterTag(String tag) {
        unregister(tag);
    }

    // ---- posting: to every registered object ----

    public void invoke(String key, boolean mainThread, Object... args) {
        deliver(key, false, null, mainThread, args);
    }

    public void dispatch(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void post(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void call(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void callMethod(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void execute(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void invokeAll(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void invokeCallback(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void notifyCallback(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void send(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    public void sendCallback(String key, boolean mainThread, Object... args) {
        invoke(key, mainThread, args);
    }

    // ---- posting: to the object registered under a tag, or to that object ----

    /**
     * Posts to the receiver registered under target (a tag), or to target itself if it is a
     * registered object. A null target reaches every registered object.
     */
    public void invoke(String key, Object target, boolean mainThread, Object... args) {
        deliver(key, target != null, target, mainThread, args);
    }

    public void dispatch(String key, Object target, boolean mainThread, Object... args) {
        invoke(key, target, mainThread, args);
    }

    public void post(String key, Object target, boolean mainThread, Object... args) {
        invoke(key, target, mainThread, args);
    }

    // ---- plain tasks ----

    public void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    // ---- delivery ----

    private void deliver(final String key, boolean targeted, Object target, boolean mainThread, Object... args) {
        if (key == null) {
            return;
        }
        final Object[] values = args == null ? new Object[]{null} : args;
        final List<Entry> receivers = new ArrayList<>();
        for (Entry entry : entries) {
            if (!targeted || entry.receiver == target || (entry.tag != null && entry.tag.equals(target))) {
                receivers.add(entry);
            }
        }
        if (receivers.isEmpty()) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                for (Entry entry : receivers) {
                    // One that unregistered since the post gets nothing.
                    if (entries.contains(entry)) {
                        call(entry.receiver, key, values);
                    }
                }
            }
        };
        if (!mainThread) {
            background.execute(task);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private void call(Object receiver, String key, Object[] args) {
        for (Method method : methodsOf(receiver.getClass(), key)) {
            Object[] callArgs = adapt(method, args);
            try {
                method.invoke(receiver, callArgs);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IllegalArgumentException("callback \"" + key + "\" cannot call " + method, e);
            }
        }
    }

    /**
     * The posted values as the method's parameters: all of them as one array for a method taking
     * {@code Object...} or {@code Object[]}; otherwise one per parameter, missing ones left null (zero, false).
     */
    private static Object[] adapt(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length == 1 && (method.isVarArgs() || types[0] == Object[].class)) {
            return new Object[]{args};
        }
        if (types.length == args.length) {
            return args;
        }
        Object[] callArgs = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            callArgs[i] = i < args.length ? args[i] : defaultValue(types[i]);
        }
        return callArgs;
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) {
            return null;
        }
        if (type == boolean.class) {
            return false;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == double.class) {
            return 0d;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        return 0;
    }

    private List<Method> methodsOf(Class<?> clazz, String key) {
        Map<String, List<Method>> byKey;
        synchronized (methodCache) {
            byKey = methodCache.get(clazz);
            if (byKey == null) {
                byKey = new HashMap<>();
                for (Class<?> c = clazz; c != null && !isPlatform(c); c = c.getSuperclass()) {
                    for (Method method : c.getDeclaredMethods()) {
                        CallbackMethad mark = method.getAnnotation(CallbackMethad.class);
                        if (mark == null || overridden(byKey, mark.id(), method)) {
                            continue;
                        }
                        method.setAccessible(true);
                        List<Method> list = byKey.get(mark.id());
                        if (list == null) {
                            list = new ArrayList<>();
                            byKey.put(mark.id(), list);
                        }
                        list.add(method);
                    }
                }
                methodCache.put(clazz, byKey);
            }
        }
        List<Method> methods = byKey.get(key);
        return methods == null ? Collections.<Method>emptyList() : methods;
    }

    /**
     * Whether a subclass method already found for this key overrides method (a call through it
     * would reach the subclass method a second time).
     */
    private static boolean overridden(Map<String, List<Method>> byKey, String key, Method method) {
        List<Method> found = byKey.get(key);
        if (found == null || java.lang.reflect.Modifier.isPrivate(method.getModifiers())) {
            return false;
        }
        for (Method m : found) {
            if (m.getName().equals(method.getName())
                    && java.util.Arrays.equals(m.getParameterTypes(), method.getParameterTypes())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPlatform(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
