/*
 * Signs and verifies XML and PDF data with keys held in PKCS#12 files in the token directory. Each
 * .p12 file is one terminal whose base name is its id, and a certificate is addressed as
 * terminalId:alias. Every signing method starts with key, which splits that id, opens the file
 * with the PIN, recovers the private-key entry and checks its validity. Listing and verification
 * need no PIN. Failures are thrown as AgentException codes: -206 wrong PIN, -207 not found, -208
 * not valid now, -209 XML verification, -212 token, -213 signing, -230/-231 PDF.
 */
package krmd.agent.hlp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import krmd.agent.AgentException;
import krmd.agent.cfg.Config;
import krmd.agent.dto.Certificate;
import krmd.agent.dto.Terminal;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import xades4j.XAdES4jException;
import xades4j.production.Enveloped;
import xades4j.production.EnvelopedXmlObject;
import xades4j.production.SignedDataObjects;
import xades4j.production.XadesBesSigningProfile;
import xades4j.production.XadesSigner;
import xades4j.providers.CertificateValidationProvider;
import xades4j.providers.ValidationData;
import xades4j.providers.impl.DirectKeyingDataProvider;
import xades4j.verification.XadesVerificationProfile;

/**
 * E-imza servisi. Her terminal bir token (KeyStore) dosyasıdır, kartın sertifikaları tokenın anahtar girdileri,
 * PIN tokenın parolasıdır. XML imzası XAdES-BES (xades4j), PDF imzası PDFBox ve BouncyCastle CMS ile yapılır.
 */
public class EsignInvoker {

    /**
     * This suffix selects the token files and is cut off a file name to get the terminal id.
     */
    private static final String TOKEN_EXT = ".p12";
    /**
     * The XML-DSig namespace, used both to find Signature elements and to build the base64
     * encoding URI.
     */
    private static final String XMLDSIG_NS = "http://www.w3.org/2000/09/xmldsig#";

    private final Path tokenDir;

    public EsignInvoker(Config cfg) {
        tokenDir = Paths.get(cfg.getTokenDir());
    }

    //<editor-fold defaultstate="collapsed" desc="--- Terminals & Certificates ---">
    private List<Path> tokens() {
        // Files.list does not recurse. try-with-resources closes the stream so the directory
        // handle is released.
        try (Stream<Path> files = Files.list(tokenDir)) {
            // Sorting by path gives the terminals a stable order from one call to the next.
            return files.filter(f -> f.getFileName().toString().endsWith(TOKEN_EXT)).sorted().collect(Collectors.toList());
        }
        catch (IOException ex) {
            // A missing or unreadable directory means there are no terminals; it is not reported
            // as an error.
            return Collections.emptyList();
        }
    }

    private static String terminalId(Path token) {
        String name = token.getFileName().toString();
        // For example, card1.p12 gives card1. This is only called on names that passed the suffix
        // filter, so the cut never runs past the start.
        return name.substring(0, name.length() - TOKEN_EXT.length());
    }

    public List<Terminal> getTerminals() {
        // The terminal's name is the full file name, and its id is the same name without the
        // suffix.
        return tokens().stream().map(t -> new Terminal(terminalId(t), t.getFileName().toString())).collect(Collectors.toList());
    }

    public boolean terminalPlugged() {
        // A terminal counts as plugged when at least one token file exists; the directory is
        // listed again on each call.
        return !tokens().isEmpty();
    }

    /**
     * Tokenı açar; PIN verilmezse yalnız sertifikalar okunabilir.
     */
    private KeyStore open(String terminalId, String pin) throws AgentException {
        Path token = tokenDir.resolve(terminalId + TOKEN_EXT);
        // This is checked first so that a missing token gives -207 instead of an IO error that
        // would be reported as a wrong PIN.
        if (!Files.isRegularFile(token))
            throw new AgentException(-207, "Sertifika bulunamadı, terminal yok: " + terminalId);
        try (InputStream in = Files.newInputStream(token)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            // A null password makes the PKCS12 load skip the store's integrity check;
            // getCertificates is the caller that passes null.
            ks.load(in, pin == null ? null : pin.toCharArray());
            return ks;
        }
        catch (IOException ex) {
            // A PKCS12 load reports a wrong password as an IOException, so every IOException here,
            // including plain read errors, becomes -206.
            throw new AgentException(-206, "PIN hatalı.");
        }
        catch (GeneralSecurityException ex) {
            throw new AgentException(-212, "Token açılamadı: " + ex.getMessage());
        }
    }

    public List<Certificate> getCertificates(String terminalId) {
        List<Certificate> result = new ArrayList<>();
        try {
            KeyStore ks = open(terminalId, null);
            for (String alias : Collections.list(ks.aliases())) {
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                // Only key entries that have a certificate are listed, so trusted-certificate-only
                // entries are skipped. The serial is hex from toString(16), and the dates are
                // ISO-8601 instants.
                if (ks.isKeyEntry(alias) && cert != null)
                    result.add(new Certificate(terminalId + ":" + alias, terminalId,
                            cert.getSubjectX500Principal().getName(), cert.getIssuerX500Principal().getName(),
                            cert.getSerialNumber().toString(16), cert.getNotBefore().toInstant().toString(),
                            cert.getNotAfter().toInstant().toString()));
            }
        }
        catch (AgentException | GeneralSecurityException ex) {
            // Any failure, including a missing terminal, returns the entries collected so far,
            // possibly none; nothing is thrown to the caller.
            return result;
        }
        return result;
    }

