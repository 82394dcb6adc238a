package unnamed;

/**
 * Name, version and tables of a SQLite database a BaseStore opens.
 */
public interface StoreConfig {
    String getDatabaseName();

    int getVersion();

    String[] getCreateStatements();
}
