/*
 * Serves the /generic endpoint, where a client opens and closes sessions without needing one.
 * login asks SessionManager for a new sid and returns it as JSON, logout drops the sid given in
 * the header, and version returns the common service's version. Other GET commands go to
 * BaseServlet's handling, and every PUT is answered with 405.
 */
package krmd.agent.servlet;

import java.io.IOException;

import javax.ejb.EJB;
import javax.servlet.annotation.WebInitParam;
import javax.servlet.annotation.WebServlet;

import krmd.agent.client.CommonService;
import krmd.agent.dto.Status;

/**
 * Genel servis uçları için servlet. Oturum açma/kapama ve diğer genel servisler için kullanılır.
 *
 */
@WebServlet(name = "GenericServlet", urlPatterns = {"/generic"},
        initParams = {
            @WebInitParam(name = "Name", value = "Value")})
public class GenericServlet extends BaseServlet {

    private static final long serialVersionUID = 602297423764806026L;

    @EJB
    private CommonService comSvc;

    @EJB
    private SessionManager sesMgr;

    /**
     * Ayarlanmış mevcut komutlar "version", "login", "logout". Komut desteklenmiyorsa super.doGetCommand()
     * servlet base metodundan komut işlenir.
     *
     * @throws IOException Cevap hataları için.
     */
    @Override
    protected void doGetCommand() throws IOException {
        switch (command) {
            case "version":
                jsonOk(comSvc.getVersion());
                break;
            case "login":
                doLogin();
                break;
            case "logout":
                // getSid is null when the header is missing. logout then finds nothing to remove,
                // and a default Status is still sent.
                doLogoff(getSid());
                break;
            default:
                super.doGetCommand();
        }
    }

    /**
     * Oturum açma işlemleri burada yapılır. Başarılı oturum açma durumunda cevap gövdesine sid (session id) değeri verilir.
     * Bu değer daha sonraki sorgularda başlık olarak verilmelidir.
     *
     * @throws IOException Cevap hataları için.
     */
    private void doLogin() throws IOException {
        // The returned LoginInfo carries only the sid, because login leaves st unset.
        LoginInfo inf = sesMgr.login();
        jsonOk(inf);
    }

    /**
     * Oturum sonlandırma işlemleri burada yapılır. sid başlık değerine göre oturum sonlandırma işlemi yapılır. Bozuk bir
     * oturum değeri olması halinde bile bir hata verilmez.
     *
     * @throws IOException
     */
    private void doLogoff(String sid) throws IOException {
        Status st = new Status();
        sesMgr.logout(sid);
        jsonOk(st);
    }

}
