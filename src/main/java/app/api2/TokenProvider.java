package app.api2;

import n5.i_2;

/**
 * Source of a String token, returned wrapped in i_2.
 */
public interface TokenProvider {
    i_2<String> provide();
}
