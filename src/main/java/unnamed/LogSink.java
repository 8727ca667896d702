/*
 * Callback that receives one string of data per call.
 */
package unnamed;

public interface LogSink {
    void onData(String data);
}
