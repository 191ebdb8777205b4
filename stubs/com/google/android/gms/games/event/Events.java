// Stand-in for Play games' Events: those the console defines, counted.
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.*;
import com.google.android.gms.common.data.AbstractDataBuffer;
import com.google.android.gms.games.*;

import java.util.*;

public class Events {
    public static class LoadEventsResult extends Status {
        final AbstractDataBuffer<Event> events;

        LoadEventsResult(List<Event> events) { super(GamesStatusCodes.STATUS_OK); this.events = new AbstractDataBuffer<>(events); }
        public AbstractDataBuffer<Event> getEvents() { return events; }
    }

    /**
     * Counts are kept once for the process, not per player or on the service, unlike Play games.
     */
    private static final Map<String, Event> ALL = new LinkedHashMap<>();

    public static void define(String id, String name, String description, boolean visible) { ALL.put(id, new Event(id, name, description, visible)); }

    public void increment(GoogleApiClient c, String id, int amount) {
        if (!ALL.containsKey(id)) return;
        ALL.get(id).value += amount;
        Games.Quests.eventIncremented(c, id, amount);
    }

    private static PendingResult<LoadEventsResult> load(Collection<String> ids) {
        List<Event> list = new ArrayList<>();
        for (String id : ids) if (ALL.containsKey(id)) list.add(ALL.get(id));
        return new PendingResult<>(new LoadEventsResult(list));
    }

    public PendingResult<LoadEventsResult> load(GoogleApiClient c, boolean forceReload) { return load(ALL.keySet()); }
    public PendingResult<LoadEventsResult> loadByIds(GoogleApiClient c, boolean forceReload, String... ids) { return load(Arrays.asList(ids)); }
}
