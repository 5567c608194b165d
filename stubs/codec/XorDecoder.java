// Stand-in for the app's own codec.XorDecoder, which is not in the sources and hides the app's
// keys. It decodes nothing: every call answers an empty string, so no key is ever produced.
package codec;

public class XorDecoder {
    public String decodeXor(String encoded, String key) {
        return "";
    }
}
