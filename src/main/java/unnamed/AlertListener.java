/*
 * Receives an AlertDialog dismissal, before and after, with the chosen command index.
 */
package unnamed;

public interface AlertListener {
   void alertWillDismissWithCommand(AlertDialog alert, int commandIndex);

   void alertDidDismissWithCommand(AlertDialog alert, int commandIndex);
}
