/*
 * Callback pair given a TextInputScreen; handle returns a boolean.
 */
package unnamed;

public interface TextInputListener {

	void onEvent(TextInputScreen evt);

	boolean handle(TextInputScreen evt);
}
