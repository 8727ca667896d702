package unnamed;

/**
 * A banner (VkApi.storage): its text, what a click does (kind "1" call phone, "2" send message
 * to phone, "3" open url), the banner id reported by VkApi.registerBanerAction, and the targets.
 */
public final class ItemData {
    public String text;
    public String kind;
    public String action;
    public String phone;
    public String message;
    public String url;
}
