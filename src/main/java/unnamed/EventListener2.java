/*
 * Callback that receives an integer event type with an untyped data payload.
 */
package unnamed;

public interface EventListener2
{
    void onEvent( int type, Object data );
}
