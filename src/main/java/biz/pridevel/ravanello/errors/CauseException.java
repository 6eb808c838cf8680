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
    super(throwable);
    // Also kept in this field; the inherited getCause() returns the same value.
    this.cause = throwable;
  }
  
  /**
   * Copy of the inherited cause, also readable through getCause().
   */
  public Throwable cause;
  
}
