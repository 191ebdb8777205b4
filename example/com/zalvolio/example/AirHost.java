/*
 * Drives an AIR native extension inside a Robolectric test by acting as its host. The constructor
 * registers the object as FREContext.host, takes an AppEntry activity through setup, initializes
 * the extension, creates its context and keeps that context's "command" function. call() converts
 * Java arguments and invokes that one function with the command name first. Status events land in
 * the synchronized events list, which await() and drain() consume while idling the main looper so
 * that work posted to it gets to run.
 */
package com.zalvolio.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Plays the AIR runtime's part: starts the app's activity, loads an extension, calls its "command" function, records each status event. */
public class AirHost implements FREContext.Host {
    /**
     * Each entry is {code, level} in arrival order; the synchronized wrapper lets onStatusEvent
     * add from any thread while the readers below lock it to iterate.
     */
    public final List<String[]> events = Collections.synchronizedList(new ArrayList<String[]>());
    public final ActivityController<AppEntry> controller;
    public final AppEntry activity;
    public final FREExtension extension;
    public final FREContext context;
    public final FREFunction command;
    public boolean print;

    public AirHost(FREExtension extension, boolean print) {
        this.print = print;
        // A static slot: it is set before the extension is initialized, and a later AirHost
        // replaces this one.
        FREContext.host = this;
        // setup() takes the activity through create, start and resume, so the extension sees a
        // live activity.
        controller = Robolectric.buildActivity(AppEntry.class).setup();
        activity = controller.get();
        this.extension = extension;
        extension.initialize();
        context = extension.createContext("");
        // Null when the context has no "command" entry, in which case every call() fails with
        // NullPointerException.
        command = context.getFunctions().get("command");
    }

    /** context.call("command", name, args...): Strings, Integers, Doubles, Booleans, String[] and int[] become FREObjects; an FREObject goes as is. */
    public FREObject call(String name, Object... args) {
        // Slot 0 carries the command name; e.g. call("init", KEY, new String[] {"coins"}, true, 0)
        // builds five FREObjects: the name, a String, a one-element FREArray, a Boolean and an
        // Integer.
        FREObject[] argv = new FREObject[args.length + 1];
        argv[0] = FREObject.newObject(name);
        for (int i = 0; i < args.length; i++) argv[i + 1] = toAir(args[i]);
        FREObject result = command.call(context, argv);
        if (print) System.out.println("  " + name + " returned " + (result == null ? "nothing" : describe(result)));
        return result;
    }

    /**
     * Checked in this order; null or any type not listed reaches the int[] cast, where null fails
     * with NullPointerException at ints.length and other types with ClassCastException, so a Long,
     * for instance, is not accepted.
     */
    private static FREObject toAir(Object value) {
        if (value instanceof FREObject) return (FREObject) value;
        if (value instanceof String) return FREObject.newObject((String) value);
        if (value instanceof Integer) return FREObject.newObject((Integer) value);
        if (value instanceof Double) return FREObject.newObject((Double) value);
        if (value instanceof Boolean) return FREObject.newObject((Boolean) value);
        if (value instanceof String[]) {
            String[] strings = (String[]) value;
            FREArray array = FREArray.newArray(strings.length);
            for (int i = 0; i < strings.length; i++) array.setObjectAt(i, FREObject.newObject(strings[i]));
            return array;
        }
        int[] ints = (int[]) value;
        FREArray array = FREArray.newArray(ints.length);
        for (int i = 0; i < ints.length; i++) array.setObjectAt(i, FREObject.newObject(ints[i]));
        return array;
    }

    private static String describe(FREObject result) {
        if (result instanceof FREArray) {
            List<String> items = new ArrayList<>();
            // Nested arrays recurse, so an array holding "a" and an array of 1 and 2 prints as [a,
            // [1, 2]].
            for (long i = 0; i < ((FREArray) result).getLength(); i++) items.add(describe(((FREArray) result).getObjectAt(i)));
            return items.toString();
        }
        // Tries each getter by reflection; a getter that throws surfaces as
        // InvocationTargetException, caught below, and the first one that succeeds gives the text,
        // so String is preferred over Bool, Int and Double.
        for (String how : new String[] {"String", "Bool", "Int", "Double"}) {
            try {
                return String.valueOf(FREObject.class.getMethod("getAs" + how).invoke(result));
            } catch (Exception e) {
                // not of that type
            }
        }
        return "?";
    }

    @Override
    public void onStatusEvent(FREContext context, String code, String level) {
        events.add(new String[] {code, level});
        if (print) System.out.println("  event " + code + ": " + level);
    }

    /** Runs the main looper until the event arrives (up to 5 s), then returns its level and forgets it; null if it never came. */
    public String await(String code) {
        // Wall-clock deadline of 5000 ms; an event that arrives later stays in events for a later
        // await() or drain().
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // Runs everything queued on the main looper, such as IabHelper's endAsync posts,
            // before looking for the event.
            shadowOf(Looper.getMainLooper()).idle();
            // Iterating a synchronizedList needs its lock held by hand.
            synchronized (events) {
                for (String[] event : events) {
                    if (event[0].equals(code)) {
                        // Returning right after the removal keeps the loop from advancing over a
                        // modified list; only the oldest event with this code is consumed and the
                        // rest stay queued.
                        events.remove(event);
                        return event[1];
                    }
                }
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return null;
            }
        }
        return null;
    }

    /** Runs the main looper briefly and returns the codes of the events received so far, forgetting them. */
    public List<String> drain() {
        // Twenty rounds of idle plus a 5 ms sleep give posted and background work roughly 100 ms
        // to report.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
        List<String> codes = new ArrayList<>();
        synchronized (events) {
            for (String[] event : events) codes.add(event[0]);
            // Copy and clear happen under one lock, so an event added meanwhile is either returned
            // or kept, never lost.
            events.clear();
        }
        return codes;
    }
}
