/*
 * Thread that, once started, calls runInBackground on the LoginScreen it holds.
 */
package unnamed;

final class CallbackThreadAlt extends Thread {

    private final LoginScreen screen;

    CallbackThreadAlt(LoginScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.runInBackground();
    }
}
