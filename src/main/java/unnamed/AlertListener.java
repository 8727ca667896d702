/*
 * Receives an Alert dismissal, before and after, with the chosen command index.
 */
package unnamed;

public interface AlertListener {
   void alertWillDismissWithCommand(Alert alert, int commandIndex);

   void alertDidDismissWithCommand(Alert alert, int commandIndex);
}
