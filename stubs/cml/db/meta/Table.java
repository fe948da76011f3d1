/*
 * Stand-in for the maker's common library (cml), which can't be had: one table of a data model and its DDL.
 */
package cml.db.meta;

import java.util.ArrayList;
import java.util.List;

public class Table {

    final String name;
    String pk;
    private final List<String> columns = new ArrayList<>();
    private final List<String> fieldNames = new ArrayList<>();
    private final List<String> indexes = new ArrayList<>();

    Table(String name) {
        this.name = name;
    }

    private void column(String field, String definition) {
        fieldNames.add(field);
        columns.add(field + " " + definition);
    }

    public void addPK(String field, FieldType type) {
        pk = field;
        column(field, type.sqlType + " NOT NULL PRIMARY KEY");
    }

    public void addField(String field, FieldType type) {
        column(field, type.sqlType);
    }

    public void addField(String field, FieldType type, int size) {
        column(field, type.sqlType + "(" + size + ")");
    }

    public void addIndex(String index, List<String> fields, boolean unique) throws MetaItemException {
        for (String field : fields)
            if (!fieldNames.contains(field))
                throw new MetaItemException("Index " + index + ": no field " + field + " in table " + name);
        indexes.add("CREATE " + (unique ? "UNIQUE " : "") + "INDEX " + name + "_" + index + " ON " + name
                + " (" + String.join(", ", fields) + ")");
    }

    List<String> ddl() {
        List<String> result = new ArrayList<>();
        result.add("CREATE TABLE " + name + " (" + String.join(", ", columns) + ")");
        result.addAll(indexes);
        return result;
    }
}
