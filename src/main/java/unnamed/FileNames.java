package unnamed;

/**
 * File-name helper used when a track or video is saved (Audio.getFileName, VideoSaveFilePage).
 */
public final class FileNames {

    private static final String FORBIDDEN = "\\/:*?\"<>|";

    private FileNames() {
    }

    /**
     * Replaces the characters a file name may not hold (\ / : * ? " < > | and control
     * characters) with '_' and trims the result. Returns null for null or an empty result.
     */
    public static String sanitize(String name) {
        if (name == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || FORBIDDEN.indexOf(c) != -1) {
                sb.append('_');
            } else {
                sb.append(c);
            }
        }
        String result = sb.toString().trim();
        return result.length() == 0 ? null : result;
    }
}
