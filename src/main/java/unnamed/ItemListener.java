/*
 * Callback contract: an implementer receives the Command2 command the user chose.
 */
package unnamed;

public interface ItemListener {
    void commandSelected(Command2 command);  // Обработка выбранной команды
}
