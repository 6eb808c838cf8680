package biz.pridevel.ravanello.errors;

/**
 * Description: Exception wrapper
 *
 */
public final class ExtendedException extends Exception {

  public String detail;
  /**
   * Shadows the inherited cause; the inherited getCause() does not return this field.
   */
  public Throwable cause;
  public int code;
  public String message;
  public boolean recoverable;

  /**
   * Default Contructor
   */
  public ExtendedException() {
  }

  /**
   * @param t Throwable | base Throwable
   */
  public ExtendedException(final Throwable t) {
    // Stored only in the public field; the superclass constructor receives no cause.
    this.cause = t;
  }


}
