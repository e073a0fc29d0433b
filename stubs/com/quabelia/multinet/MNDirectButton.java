package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in: the floating MultiNet button, shown on the menus and hidden in
 * games. The stand-in draws no button.
 */
public class MNDirectButton {
    public static void initWithLocation(int location) {
    }

    public static void show() {
    }

    public static void hide() {
    }
}
