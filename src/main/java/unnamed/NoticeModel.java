package unnamed;

/**
 * A notice. Holds the server's text it was made from.
 */
public class NoticeModel {
    public final String data;

    public NoticeModel(String data) {
        this.data = data;
    }
}
