/*
 * Checked exception that carries an integer error code beside its message; Status.set(Exception)
 * copies both into a response, and any other exception type becomes -1.
 */
package krmd.agent;

/**
 * Ajanın hata kodu taşıyan istisnası. Kod, cevap durumuna (Status) aynen aktarılır.
 */
public class AgentException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int code;

    public AgentException(int code) {
        this(code, null);
    }

    public AgentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
