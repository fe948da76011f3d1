/*
 * JPA static metamodel for LocalStore, whose static attributes the persistence provider fills. The
 * types follow DbModel's localstore table: the bigint columns map to Long, and Rid, Name,
 * ReferenceName and Context map to String.
 */
package krmd.agent.client.po;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(LocalStore.class)
public class LocalStore_ {


    public static volatile SingularAttribute<LocalStore, Long> moduleCode;
    public static volatile SingularAttribute<LocalStore, String> name;
    public static volatile SingularAttribute<LocalStore, String> context;
    public static volatile SingularAttribute<LocalStore, Long> id;
    public static volatile SingularAttribute<LocalStore, String> rid;
    public static volatile SingularAttribute<LocalStore, Long> referenceId;
    public static volatile SingularAttribute<LocalStore, String> referenceName;
}
