/*
 * Base for entity facades on the agentPU unit. It gives AbstractFacade its EntityManager and adds
 * an insert-or-update set and an id lookup through the factory's PersistenceUnitUtil. Its query
 * builders run SimpleSql or JPQL text against the entity class that each subclass passes to the
 * constructor.
 */
package krmd.agent.client.fcd;

import cml.AbstractFacade;
import cml.sql.SimpleSql;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceUnit;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Modüle özel veya genel data işlemlerini işleyen özellik.
 * 
 */
public abstract class BaseFacade<T> extends AbstractFacade<T> {

    //<editor-fold defaultstate="collapsed" desc="--- Variables ---">
    @PersistenceUnit(unitName = "agentPU")
    private EntityManagerFactory emf;

    @PersistenceContext(unitName = "agentPU")
    protected EntityManager em;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Initialization & Destruction ---">
    public BaseFacade(Class<T> entityClass) {
        super(entityClass);
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Public Methods">
    @Override
    protected EntityManager getEntityManager() {
        return em;
    }

    protected Long getId(T entity) {
        // The cast expects a Long identifier. An entity with no id yet gives null, which set uses
        // to choose create over edit.
        return (Long)emf.getPersistenceUnitUtil().getIdentifier(entity);
    }

    public long set(T entity) {
        if (getId(entity) == null)
            create(entity);
        else
            edit(entity);

        // The id is read again after create so that a newly assigned id is returned. Unboxing to
        // long needs that id to be present.
        return getId(entity);
    }


    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Private (Main) Methods ---">
    protected SimpleSql createSql() {
        return new SimpleSql(entityName);
    }

    protected Query createQuery(String sql) {
        return em.createQuery(sql);
    }

    protected TypedQuery<T> createTQuery(String sql) {
        return em.createQuery(sql, entityClass);
    }

    protected TypedQuery<T> createTQuery(SimpleSql sql) {
        return em.createQuery(sql.build(), entityClass);
    }

    //</editor-fold>

}
