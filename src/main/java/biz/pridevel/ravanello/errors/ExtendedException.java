package biz.pridevel.ravanello.errors;

/**
 * Description: Exception wrapper
 *
 */
public final class ExtendedException extends Exception {

  public String detail;
  /**
   * Copy of the inherited cause, also readable through getCause().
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
    super(t);
    // Also kept in this field; the inherited getCause() returns the same value.
    this.cause = t;
  }


}
