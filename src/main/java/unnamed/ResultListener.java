package unnamed;

public interface ResultListener {

	void onEvent(TextBoxItem evt);

	boolean handle(TextBoxItem evt);
}
