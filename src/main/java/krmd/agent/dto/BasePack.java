/*
 * Generic list holder for packs. XmlAccessType.NONE and @XmlTransient keep this class and its list
 * out of the XML binding, so each subclass exposes the list under its own element name.
 */
package krmd.agent.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Liste paketlerinin temeli; alt sınıflar listeyi kendi adıyla yayınlar.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlTransient
public class BasePack<T> {

    protected List<T> data = new ArrayList<>();

    public void add(T item) {
        data.add(item);
    }

    public void addAll(List<? extends T> items) {
        data.addAll(items);
    }
}
