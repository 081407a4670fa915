// Stand-in for the Brightcove player SDK's EventEmitter: listeners per event name, called at once
// when the player emits that event; a listener added with once() is called one time only.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<String, List<EventListener>>();
    private final Map<String, List<EventListener>> onceListeners = new HashMap<String, List<EventListener>>();

    public void on(String eventType, EventListener listener) {
        add(listeners, eventType, listener);
    }

    public void once(String eventType, EventListener listener) {
        add(onceListeners, eventType, listener);
    }

    public void emit(String eventType) {
        List<EventListener> targets = new ArrayList<EventListener>();
        if (listeners.containsKey(eventType)) {
            targets.addAll(listeners.get(eventType));
        }
        List<EventListener> once = onceListeners.remove(eventType);
        if (once != null) {
            targets.addAll(once);
        }
        Event event = new Event(eventType);
        for (EventListener listener : targets) {
            listener.processEvent(event);
        }
    }

    private static void add(Map<String, List<EventListener>> map, String eventType, EventListener listener) {
        List<EventListener> list = map.get(eventType);
        if (list == null) {
            list = new ArrayList<EventListener>();
            map.put(eventType, list);
        }
        list.add(listener);
    }
}
