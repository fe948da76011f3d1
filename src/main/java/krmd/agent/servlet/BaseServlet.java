/*
 * Routes GET and PUT requests through one path. doGet or doPut stores the request and response,
 * records the HTTP method, copies non-empty headers into a case-insensitive map and reads the
 * command header. doCommand then dispatches by method to doGetCommand or doPutCommand, which
 * subclasses override. The helpers read headers and the body, write a 200 reply (plain text, or
 * JSON marshalled by utils) or set a 405 status. Request, response, headers and command live in
 * instance fields shared by every call, so both handlers are synchronized, and the helpers only
 * make sense while a request is being served.
 */
package krmd.agent.servlet;

import cml.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;

/**
 * Ana servlet sınıfı. İstek başlıklarını parse eder ve cevap istek yönlendirmesinde kullanılan komutu belirler.
 * GET ve PUT metodları desteklenir.
 */
public class BaseServlet extends HttpServlet
{
    private static final long serialVersionUID = 2038932961520938562L;
    /**
     * Fixed encoding for every body that ok writes, whatever type string the caller passes.
     */
    private static final Charset utf8 = Charset.forName("UTF-8");

    // Servlet bilgileri
    private HttpServletRequest request;
    private HttpServletResponse response;

    /**
     * Rebuilt on each request by initHeaders. Keys compare case-insensitively, so a "Command" or
     * "SID" header matches the lower-case lookups.
     */
    private Map<String, String> headers;

    /**
     * Komut. Servlet bu komutu cevaplar. Komut başlıkta command değeri ile belirlenir.
     * Komut görevini doCommand metodundan ilgili alt implementasyona yönlendirir.
     */
    protected String command;
    /**
     * İstek metodu. HTTP GET veya PUT.
     */
    protected String method;
    

