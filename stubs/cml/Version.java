/*
 * Stand-in for the maker's common library (cml), which can't be had: a program version, "major.minor.release.build".
 */
package cml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Version {

    public int major, minor, release, build;
    /** The build number is part of the version's text. */
    public boolean buildRequired;

    public Version() {
    }

    public Version(String text) {
        int[] parts = new int[4];
        String[] items = text.split("\\.");
        for (int i = 0; i < items.length && i < parts.length; i++)
            parts[i] = Integer.parseInt(items[i].trim());
        major = parts[0];
        minor = parts[1];
        release = parts[2];
        build = parts[3];
    }

    @Override
    public String toString() {
        String text = major + "." + minor + "." + release;
        return buildRequired ? text + "." + build : text;
    }
}
