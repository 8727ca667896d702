/*
 * Callback that takes a result object with an int code, plus a filter saying which codes it takes.
 */
package unnamed;

public interface ActionHandler
{
    /**
     * VideoSaveFilePage only acts when the code is 32, the same code its accepts method returns
     * true for.
     */
    void onResult(final Object p0, final int p1);
    
    boolean accepts(final int p0);
}
