package me.leolin.shortcutbadger;

/**
 * Stand-in for the launcher-badge library (not served): only the switch that the start calls. It
 * keeps whether badges are on; no launcher is asked.
 */
public class a_2 {
    private static volatile boolean sEnabled;

    public static void a(boolean enabled) {
        sEnabled = enabled;
    }
}