    /**
     * Sertifika id ("terminalId:alias") ve PIN ile kartın anahtarını açar, sertifikanın geçerliliğine bakar.
     */
    private KeyStore.PrivateKeyEntry key(String certId, String pin) throws AgentException {
        // Splitting at the last colon lets a terminal id contain colons: "a:b:c" gives terminal
        // "a:b" and alias "c". A null id yields -1 and is reported as -207.
        int sep = certId == null ? -1 : certId.lastIndexOf(':');
        if (sep < 0)
            throw new AgentException(-207, "Sertifika bulunamadı: " + certId);
        // A missing PIN is used as an empty password, so key never opens a store in the
        // certificate-only mode that getCertificates uses.
        if (pin == null)
            pin = "";
        // open may already fail here with -207, -206 or -212.
        KeyStore ks = open(certId.substring(0, sep), pin);
        String alias = certId.substring(sep + 1);
        KeyStore.PrivateKeyEntry entry;
        try {
            if (!ks.isKeyEntry(alias))
                throw new AgentException(-207, "Sertifika bulunamadı: " + certId);
            // The PIN also serves as the key password; a wrong one raises a
            // GeneralSecurityException on key recovery, which is reported as -206.
            entry = (KeyStore.PrivateKeyEntry) ks.getEntry(alias, new KeyStore.PasswordProtection(pin.toCharArray()));
        }
        catch (GeneralSecurityException ex) {
            throw new AgentException(-206, "PIN hatalı.");
        }
        // Validity is checked against the current time, so a card that is expired or not yet valid
        // fails with -208 before it signs anything.
        try {
            ((X509Certificate) entry.getCertificate()).checkValidity();
        }
        catch (CertificateExpiredException | CertificateNotYetValidException ex) {
            throw new AgentException(-208, "Sertifika geçerlilik süresi dışında: " + ex.getMessage());
        }
        return entry;
    }

    public boolean checkCertificate(String certId, String pin) throws AgentException {
        // This runs the full key lookup, so returning means the id, the PIN and the validity all
        // passed; every failure is thrown and false is never returned.
        key(certId, pin);
        return true;
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- XML (XAdES-BES) ---">
    private static XadesSigner signer(KeyStore.PrivateKeyEntry key) throws XAdES4jException {
        // The XAdES-BES profile always gets this one certificate and private key directly from
        // DirectKeyingDataProvider.
        return new XadesBesSigningProfile(new DirectKeyingDataProvider(
                (X509Certificate) key.getCertificate(), key.getPrivateKey())).newSigner();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required so that getElementsByTagNameNS and the signature code
        // can find the ds-namespaced elements.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static String serialize(Document doc) throws Exception {
        StringWriter out = new StringWriter();
        // An identity transformer writes the DOM out with default output properties.
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    public String signXml(String certId, String pin, String xml) throws AgentException {
        // The key is opened before the try, so PIN, lookup and validity errors keep their own
        // codes instead of becoming -213.
        KeyStore.PrivateKeyEntry key = key(certId, pin);
        try {
            Document doc = parse(xml.getBytes(StandardCharsets.UTF_8));
            // The enveloped signature is attached inside the root element of the parsed document.
            new Enveloped(signer(key)).sign(doc.getDocumentElement());
            return serialize(doc);
        }
        catch (Exception ex) {
            throw new AgentException(-213, "XML imzalanamadı: " + ex.getMessage());
        }
    }

    /**
     * Dokümanı (base64, MimeType docType) imzanın içinde taşıyan XAdES-BES imzası.
     */
    public String signXmlDoc(String certId, String pin, byte[] doc, String docType) throws AgentException {
        KeyStore.PrivateKeyEntry key = key(certId, pin);
        try {
            // An empty new document receives the signature, and the content travels inside it as a
            // signed object.
            Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            // The bytes are base64 text, labelled with docType as the MIME type and with the
            // XML-DSig base64 URI as the encoding.
            EnvelopedXmlObject obj = new EnvelopedXmlObject(out.createTextNode(Base64.getEncoder().encodeToString(doc)),
                    docType, XMLDSIG_NS + "base64");
            signer(key).sign(new SignedDataObjects(obj), out);
            return serialize(out);
        }
        catch (Exception ex) {
            throw new AgentException(-213, "Doküman imzalanamadı: " + ex.getMessage());
        }
    }

    /**
     * İmzayı, içindeki imzacı sertifikasıyla doğrular.
     */
    public boolean validateXml(String xml) throws AgentException {
        Element sig;
        try {
            // Only the first ds:Signature in document order is verified.
            sig = (Element) parse(xml.getBytes(StandardCharsets.UTF_8)).getElementsByTagNameNS(XMLDSIG_NS, "Signature").item(0);
        }
        catch (Exception ex) {
            throw new AgentException(-209, "XML okunamadı: " + ex.getMessage());
        }
        if (sig == null)
            throw new AgentException(-209, "XML imzalı değil.");
        // The validation data holds only the certificates carried in the signature that match the
        // selector; no other certificate source is consulted.
        CertificateValidationProvider signerCert = (selector, date, certs) ->
                new ValidationData(certs.stream().filter(selector::match).collect(Collectors.toList()));
        try {
            // Passing null uses the default verification options; success means the reference
            // digests and the signature value both checked out.
            new XadesVerificationProfile(signerCert).newVerifier().verify(sig, null);
            return true;
        }
        catch (XAdES4jException ex) {
            // Every verification failure reaches this point as an XAdES4jException and becomes
            // -209.
            throw new AgentException(-209, "XML imzası doğrulanamadı: " + ex.getMessage());
        }
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="--- PDF ---">
    private static byte[] cms(KeyStore.PrivateKeyEntry key, InputStream content) throws IOException {
        // Builds a detached CMS signature over the bytes PDFBox hands in, using SHA256withRSA and
        // embedding the signer certificate.
        try {
            X509Certificate cert = (X509Certificate) key.getCertificate();
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            // SHA256withRSA needs an RSA private key; a key of another type fails here and ends up
            // as -213 in signPdf.
            gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivateKey()), cert));
            gen.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            // false leaves the content out of the CMS, which matches the adbe.pkcs7.detached
            // subfilter set in signPdf.
            return gen.generate(new CMSProcessableByteArray(IOUtils.toByteArray(content)), false).getEncoded();
        }
        catch (GeneralSecurityException | org.bouncycastle.operator.OperatorCreationException | org.bouncycastle.cms.CMSException ex) {
            // The error is wrapped because the PDFBox signing callback may only throw IOException.
            throw new IOException(ex);
        }
    }

