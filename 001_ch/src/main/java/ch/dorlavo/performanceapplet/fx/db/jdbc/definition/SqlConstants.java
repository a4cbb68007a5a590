/*
 * Holds SQL fragments for assembling query strings by concatenation.
 */
package ch.dorlavo.performanceapplet.fx.db.jdbc.definition;

/**
 * Common sql query parts. String constants.
 */
public final class SqlConstants {

    private SqlConstants() {}

    public static final String COMMENT_PREFIX = "--";

    // conditions and predicates
    public static final String NOT = "NOT ";
    /**
     * AND and OR carry spaces on both sides so they can join two conditions directly; EQ_PARAM and
     * NE_PARAM end in a ? placeholder for a bound parameter.
     */
    public static final String AND = " AND ";
    public static final String OR = " OR ";
    public static final String EQ = "=";
    public static final String NE = "!=";
    public static final String EQ_PARAM = "=?";
    public static final String NE_PARAM = "!=?";
    // sort order
    public static final String ASC = " ASC";
    public static final String DESC = " DESC";
    public static final String LIMIT = " LIMIT ";

}
