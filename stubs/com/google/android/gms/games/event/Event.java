// Stand-in for Play games' Event.
package com.google.android.gms.games.event;

public class Event {
    final String id, name, description;
    final boolean visible;
    long value;

    Event(String id, String name, String description, boolean visible) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.visible = visible;
    }

    public String getEventId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public long getValue() { return value; }
    public boolean isVisible() { return visible; }
}
