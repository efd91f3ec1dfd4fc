package com.fentetra.util;

/**
 * Whether the torch that BroadcastNotification switches is on.
 */
public class FlashState {
    public static boolean flashOn;
}
