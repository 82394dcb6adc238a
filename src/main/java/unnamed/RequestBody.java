package unnamed;

/**
 * The draft of a new conversation: its text and the image attached to it.
 */
public class RequestBody {
    /**
     * The draft text and its attached image path are both plain, freely written fields.
     */
    public String text;
    public String imagePath;
}
