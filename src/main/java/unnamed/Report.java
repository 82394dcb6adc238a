package unnamed;

/**
 * A report to save: its file name and its text.
 */
public class Report {
    public final String name;
    public final String content;

    public Report(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
