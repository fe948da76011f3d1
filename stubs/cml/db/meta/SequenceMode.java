/*
 * Stand-in for the maker's common library (cml), which can't be had: where a model's ids are drawn from.
 */
package cml.db.meta;

public enum SequenceMode {
    /** From a sequences table, one row per table (EclipseLink's SEQ_NAME, SEQ_COUNT). */
    Table
}
