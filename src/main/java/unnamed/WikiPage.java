/*
 * Holds public string fields for one entry; both getters concatenate with an empty string, so a
 * null field comes back as the text null.
 */
package unnamed;

public final class WikiPage {
    public String id, firstName, photoUrl, photoUrlBig, time, status;

    public final String getPlainPhotoUrl() {
        // Returns stripHtml applied to photoUrl.
        return "" + TextMeasurer.stripHtml(photoUrl);
    }

    public final String getPhotoUrlOrBig() {
        // Falls back to photoUrl when photoUrlBig is null.
        if (photoUrlBig != null)
            return "" + photoUrlBig;
        else
            return "" + photoUrl;
    }
}
