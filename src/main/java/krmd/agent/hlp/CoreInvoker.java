/*
 * Holds agent identity (version, aid) and the registered user as mutable properties. It also
 * restarts the device services through invokers and logs each change.
 */
package krmd.agent.hlp;

import cml.Version;

import java.util.logging.Level;

import krmd.agent.util.invokers;

import lombok.Getter;
import lombok.Setter;

/**
 * Ajanın temel servisi: sürüm, ajan id (aid), kayıtlı kullanıcı ve aygıt servislerinin yeniden başlatılması.
 * Sürüm ve aid, uygulama açılışında CommonService tarafından verilir.
 */
@Getter @Setter
public class CoreInvoker {

    private Version version;
    private String aid;
    private long sabitKurumId;
    private long kullaniciId;

    public void restart() {
        invokers.restart();
        // The logged aid is whatever was last set; it is null until a setter runs.
        invokers.getLog().log(Level.INFO, "Ajan servisleri yeniden başlatıldı. aid={0}", aid);
    }

    /**
     * A later call overwrites the previous user; the values are only kept in this object.
     */
    public void registerUser(long sabitKurumId, long kullaniciId) {
        this.sabitKurumId = sabitKurumId;
        this.kullaniciId = kullaniciId;
        invokers.getLog().log(Level.INFO, "Kullanıcı kaydedildi. sabitKurumId={0}, kullaniciId={1}",
                new Object[]{sabitKurumId, kullaniciId});
    }
}
