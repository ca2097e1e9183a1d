// Stand-in for the PharmEasy barcode library (served by no registry): a scanned value handed out once to its observers.
package com.pharmeasy.barcode;

public class Event<T> {
    private final T content;
    private boolean handled;

    public Event(T content) {
        this.content = content;
    }

    public synchronized T getContentIfNotHandled() {
        if (handled) return null;
        handled = true;
        return content;
    }
}
