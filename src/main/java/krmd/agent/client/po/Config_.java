/*
 * JPA static metamodel for Config, with one attribute per persistent field, which the persistence
 * provider fills for type-safe criteria queries. The id is a Long, matching the bigint key in
 * DbModel.
 */
package krmd.agent.client.po;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Config.class)
public class Config_ {


    public static volatile SingularAttribute<Config, String> name;
    public static volatile SingularAttribute<Config, String> context;
    public static volatile SingularAttribute<Config, Boolean> active;
    public static volatile SingularAttribute<Config, String> section;
    public static volatile SingularAttribute<Config, Long> id;
}
