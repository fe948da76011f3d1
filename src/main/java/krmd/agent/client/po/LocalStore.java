/*
 * JPA entity for one local-store value, held under a module code and a name and linked to another
 * record through ReferenceName and ReferenceId. Ids are drawn from the shared sequence table.
 */
package krmd.agent.client.po;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import krmd.agent.client.DbModel;

import lombok.Getter;
import lombok.Setter;

/**
 * Yerel depoda modül kodu ve anahtar ile saklanan değer.
 */
@Entity
@Table(name = DbModel.localStoreTableName)
@Getter @Setter
public class LocalStore implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This shares the sequence table with the Config entity but uses its own row through
     * pkColumnValue, so the two entities number their ids independently.
     */
    @Id
    @TableGenerator(name = "localStoreSeq", table = DbModel.seqTableName, pkColumnValue = DbModel.localStoreTableName, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "localStoreSeq")
    @Column(name = "Id")
    private Long id;

    @Column(name = "Rid")
    private String rid;

    @Column(name = "ModuleCode")
    private Long moduleCode;

    @Column(name = "Name")
    private String name;

    @Column(name = "ReferenceName")
    private String referenceName;

    @Column(name = "ReferenceId")
    private Long referenceId;

    /**
     * Context is a large object, so stored values are not limited by a plain column length.
     */
    @Lob
    @Column(name = "Context")
    private String context;

}
