package pt.gisgeo.core.ggutils.sqlite;

public class SQLiteColumn {

    private final String name;
    private final String definition;

    /** definition is the type and constraints, e.g. "INTEGER NOT NULL". */
    public SQLiteColumn(String name, String definition) {
        this.name = name;
        this.definition = definition;
    }

    public String getName() { return name; }

    public String getDefinition() { return definition; }
}
