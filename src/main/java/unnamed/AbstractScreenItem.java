/*
 * Abstract widget base that adds nothing beyond a no-argument constructor.
 */
package unnamed;

public abstract class AbstractScreenItem extends Widget {
    public AbstractScreenItem() {
    }
}
