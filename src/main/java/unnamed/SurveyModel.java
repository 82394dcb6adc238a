package unnamed;

/**
 * A survey. Holds the server's text it was made from.
 */
public class SurveyModel {
    public final String data;

    public SurveyModel(String data) {
        this.data = data;
    }
}
