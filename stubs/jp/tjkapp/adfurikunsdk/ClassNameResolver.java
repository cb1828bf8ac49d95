package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for the ad SDK's adapter lookup, which the vendored SDK does not hold: a setting's
 * adapter type names its API_ class, "YDN" giving API_YDN.
 */
final class ClassNameResolver {
    private ClassNameResolver() {
    }

    static String resolve(String adapterType) {
        return ClassNameResolver.class.getPackage().getName() + ".API_" + adapterType;
    }
}
