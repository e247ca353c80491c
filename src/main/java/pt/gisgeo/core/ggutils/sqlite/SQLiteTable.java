/*
 * Builds a CREATE TABLE statement from a table name and its columns in array order, with names
 * inserted unquoted.
 */
package pt.gisgeo.core.ggutils.sqlite;

public class SQLiteTable {

    private final String name;
    private final SQLiteColumn[] columns;

    public SQLiteTable(String name, SQLiteColumn[] columns) {
        this.name = name;
        this.columns = columns;
    }

    /** e.g. "CREATE TABLE t (a INTEGER NOT NULL, b TEXT)". */
    public String getSQLiteScript() {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(name).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(columns[i].getName());
            String def = columns[i].getDefinition();
            // A null or empty definition leaves the bare name, e.g. column b with "" gives "b".
            if (def != null && !def.isEmpty()) sb.append(' ').append(def);
        }
        return sb.append(')').toString();
    }
}
