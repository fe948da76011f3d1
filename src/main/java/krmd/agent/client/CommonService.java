/*
 * Runs once at deployment as a startup singleton. It sets the agent version and makes sure the
 * database tables exist through DbModel, then hands the version and the agent id to the core
 * invoker. The schema check must come first, because loadAid queries the config table that DbModel
 * creates. Later callers read the version and a Config holder through the getters.
 */
package krmd.agent.client;

import cml.Version;
import cml.db.meta.MetaItemException;
import cml.utils;

import java.util.List;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import krmd.agent.cfg.Config;
import krmd.agent.util.invokers;

/**
 * Genelde application herhangi bir projede gerekli olan, basit fakat genel kullanımlı
 * metotları içerir.
 * 
 */
@Startup
@Singleton
public class CommonService {

    //<editor-fold defaultstate="collapsed" desc="--- Variables ---">
    @PersistenceContext(unitName = "agentPU")
    private EntityManager em;
    private Version version;
    private Config cfg;

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Initialization ---">
    @PostConstruct
    private void _init() {
        version = new Version("3.0.4.63");
        version.buildRequired = true;

        // If building the model throws MetaItemException, the error is only logged and startup
        // goes on to the version and id steps.
        try {
            new DbModel(em).check();
        }
        catch (MetaItemException ex) {
            Logger.getLogger(CommonService.class.getName()).log(Level.SEVERE, null, ex);
        }

        invokers.getCore().setVersion(version);
        // The id is read or created on every start, so once the row exists the core gets the same
        // stored value after each restart.
        invokers.getCore().setAid(loadAid());
    }

    /**
     * Ajan id değeri: ilk açılışta oluşturulur ve config tablosunda saklanır.
     */
    private String loadAid() {
        // Looks up section "agent" with name "aid". The unique index on section and name in
        // DbModel keeps this to one row, and the first row is used.
        List<krmd.agent.client.po.Config> rows = em.createQuery(
                "SELECT c FROM Config c WHERE c.section = :section AND c.name = :name", krmd.agent.client.po.Config.class)
                .setParameter("section", "agent")
                .setParameter("name", "aid")
                .getResultList();
        if (!rows.isEmpty())
            return rows.get(0).getContext();

        // On the first run only, a fresh UUID is stored as an active row and returned, so the next
        // start finds it in the query above.
        krmd.agent.client.po.Config row = new krmd.agent.client.po.Config();
        row.setSection("agent");
        row.setName("aid");
        row.setContext(utils.getUUID());
        row.setActive(true);
        em.persist(row);
        return row.getContext();
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- Getters & Setters ---">
    public Version getVersion() {
        return version;
    }

    public Config getCfg() {
        return cfg;
    }

    public void setCfg(Config cfg) {
        this.cfg = cfg;
    }

    //</editor-fold>

}
