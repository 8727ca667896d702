/*
 * Runs the target's execute on its own thread once started.
 */
package unnamed;

final class UpdateThread extends Thread {
    private final LoginScreen target;

    UpdateThread(LoginScreen s) {
        target = s;
    }

    public final void run() {
        target.execute();
    }
}
