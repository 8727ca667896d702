/*
 * Callback that receives an int value's old and new value when it changes.
 */
package unnamed;

public interface IntChangeListener {
  void onValuesChanged( int oldValue, int newValue );
}
