/*
 * Runs the target's execute on its own thread once started.
 */
package unnamed;

final class RefreshThread extends Thread {
    private final LoginScreen target;

    RefreshThread(LoginScreen s) {
        target = s;
    }

    public final void run() {
        target.execute();
    }
}
