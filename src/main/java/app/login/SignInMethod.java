/*
 * Lists the two sign-in methods, each carrying a fixed lowercase string tag returned by getTag.
 */
package app.login;

public enum SignInMethod {
    EMAIL("email"),
    OCE("oce");
    @org.jetbrains.annotations.NotNull()
    private final java.lang.String tag;
    
    SignInMethod(java.lang.String tag) {
        this.tag = tag;
    }
    
    @org.jetbrains.annotations.NotNull()
    public final java.lang.String getTag() {
        return tag;
    }
}
