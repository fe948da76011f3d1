/*
 * Reply body for login and the value stored for each session. FIELD access marshals st and sid
 * directly, and lombok.Data generates the accessors.
 */
package krmd.agent.servlet;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.dto.Status;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@lombok.Data
public class LoginInfo {

    /**
     * İşlem durumu.
     */
    private Status st;

    /**
     * Oturum id değeri.
     */
    private String sid;
    
}
