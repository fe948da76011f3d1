/*
 * Stand-in for the maker's common library (cml), which can't be had: a JPQL select on one entity, its conditions
 * joined with AND.
 */
package cml.sql;

import java.util.ArrayList;
import java.util.List;

public class SimpleSql {

    private final String entityName;
    private final List<String> conditions = new ArrayList<>();

    public SimpleSql(String entityName) {
        this.entityName = entityName;
    }

    /** Adds "field condition", e.g. where("name", "=:key"). */
    public SimpleSql where(String field, String condition) {
        conditions.add("e." + field + " " + condition);
        return this;
    }

    public String build() {
        String sql = "SELECT e FROM " + entityName + " e";
        return conditions.isEmpty() ? sql : sql + " WHERE " + String.join(" AND ", conditions);
    }
}
