/*
 * Stand-in for the maker's common library (cml), which can't be had: a data model whose missing tables it makes.
 * Properties: 1 the SequenceMode, 2 the name of the sequences table.
 */
package cml.db.meta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;

public class Model {

    private final String name;
    private final Map<Integer, Object> properties = new HashMap<>();
    private final List<Table> tables = new ArrayList<>();
    private EntityManager em;

    public Model(String name) {
        this.name = name;
    }

    public void setProperty(int key, Object value) {
        properties.put(key, value);
    }

    public Table addTable(String table) {
        Table result = new Table(table);
        tables.add(result);
        return result;
    }

    private String seqTable() {
        return properties.get(1) == SequenceMode.Table ? (String) properties.get(2) : null;
    }

    private long count(String sql, Object... params) {
        javax.persistence.Query qry = em.createNativeQuery(sql);
        for (int i = 0; i < params.length; i++)
            qry.setParameter(i + 1, params[i]);
        Object result = qry.getSingleResult();
        return result == null ? 0 : ((Number) result).longValue();
    }

    private boolean exists(String table) {
        return count("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE UPPER(TABLE_NAME) = UPPER(?)"
                + " AND TABLE_SCHEMA <> 'INFORMATION_SCHEMA'", table) > 0;
    }

    /** Makes the tables (with their indexes) and the sequences table that the database does not hold yet. */
    public void createAll(EntityManager em) {
        this.em = em;
        List<Table> all = new ArrayList<>(tables);
        if (seqTable() != null) {
            Table seq = new Table(seqTable());
            seq.addPK("SEQ_NAME", FieldType.ftString);
            seq.addField("SEQ_COUNT", FieldType.ftBigint);
            all.add(seq);
        }
        for (Table table : all)
            if (!exists(table.name))
                for (String ddl : table.ddl())
                    em.createNativeQuery(ddl).executeUpdate();
    }

    /** Brings each table's sequence up to the table's largest id. */
    public void fixSequence() {
        String seq = seqTable();
        if (seq == null)
            return;
        for (Table table : tables) {
            if (table.pk == null)
                continue;
            long max = count("SELECT MAX(" + table.pk + ") FROM " + table.name);
            if (count("SELECT COUNT(*) FROM " + seq + " WHERE SEQ_NAME = ?", table.name) == 0)
                em.createNativeQuery("INSERT INTO " + seq + " (SEQ_NAME, SEQ_COUNT) VALUES (?, ?)")
                        .setParameter(1, table.name).setParameter(2, max).executeUpdate();
            else
                em.createNativeQuery("UPDATE " + seq + " SET SEQ_COUNT = ? WHERE SEQ_NAME = ? AND SEQ_COUNT < ?")
                        .setParameter(1, max).setParameter(2, table.name).setParameter(3, max).executeUpdate();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
