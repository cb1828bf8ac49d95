package com.b.a;

/**
 * Stand-in for a crash-report SDK that no registry serves: the game hands it custom keys
 * describing the state it was in when a map failed to load. There is no crash service here, so
 * the keys go nowhere.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(String key, int value) {
    }

    public static void a(String key, String value) {
    }
}
