// Stand-in for NeoForge's Event (the loader is not here).
package net.neoforged.bus.api;

public abstract class Event {
    boolean canceled;
}
