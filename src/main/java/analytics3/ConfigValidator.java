/*
 * Returns true for every string, null included, so a setting that uses this class stores any value
 * it is given.
 */
package analytics3;

/**
 * Checks a setting's text value before it is stored. The plain validator accepts every value;
 * settings that need a format or range override isValid.
 */
class ConfigValidator {

    boolean isValid(final String value) {
        return true;
    }
}
