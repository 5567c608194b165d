// Stand-in for the app's own codec.ConfigStrings, which is not in the sources and builds the
// strings the hidden keys are decoded with. It holds none of them: both answer an empty string.
package codec;

public final class ConfigStrings {
    private ConfigStrings() {
    }

    public static String buildBody() {
        return "";
    }

    public static String buildToken() {
        return "";
    }
}
