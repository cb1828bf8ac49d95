package jp.tjkapp.adfurikunsdk;

final class RtbWarning {

    public RtbWarning(String str) {
    }

    /**
     * Formats a warning message naming the network key, the response status and the response
     * message, and passes it to the constructor.
     */
    public static RtbWarning create(String str, int i, String str2) {
        StringBuilder stringBuilder = new StringBuilder("RTB response warning has occurred.\n");
        stringBuilder.append(" AD_NETWORK_KEY: ").append(str).append(", RESPONSE_STATUS: ").append(i).append(", RESPONSE_MSG: ").append(str2);
        return new RtbWarning(stringBuilder.toString());
    }
}
