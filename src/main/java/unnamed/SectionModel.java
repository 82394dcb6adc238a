package unnamed;

/**
 * A section of FAQs. Holds the server's text it was made from.
 */
public class SectionModel {
    public final String data;

    public SectionModel(String data) {
        this.data = data;
    }
}
