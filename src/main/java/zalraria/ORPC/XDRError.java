/*
 * A checked exception that the coding methods throw on failure, carrying only a text message.
 */
package zalraria.ORPC;

public class XDRError extends Exception {

  public XDRError(String message) {
      super(message);
  }
}
