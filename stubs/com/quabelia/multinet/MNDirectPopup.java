package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in: the SDK's event popups, which the stand-in never shows.
 */
public class MNDirectPopup {
    public static void init(int actionsMask) {
    }
}
