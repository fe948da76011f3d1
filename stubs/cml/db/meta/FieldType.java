/*
 * Stand-in for the maker's common library (cml), which can't be had: column types of a data model.
 */
package cml.db.meta;

public enum FieldType {
    ftBigint("BIGINT"), ftString("VARCHAR"), ftText("CLOB"), ftBoolean("BOOLEAN");

    final String sqlType;

    FieldType(String sqlType) {
        this.sqlType = sqlType;
    }
}
