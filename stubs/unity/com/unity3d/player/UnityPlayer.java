/*
 * Stand-in for Unity's UnityPlayer: prints each message sent to the game on one line.
 */
package com.unity3d.player;

public class UnityPlayer {

    public static void UnitySendMessage(String object, String method, String message) {
        System.out.println("UnitySendMessage " + object + " " + method + " \"" + message + "\"");
    }
}
