/*
 * Names four screen kinds in a nested Serializable enum.
 */
package unnamed;

import java.io.Serializable;

public class ScreenTypes {

    public enum ScreenType implements Serializable {
        NEW_CONVERSATION,
        CONVERSATION,
        CONVERSATION_INFO,
        SCREENSHOT_PREVIEW
    }

}
