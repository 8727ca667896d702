/*
 * Carries an error title and integer flags; the one-argument constructor sets flags to 0.
 */
package unnamed;

public class HttpError {
    protected String title = null;
    public int flags = 0;

    public HttpError() {}

    public HttpError(String title) {
        this(title, 0);
    }

    public HttpError(String title, int flags) {
        this.title = title;
        this.flags = flags;
    }

    public final String getTitle() {
        return title;
    }
}
