/*
 * Holds a static BaseConfig reference and a semicolon separator constant.
 */
package analytics3;

class Settings2 {

    static BaseConfig eventType;

    private static final CharSequence SEPARATOR = ";";

}
