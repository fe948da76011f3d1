/*
 * Stand-in for the maker's common library (cml), which can't be had: the JPA facade the project's facades extend.
 */
package cml;

import javax.persistence.EntityManager;

public abstract class AbstractFacade<T> {

    protected final Class<T> entityClass;
    protected final String entityName;

    public AbstractFacade(Class<T> entityClass) {
        this.entityClass = entityClass;
        this.entityName = entityClass.getSimpleName();
    }

    protected abstract EntityManager getEntityManager();

    public void create(T entity) {
        getEntityManager().persist(entity);
    }

    public void edit(T entity) {
        getEntityManager().merge(entity);
    }

    public void remove(T entity) {
        EntityManager em = getEntityManager();
        em.remove(em.merge(entity));
    }
}
