package krmd.agent.cfg;

import java.nio.file.Paths;

import lombok.Getter;

/**
 * Ajan ayarları. Java sistem özellikleri (-D) ile verilir, verilmeyenler için üretim değerleri geçerlidir.
 */
@Getter
public class Config {

    /** E-imza token (PKCS#12) dosyalarının klasörü. */
    private final String tokenDir = System.getProperty("krmd.agent.tokens",
            Paths.get(System.getProperty("user.home"), ".krmd", "tokens").toString());
    /** Ekranda adres açan tarayıcı komutu (argümanlarıyla). */
    private final String browser = System.getProperty("krmd.agent.browser", "chromium");
    /** CD yazıcı aygıtı. */
    private final String cdrwDevice = System.getProperty("krmd.agent.cdrw", "/dev/sr0");
}
