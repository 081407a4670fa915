// Stand-in for the Brightcove player SDK's Event: a named player event.
package com.brightcove.player.event;

public class Event {
    private final String type;

    public Event(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "Event{" + type + "}";
    }
}
