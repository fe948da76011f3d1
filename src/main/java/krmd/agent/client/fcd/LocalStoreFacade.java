/*
 * Key-value store kept in the localstore table, keyed by module code and name. get finds the row,
 * set inserts a row or overwrites its Context text, and delete removes the row or reports a
 * missing key. set and delete both start with get, so all three share one lookup.
 */
package krmd.agent.client.fcd;

import cml.sql.SimpleSql;
import cml.utils;

import javax.ejb.Stateless;
import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

import krmd.agent.AgentException;
import krmd.agent.client.po.LocalStore;

/**
 * Modüle özel veya genel data işlemlerini işleyen özellik.
 * 
 */
@Stateless
public class LocalStoreFacade extends BaseFacade<LocalStore> {

    //<editor-fold defaultstate="collapsed" desc="--- Initialization & Destruction ---">
    public LocalStoreFacade() {
        super(LocalStore.class);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Public Methods ---">
    public long set(long moduleCode,String key, String data) {
        // For example, calling set(7, "theme", "dark") twice first creates one row with a new Rid.
        // The second call only replaces Context on that same row and returns the same id.
        LocalStore entity = get(moduleCode, key);

        if (entity == null) { 
            entity = new LocalStore();
            entity.setRid(utils.getUUID());
            entity.setModuleCode(moduleCode);
            entity.setName(key);
            entity.setContext(data);
            create(entity);
        }
        else {
            entity.setContext(data);
            edit(entity);
        }
        
        return entity.getId();
    }

    public LocalStore get(long moduleCode,String key) {
         SimpleSql sql = createSql()
                .where("moduleCode", "=:modulecode")
                .where("name", "=:key");

        TypedQuery<LocalStore> qry = createTQuery(sql)
                .setParameter("modulecode", moduleCode)
                .setParameter("key", key)
                .setMaxResults(1);

        try {
            return qry.getSingleResult();
        }
        catch (NoResultException ex) {
            // A missing key becomes null, which set treats as an insert and delete treats as error
            // -5.
            return null;
        }
    }

    public void delete(long moduleCode, String key) throws AgentException {
        LocalStore entity = get(moduleCode, key);
        // -5: no record found
        if (entity==null)
            throw new AgentException(-5);
        
        remove(entity);
    }
    //</editor-fold>

}
