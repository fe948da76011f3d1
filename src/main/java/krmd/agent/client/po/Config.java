/*
 * JPA entity for one configuration row, addressed by section and name, in the table named by
 * DbModel.configTableName. Its ids come from the shared sequence table, from the row keyed by that
 * same table name.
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
 * Bölüm (section) ve ad ile saklanan ajan ayarı.
 */
@Entity
@Table(name = DbModel.configTableName)
@Getter @Setter
public class Config implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With allocationSize 1 no ids are reserved in advance, so each insert reads and updates the
     * sequence row once.
     */
    @Id
    @TableGenerator(name = "configSeq", table = DbModel.seqTableName, pkColumnValue = DbModel.configTableName, allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "configSeq")
    @Column(name = "Id")
    private Long id;

    @Column(name = "Section_")
    private String section;

    @Column(name = "Name")
    private String name;

    @Lob
    @Column(name = "Context")
    private String context;

    @Column(name = "Active")
    private Boolean active;

}
