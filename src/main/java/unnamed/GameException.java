/*
 * Unchecked exception with an optional message, thrown for game-level failures.
 */
package unnamed;

public class GameException extends RuntimeException {
   public GameException() {
   }

   public GameException(String message) {
      super(message);
   }
}
