/*
 * Callback contract: an implementer receives the ItemIds command the user chose.
 */
package unnamed;

public interface CommandListener {
    void onAction(ItemIds command);  // Обработка выбранной команды
}
