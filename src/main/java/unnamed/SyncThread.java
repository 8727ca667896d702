/*
 * Runs the target's execute on its own thread once started.
 */
package unnamed;

final class SyncThread extends Thread {
    private final LoginScreen target;

    SyncThread(LoginScreen s) {
        target = s;
    }

    public final void run() {
        target.execute();
    }
}
