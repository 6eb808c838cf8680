package biz.pridevel.ravanello.errors;

/**
 *
 * <h1> Eccezione generica
 * che incapsula un eccezione interna.      </h1>
 *
 */
public final class CauseException extends Exception {
  
  /**
   * Costruttore di default.
   */
  public CauseException() {
  }
  
  
  /**
   * Costruttore a partire da una eccezione.
   * @param throwable l'eccezione incapsulata
   */
  public CauseException(Throwable throwable) {
    // Kept only in this field; the inherited getCause() does not see it.
    this.cause = throwable;
  }
  
  /**
   * Shadows the inherited cause, so callers must read this field directly.
   */
  public Throwable cause;
  
}
