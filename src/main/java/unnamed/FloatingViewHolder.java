/*
 * Gives static access to dismiss the held FloatingView and clear the holder instance, printing any
 * exception raised on the way rather than passing it on.
 */
package unnamed;

public class FloatingViewHolder {

    private static FloatingView floatingView;
    private static FloatingViewHolder instance = null;


    public static void dismissAll() {
        try {
            if (floatingView != null)
                floatingView.dismiss();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