    public byte[] signPdf(String certId, String pin, byte[] pdf) throws AgentException {
        KeyStore.PrivateKeyEntry key = key(certId, pin);
        // doc and out are closed on every path through try-with-resources.
        try (PDDocument doc = Loader.loadPDF(pdf); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDSignature sig = new PDSignature();
            sig.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
            sig.setSubFilter(PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED);
            sig.setName(((X509Certificate) key.getCertificate()).getSubjectX500Principal().getName());
            sig.setSignDate(Calendar.getInstance());
            // addSignature reserves room for the signature dictionary, and PDFBox calls the
            // callback during saveIncremental with the byte ranges to be signed.
            doc.addSignature(sig, content -> cms(key, content));
            // An incremental save appends the signature after the original bytes, so earlier
            // signatures in the file still cover unchanged data.
            doc.saveIncremental(out);
            return out.toByteArray();
        }
        catch (IOException ex) {
            // Load, CMS and save errors all become -213; key errors were already thrown earlier
            // with their own codes.
            throw new AgentException(-213, "PDF imzalanamadı: " + ex.getMessage());
        }
    }

    /**
     * Her imzayı imzalanan baytlara karşı doğrular.
     */
    public boolean validatePdf(byte[] pdf) throws AgentException {
        List<PDSignature> sigs;
        try (PDDocument doc = Loader.loadPDF(pdf)) {
            // Only the signature dictionaries are kept and the document is closed at once, because
            // the signed bytes are read later from the original array.
            sigs = doc.getSignatureDictionaries();
        }
        catch (IOException ex) {
            throw new AgentException(-230, "PDF okunamadı: " + ex.getMessage());
        }
        // A PDF that cannot be read and a PDF without signatures share code -230 and differ only
        // in the message.
        if (sigs.isEmpty())
            throw new AgentException(-230, "PDF imzalı değil.");
        try {
            for (PDSignature sig : sigs) {
                // getSignedContent cuts the covered byte ranges out of pdf and getContents
                // extracts the CMS blob, so verification runs on exactly the bytes the signature
                // covers.
                CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(sig.getSignedContent(pdf)), sig.getContents(pdf));
                for (SignerInformation signer : cms.getSignerInfos().getSigners()) {
                    // The certificate is found inside the CMS by signer id and the first match is
                    // used; when there is none, next() throws and the result is -231.
                    X509CertificateHolder cert = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
                    if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert)))
                        throw new AgentException(-231, "PDF imzası doğrulanamadı.");
                }
            }
        }
        catch (AgentException ex) {
            // This is rethrown as is so that the specific -231 message is not wrapped again by the
            // generic handler below.
            throw ex;
        }
        catch (Exception ex) {
            throw new AgentException(-231, "PDF imzası doğrulanamadı: " + ex.getMessage());
        }
        // Reached only when every signer of every signature has verified; all failures are thrown.
        return true;
    }

    //</editor-fold>
}
