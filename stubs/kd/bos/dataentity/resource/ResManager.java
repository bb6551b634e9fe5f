// Stand-in for the Kingdee Cosmic platform: multi-language texts.
package kd.bos.dataentity.resource;

public class ResManager {

    /**
     * Always returns the passed text, while the platform looks the text up by resource id.
     */
    public static String loadKDString(String text, String resourceId, String system, Object... args) {
        return text;
    }
}
