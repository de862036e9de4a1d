// Stand-in for Forge's EventBus: listeners sorted by priority, @SubscribeEvent scanning, cancel handling, generic filters.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private static final Pattern CAST = Pattern.compile("cannot be cast to class ([\\w.$]+)");
    private static final class Listener {
        final EventPriority priority; final boolean receiveCanceled; Class<?> type; final Class<?> generic; final Consumer<Event> call;
        Listener(EventPriority p, boolean r, Class<?> t, Class<?> g, Consumer<Event> c) { priority = p; receiveCanceled = r; type = t; generic = g; call = c; }
    }
    private volatile List<Listener> listeners = new ArrayList<>();

    private synchronized void add(Listener l) {
        List<Listener> next = new ArrayList<>(listeners);
        int i = 0;
        while (i < next.size() && next.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        next.add(i, l);
        listeners = next;
    }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class;
        for (Class<?> c = isClass ? (Class<?>) target : target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent s = m.getAnnotation(SubscribeEvent.class);
                // Forge throws for a @SubscribeEvent method that does not take exactly one
                // argument; this stub silently skips it, and skips methods of the wrong
                // static-ness too.
                if (s == null || m.isBridge() || Modifier.isStatic(m.getModifiers()) != isClass || m.getParameterCount() != 1) continue;
                m.setAccessible(true);
                Object self = isClass ? null : target;
                Type g = m.getGenericParameterTypes()[0];
                Class<?> generic = g instanceof ParameterizedType p && GenericEvent.class.isAssignableFrom(m.getParameterTypes()[0]) ? raw(p.getActualTypeArguments()[0]) : null;
                add(new Listener(s.priority(), s.receiveCanceled(), m.getParameterTypes()[0], generic, e -> invoke(m, self, e)));
            }
            if (isClass) break;
        }
    }

    private static Class<?> raw(Type t) {
        return t instanceof Class<?> c ? c : t instanceof ParameterizedType p ? (Class<?>) p.getRawType() : null;
    }

    private static void invoke(Method m, Object self, Event e) {
        try {
            m.invoke(self, e);
        } catch (InvocationTargetException ex) {
            if (ex.getCause() instanceof RuntimeException r) throw r;
            if (ex.getCause() instanceof Error r) throw r;
            throw new RuntimeException(ex.getCause());
        } catch (IllegalAccessException ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> consumer) {
        Class<?> type = null;
        for (Method m : consumer.getClass().getDeclaredMethods())
            if (m.getName().equals("accept") && !m.isBridge() && m.getParameterCount() == 1 && m.getParameterTypes()[0] != Object.class) type = m.getParameterTypes()[0];
        add(new Listener(EventPriority.NORMAL, false, type, null, (Consumer<Event>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(priority, receiveCanceled, eventType, null, e -> consumer.accept((T) e)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.generic != null && (!(event instanceof GenericEvent<?> ge) || ge.getGenericType() != l.generic)) continue;
            if (l.type != null) l.call.accept(event);
            else callUntyped(l, event);
        }
        return event.isCanceled();
    }

    // A listener added as a lambda has no readable event type: call it, and learn its type from the cast that fails in the lambda itself.
    private static void callUntyped(Listener l, Event event) {
        try {
            l.call.accept(event);
        } catch (ClassCastException ex) {
            StackTraceElement[] st = ex.getStackTrace();
            boolean ours = st.length > 0 && (st[0].getClassName().contains("$$Lambda") || (st[0].getClassName().equals(EventBus.class.getName()) && st[0].getMethodName().equals("callUntyped")));
            if (!ours) throw ex;
            Matcher m = CAST.matcher(String.valueOf(ex.getMessage()));
            if (m.find()) {
                try {
                    l.type = Class.forName(m.group(1), false, l.call.getClass().getClassLoader());
                } catch (ClassNotFoundException ignored) {
                }
            }
        }
    }
}
