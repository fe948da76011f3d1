package krmd.agent.client;

import cml.Version;
import cml.db.meta.MetaItemException;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import krmd.agent.cfg.Config;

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

        try {
            new DbModel(em).check();
        }
        catch (MetaItemException ex) {
            Logger.getLogger(CommonService.class.getName()).log(Level.SEVERE, null, ex);
        }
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
