/*
 * Base status carried in responses: a code and an optional detail. Setters take a code, a code
 * with a detail, or an exception that is mapped to both.
 */
package krmd.agent.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import krmd.agent.AgentException;

import lombok.Getter;
import lombok.Setter;

/**
 * İşlem durumu: 0 başarılı, negatif değerler hata kodudur.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@Getter @Setter
public class Status {

    public int code;
    public String detail;

    public Status() {
    }

    public Status(int code) {
        this.code = code;
    }

    public void set(int code) {
        this.code = code;
    }

    public void set(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }

    /**
     * Hatayı duruma aktarır: AgentException kendi kodunu ve mesajını taşır, diğer hatalar -1 olur.
     */
    public void set(Exception ex) {
        // An AgentException passes its own code and message through unchanged, so a missing
        // printer gives -301 with its text. Other exceptions use toString, which keeps the
        // exception class name in detail.
        if (ex instanceof AgentException) {
            code = ((AgentException) ex).getCode();
            detail = ex.getMessage();
        }
        else {
            code = -1;
            detail = ex.toString();
        }
    }
}
