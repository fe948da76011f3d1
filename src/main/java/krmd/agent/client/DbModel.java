/*
 * Describes the agent's database schema in memory and then applies it. The constructor sets
 * table-based sequencing using the sequences table and registers the config and localstore table
 * definitions. check() then creates the tables and fixes the sequences. Construction only builds
 * the description, so nothing touches the database until check() is called, as CommonService does
 * at startup.
 */
package krmd.agent.client;

import cml.db.meta.FieldType;
import cml.db.meta.MetaItemException;
import cml.db.meta.Model;
import cml.db.meta.SequenceMode;
import cml.db.meta.Table;

import java.util.Arrays;

import javax.persistence.EntityManager;

public class DbModel {

    //<editor-fold defaultstate="collapsed" desc="--- Variables ---">
    public static final String seqTableName = "sequences";

    public static final String configTableName = "config";
    public static final String localStoreTableName = "localstore";

    private final EntityManager em;
    private final Model model;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Initialization & Destruction ---">
    public DbModel(EntityManager em) throws MetaItemException {
        this.em = em;
        model = new Model("Kardelen Agent Data Model");
        // property 1: sequence mode
        model.setProperty(1, SequenceMode.Table);
        // property 2: sequences table
        model.setProperty(2, seqTableName);
        init();
    }

    private void init() throws MetaItemException {
        initConfig(configTableName);
        initLocalStore(localStoreTableName);
    }

    public void check() {
        // Creates the registered tables through the given EntityManager, then calls fixSequence on
        // the same model, so both work from the table list built in the constructor.
        model.createAll(em);
        model.fixSequence();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Table Initializer Methods">
    private void initConfig(String name) throws MetaItemException {
        Table table = model.addTable(name);
        table.addPK("Id",FieldType.ftBigint);
        table.addField("Section_",FieldType.ftString,40);
        table.addField("Name",FieldType.ftString,60);
        table.addField("Context",FieldType.ftText);
        table.addField("Active",FieldType.ftBoolean);
        // A unique index over section and name allows one config value per pair, which lets
        // CommonService.loadAid take the first match as the agent id row.
        table.addIndex("x1", Arrays.asList("Section_","Name"),true);
    }

    private void initLocalStore(String name) {
        Table table = model.addTable(name);
        table.addPK("Id",FieldType.ftBigint);
        table.addField("Rid",FieldType.ftString,40);
        table.addField("ModuleCode",FieldType.ftBigint);
        table.addField("Name",FieldType.ftString,80);
        table.addField("ReferenceName",FieldType.ftString,100);
        table.addField("ReferenceId",FieldType.ftBigint);
        // These columns match the LocalStore metamodel. Rid holds a UUID string, and ModuleCode
        // with Name forms the key that LocalStoreFacade looks up.
        table.addField("Context",FieldType.ftText);
    }

    //</editor-fold>

}
