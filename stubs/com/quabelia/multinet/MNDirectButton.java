package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in: the floating MultiNet button, shown on the menus and hidden in
 * games. It is not drawn.
 */
public class MNDirectButton {
    private static boolean shown;

    public static void initWithLocation(int location) {
    }

    public static void show() {
        shown = true;
    }

    public static void hide() {
        shown = false;
    }

    public static boolean isShown() {
        return shown;
    }
}
