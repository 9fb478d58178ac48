/*
 * Keeps an int in an object so that anonymous inner classes, which can only capture final
 * variables, can advance and read it.
 */
package com.caldetec.android.sportshappy.utils;

/** A mutable int that anonymous callbacks can share. */
public class IndexCounter {
    private int value;

    public IndexCounter(int value) {
        this.value = value;
    }

    public void increment() {
        value++;
    }

    public int getValue() {
        return value;
    }
}