    private void initHeaders(HttpServletRequest req)
    {   // Boş olmayan kullanıcı başlıklarını al.
        // A fresh map per request keeps headers of the previous request out. Two header names that
        // differ only in case collapse into one key, and the later value wins.
        headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Enumeration<String> names = req.getHeaderNames();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            String value = req.getHeader(name);
            // Headers whose value utils.isempty reports as empty are dropped, so getHeader returns
            // null for them just as for absent ones.
            if (!utils.isempty(value))
                headers.put(name, value);
        }
    }

    /**
     * İstek ve cevap nesnelerini saklar, istek metodunu, başlıkları ve komut değerini doldurur.
     *
     * @param req HTTP isteği
     * @param resp HTTP cevabı.
     */
    private void init(HttpServletRequest req, HttpServletResponse resp)
    {
        request = req;
        response = resp;
        // A HEAD request also reaches doGet through HttpServlet's default doHead, so method can be
        // "HEAD" here, and doCommand then answers 405.
        this.method = req.getMethod();
        initHeaders(req);
        // A missing or empty command header becomes "". No subclass switch matches that, so it
        // falls through to the base handlers and ends in a 405.
        command = headers.getOrDefault("command", "");
    }
    
    /**
     * İstek başlıklarının değerini döner. İstek başlıkları doGet veya diğer istek metotları içinden çağırılır.
     * 
     * @param name İstek başlığın adı.
     * @return İstek başlığı.
     */
    protected String getHeader(String name)
    {
        // Returns null for a header that was absent or empty. It reflects the current request only
        // after init has run.
        return headers.get(name);
    }
    
    /**
     * Oturum id değerini tex olarak döner.
     * @return Oturum id değerini tex olarak döner.
     */
    protected String getSid()
    {
        return getHeader("sid");
    }
    
    /**
     * İsteğin gövdesini tex olarak dönderir.
     * @return İsteğin gövdesini tex olarak dönderir.
     * @throws IOException Hata durumunda.
     */
    protected String contentAsString() throws IOException
    {
        // Reads through the request reader, so the request's character encoding applies. The body
        // can be consumed only once, and by either this method or contentAsBuffer, not both.
        return IOUtils.toString(request.getReader());
    }
    
    /**
     * İsteğin gövdesini byte dizisi olarak döner.
     * @return İsteğin gövdesini byte dizisi olarak döner.
     * @throws IOException Hata durumunda.
     */
    protected byte[] contentAsBuffer() throws IOException
    {
        return IOUtils.toByteArray(request.getInputStream());
    }


    /**
     * HTTP GET metodunu doCommand metot ile yönlendirir.
     *
     * @param req Servlet istek
     * @param resp Servlet cevap
     * @throws ServletException Servlet altyapısından gelen hatalar için.
     * @throws IOException Giriş/çıkış hataları için.
     */
    @Override
    protected synchronized void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        // init must run before doCommand so that method, command and headers belong to this
        // request rather than the previous one.
        init(req, resp);
        doCommand();
    }
    
    /**
     * HTTP PUT metodunu doCommand metot ile yönlendirir.
     *
     * @param req Servlet istek
     * @param resp Servlet cevap
     * @throws ServletException Servlet altyapısından gelen hatalar için.
     * @throws IOException Giriş/çıkış hataları için.
     */
    @Override
    protected synchronized void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        init(req, resp);
        doCommand();
    }
    
    /**
     * Komutu yönlendirir.
     * Uygun istek metot uygun komut metoduna yönlendirerek isteği yanıtlar.
     * Uygun komut metodunu seçerken komut istek başlığındaki bilgiye bakar. Bu bilgiyi içeren istek başlığı doGet veya
     * doPut metoduyla önceden servlet içinde ayarlanmıştır.
     * 
     * @throws IOException HTTP hasap-verim akımlarında hata olduğu durumlarda.
     */
    protected void doCommand() throws IOException
    {
        // For example, a PUT with command signXADES_BES on EsyaServlet ends in that subclass's
        // doPutCommand.
        switch (method) {
            case "GET":
                doGetCommand();
                break;
            case "PUT":
                doPutCommand();
                break;
            default:
                error();
                break;
        }
    }
    
    /**
     * Komut hatası için hata cevabını verir.
     */
    protected void error()
    {
        // Only the status is set and no body is written. The same 405 covers an unknown method, an
        // unknown command and, in subclasses, a failed session check.
        response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
    }
    
    /**
     * Başarılı cevap metni verir.
     * @param type Cevap metninin biçimi.
     * @param content Cevap metni.
     * @throws IOException Giriş çıkış hatalarında.
     */
    protected void ok(String type, String content) throws IOException
    {
        response.setContentType(type);
        response.setStatus(HttpServletResponse.SC_OK);
        // The content goes out as UTF-8 bytes. The type string carries no charset unless the
        // caller adds one.
        ServletOutputStream stm = response.getOutputStream();
        IOUtils.write(content, stm, utf8);
    }

    /**
     * JSON cevabı gönderir. Verilen JSON verisi servis akımına yazılır.
     * @param content Cevap verisi.
     * @throws IOException Girdi/çıktı hatalarında.
     */
    protected void jsonOk(String content) throws IOException
    {
        ok("application/json", content);
    }
    
    /**
     * JSON cevabı gönderir. Verilen nesne serileştirime kütüphanesi kullanılarak JSON metnine çevrilip gönderilir.
     * @param obj Cevaplanacak nesne.
     * @throws IOException Girdi/çıktı hatalarında.
     */
    protected void jsonOk(Object obj) throws IOException
    {
        try {
            // If marshalling fails, the error is only logged: nothing is written and no status is
            // set here.
            jsonOk(utils.jsonMarshall(obj));
        } catch (JAXBException ex) {
            Logger.getLogger(BaseServlet.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Bilinen servis komutları için istekleri yönlendirir. Bilinmeyen komutlerda hata verilmesi için kullanılmalıdır.
     * 
     * @throws IOException Giriş/çıkış hatalarında.
     */
    protected void doGetCommand() throws IOException
    {
        // "test" is the only command handled at this level. It answers 200 text/html "OK" and is
        // the last fallback of the subclass switches.
        if ("test".equals(command))
            ok("text/html", "OK");
        else
            error();
    }

    /**
     * HTTP PUT isteklerini yanıtlar. Bu temel implementasyon hiçbir komutu desteklemez ve hata cevabı verir; alt
     * servisler kendi komutları için bu metodu geçersiz kılar.
     *
     * @throws IOException Giriş/çıkış hatalarında.
     */
    protected void doPutCommand() throws IOException
    {
        error();
    }

    /**
     * Servis açıklaması.
     *
     * @return Servis açıklaması.
     */
    public String getServletInfo()
    {
        return "Kardelen E-Imza servisleri";
    }

}
