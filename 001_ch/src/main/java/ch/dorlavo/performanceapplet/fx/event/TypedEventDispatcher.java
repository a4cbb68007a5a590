package ch.dorlavo.performanceapplet.fx.event;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A minimal event API to decouple communication and make it extensible.
 */
public class TypedEventDispatcher {

    /** Singleton instance */
    private static TypedEventDispatcher instance;
    /** The list of registered listeners */
    private List<EventListener<?>> listeners = new ArrayList<EventListener<?>>();
    /** Map for specific/named listener to a type */
    private Map<String, List<EventListener<?>>> namedListeners = new HashMap<String, List<EventListener<?>>>();

    /** Private constructor */
    private TypedEventDispatcher() {}

    /**
     * Returns an instance of the dispatcher.
     * 
     * @return {@link TypedEventDispatcher}
     */
    public static TypedEventDispatcher getInstance() {
        // The instance is created lazily on first call without synchronization, so the first call
        // is expected from a single thread.
        if (instance == null) {
            instance = new TypedEventDispatcher();
        }

        return instance;
    }

    /**
     * Add an event listener to the global list of listeners.
     * 
     * @param listener
     */
    public void addListener(EventListener<?> listener) {
        // The global list does not check for duplicates. A listener added twice receives each
        // event twice.
        listeners.add(listener);
    }

    /**
     * Add an event listener to a group of listeners.
     * 
     * @param listener
     * @param name
     */
    public void addListener(EventListener<?> listener, String... name) {
        // A null or empty name array falls back to the global list.
        if (name == null || name.length == 0) {
            addListener(listener);
            return;
        }

        for (String n : name) {
            List<EventListener<?>> l = namedListeners.get(n);
            if (l == null) {
                l = new ArrayList<TypedEventDispatcher.EventListener<?>>();
            }

            // Within one name a listener is stored only once.
            if (!l.contains(listener)) {
                l.add(listener);
                namedListeners.put(n, l);
            }
        }
    }

    /**
     * Remove a listener from the global list of listeners.
     * 
     * @param listener
     */
    public void removeListener(EventListener<?> listener) {
        listeners.remove(listener);
    }

    /**
     * Remove a listener from a group of listeners.
     * 
     * @param listener
     * @param name
     */
    public void removeListener(EventListener<?> listener, String... name) {
        if (name == null || name.length == 0) {
            removeListener(listener);
            return;
        }

        for (String n : name) {
            List<EventListener<?>> l = namedListeners.get(n);
            if (l != null) {
                // A list that becomes empty stays in the map.
                l.remove(listener);
                namedListeners.put(n, l);
            }
        }
    }

    /**
     * Remove all listeners.
     */
    public void removeAllListener() {
        listeners.clear();
        namedListeners.clear();
    }

    /**
     * Fire an event to the global listener list.
     * 
     * @param content
     */
    public void fireEvent(Object content) {
        // The loop runs over a copy, so a listener may add or remove listeners inside
        // handleEvent.
        for (EventListener<?> l : new ArrayList<EventListener<?>>(listeners)) {
            // Null content reaches every listener. Otherwise only listeners whose type argument is
            // the content's class or a supertype of it receive the event.
            if (content == null || l.getType().isAssignableFrom(content.getClass())) {
                l.fireEvent(null, content);
            }
        }
    }

    /**
     * Fire an event to the global listener list and to a group of listeners.
     * 
     * @param name
     * @param content
     */
    public void fireEvent(String name, Object content) {
        // A listener registered both globally and under this name receives the event twice.
        for (EventListener<?> l : listeners) {
            if (content == null || l.getType().isAssignableFrom(content.getClass())) {
                l.fireEvent(name, content);
            }
        }

        List<EventListener<?>> l = namedListeners.get(name);
        if (l == null) {
            return;
        }

        for (EventListener<?> ehl : l) {
            if (content == null || ehl.getType().isAssignableFrom(content.getClass())) {
                ehl.fireEvent(name, content);
            }
        }
    }

    /**
     * Fire an event without content to the global listener list and to a group of listeners.
     * 
     * @param name
     */
    public void fireEvent(String name) {
        // There is no type filter here, and every listener gets null content.
        for (EventListener<?> l : listeners) {
            l.fireEvent(name, null);
        }

        List<EventListener<?>> l = namedListeners.get(name);
        if (l == null) {
            return;
        }

        for (EventListener<?> ehl : l) {
            ehl.fireEvent(name, null);
        }
    }

    /**
     * Fire an event without content to the listeners accepting the given type.
     * 
     * @param name
     * @param clazz
     */
    public void fireEvent(String name, Class<?> clazz) {
        // fireEvent(name, null) resolves to this overload, because Class is more specific than
        // Object. A null class reaches every listener.
        for (EventListener<?> l : listeners) {
            if (clazz == null || l.getType().isAssignableFrom(clazz)) {
                l.fireEvent(name, null);
            }
        }

        List<EventListener<?>> l = namedListeners.get(name);
        if (l == null) {
            return;
        }

        for (EventListener<?> ehl : l) {
            if (clazz == null || ehl.getType().isAssignableFrom(clazz)) {
                ehl.fireEvent(name, null);
            }
        }
    }

    /**
     * Abstract event class.
     * 
     * @param <T>
     */
    public static class Event<T> {

        protected String name;
        protected T content;

        protected Event(String name, T content) {
            super();
            this.name = name;
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public T getContent() {
            return content;
        }
    }

    /**
     * Abstract event listener class.
     * 
     * @param <T>
     */
    public static abstract class EventListener<T> {

        public abstract void handleEvent(Event<T> e);

        protected Class<?> getType() {
            // This reads the type argument of the direct superclass. It works only for classes
            // that directly extend EventListener with a concrete type, for example an anonymous
            // EventListener<String>. Otherwise the cast throws ClassCastException.
            return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }

        @SuppressWarnings("unchecked")
        private Event<T> createEvent(String name, Object content) {
            // Casting null passes it through, so handleEvent can receive null content.
            return new Event<T>(name, (T) getType().cast(content));
        }

        protected void fireEvent(String name, Object content) {
            // The dispatcher already filters by type, so this fires only on direct calls with
            // mismatched content.
            if (content != null && !getType().isAssignableFrom(content.getClass())) {
                throw new IllegalArgumentException();
            }

            handleEvent(createEvent(name, content));
        }

    }
}
