package com.quabelia.multinet;

/**
 * Part of the MultiNet stand-in: an error reported to the game.
 */
public class MNErrorInfo {
}
