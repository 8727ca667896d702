package unnamed;

public interface AlertListener2 {
  boolean accepts(Widget widget);
}
