package validation;

/**
 * Checks one condition value of a gray config entry ("<json conditions>|<value>").
 */
public interface ConfigValidator {
    boolean validate(String value);
}
