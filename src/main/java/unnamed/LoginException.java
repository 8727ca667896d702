package unnamed;

/**
 * Thrown by VkApi.parseLoginResponse when a login reply cannot be read.
 */
public final class LoginException extends Exception {
    public LoginException() {
    }

    public LoginException(String message) {
        super(message);
    }
}
