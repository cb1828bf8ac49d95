package jp.tjkapp.adfurikunsdk;

/**
 * Stand-in for what the ad SDK tells a network about the device, which the vendored SDK does not
 * hold: its user agent, advertising id and address.
 */
public final class ApiControlParam {
    public String userAgent = "";
    public String idfa = "";
    public final Ipua ipua = new Ipua();

    public static final class Ipua {
        public String ipAddress = "";
    }
}
