// Stand-in for the Brightcove player SDK's EventListener: handles a player event.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
