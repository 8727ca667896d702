/*
 * Holds one network request: its owning HttpRequest, the ResponseListener that receives results, an
 * id, a disabled flag and an integer state. activate clears the flag, sets state 5 and queues the
 * request on the shared DownloadQueue. performAction updates the owner's name and type through at
 * most eleven successful calls.
 */
package unnamed;

public class ServerRequest {
   private HttpRequest owner;
   private ResponseListener renderer = null;
   private boolean disabled = false;
   private int actionCount;
   private int state;
   private String entryId = "-1";

   public ServerRequest(HttpRequest owner, ResponseListener responder, String requestId) {
      this.entryId = requestId;
      this.state = 0;
      this.actionCount = 0;
      this.owner = owner;
      this.setRenderer(responder);
   }

   public final String getEntryId() {
      return this.entryId;
   }

   public final HttpRequest getOwner() {
      return this.owner;
   }

   /**
    * A null renderer is replaced by an EmptyConnectionListener bound to this request, so getRenderer
    * never returns null.
    */
   public final void setRenderer(ResponseListener renderer) {
      if (renderer != null) {
         this.renderer = renderer;
      } else {
         this.renderer = new EmptyConnectionListener(this);
      }

   }

   public final void enable() {
      this.disabled = false;
   }

   public final void disable() {
      this.disabled = true;
   }

   public final boolean isDisabled() {
      return this.disabled;
   }

   public final ResponseListener getRenderer() {
      return this.renderer;
   }

   public final int getState() {
      return this.state;
   }

   public final void setState(int state) {
      this.state = state;
   }

   public final boolean performAction(String name, String pesel) {
      // actionCount runs from 0 to 10 on the accepted calls, so the twelfth call returns false and
      // changes nothing.
      if (this.actionCount > 10) {
         return false;
      } else {
         if (name != null) {
            this.owner.setName(name);
         }

         if (pesel != null) {
            this.owner.setType(pesel);
         }

         ++this.actionCount;
         return true;
      }
   }

   public final void activate() {
      this.disabled = false;
      this.state = 5;
      DownloadQueue.getInstance().addJob(this);
   }
}
