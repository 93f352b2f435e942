package search;

/**
 * An item that search can match: getTarget gives the text it is matched and indexed by.
 */
public interface SearchTarget {
    String getTarget();
}
