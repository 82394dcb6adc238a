/*
 * Routes a draw command to the CustomDraw stored under its userData in a shared static map read
 * under lock; a missing entry throws ScriptException.
 */
package unnamed;

public abstract class CustomDraw {

    private static ObjectHashMap registry;

    static {
        registry = new ObjectHashMap();
    }

    public void draw(GLStateCache gl, DrawObject command) {
    }

    public static void dispatch(GLStateCache gl, DrawObject command) {

        CustomDraw draw;
        synchronized (registry) {
            draw = (CustomDraw) registry.get(command.userData);
        }
        if (draw == null) {
            throw new ScriptException("Don't find customDraw: " + command.userData);
        }
        draw.draw(gl, command);
    }

}
/** EOF **/
