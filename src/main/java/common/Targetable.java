package common;

/**
 * An item listed by a text target (the text it is indexed and matched by).
 */
public interface Targetable {
    String getTarget();
}
