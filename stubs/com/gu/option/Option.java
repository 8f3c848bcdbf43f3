// Stand-in for com.gu:option (not served), written for its caller here, the directory chooser
// (net.rdrei.android.dirchooser), which keeps its listener in an Option: none, some, option, get,
// foreach.
package com.gu.option;

import java.util.NoSuchElementException;

public final class Option<T> {
    private static final Option<?> NONE = new Option<>(null);
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>) NONE;
    }

    public static <T> Option<T> some(T value) {
        if (value == null)
            throw new NullPointerException("some(null)");
        return new Option<>(value);
    }

    /** some(value), or none() for null. */
    public static <T> Option<T> option(T value) {
        return value == null ? none() : new Option<>(value);
    }

    public T get() {
        if (value == null)
            throw new NoSuchElementException("none.get");
        return value;
    }

    public void foreach(UnitFunction<T> function) {
        if (value != null)
            function.apply(value);
    }
}
