/*
 * Stand-in for the maker's common library (cml), which can't be had: general helpers.
 */
package cml;

import java.io.StringWriter;
import java.util.UUID;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.eclipse.persistence.jaxb.JAXBContextFactory;
import org.eclipse.persistence.jaxb.MarshallerProperties;

public class utils {

    public static boolean isempty(String value) {
        return value == null || value.isEmpty();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /** The object as JSON text, through MOXy's JSON media type (JAXB annotations). */
    public static String jsonMarshall(Object obj) throws JAXBException {
        JAXBContext ctx = JAXBContextFactory.createContext(new Class<?>[]{obj.getClass()}, null);
        Marshaller m = ctx.createMarshaller();
        m.setProperty(MarshallerProperties.MEDIA_TYPE, "application/json");
        m.setProperty(MarshallerProperties.JSON_INCLUDE_ROOT, false);
        StringWriter out = new StringWriter();
        m.marshal(obj, out);
        return out.toString();
    }
}
