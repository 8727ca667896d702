/*
 * Thread that, once started, calls runInBackground on the LoginScreen it was given.
 */
package unnamed;

final class CallbackThread extends Thread {

    private final LoginScreen screen;

    CallbackThread(LoginScreen screen) {
        this.screen = screen;
    }

    public final void run() {
        this.screen.runInBackground();
    }
}
