/*
 * Stand-in for the maker's common library (cml), which can't be had: a data model that does not hold together.
 */
package cml.db.meta;

public class MetaItemException extends Exception {

    public MetaItemException(String message) {
        super(message);
    }
}
