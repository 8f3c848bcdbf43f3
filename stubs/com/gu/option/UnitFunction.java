// Stand-in for com.gu:option (not served): the callback type of Option.foreach, as the directory
// chooser (net.rdrei.android.dirchooser) implements it.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
