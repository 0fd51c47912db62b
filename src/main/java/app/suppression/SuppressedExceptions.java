/*
 * Adds a suppressed exception to a throwable by calling Throwable.addSuppressed through
 * reflection, and supplies a default SuppressionLogger. The nested SuppressionMethods class looks
 * up addSuppressed and getSuppressed once, in its static initializer, when it is first used. A
 * lookup that finds nothing leaves its field null.
 */
package app.suppression;

import java.lang.reflect.Method;

import logger.DefaultSuppressionLogger;
import logger.SuppressionLogger;

public class SuppressedExceptions {
    
    public void addSuppressed(@org.jetbrains.annotations.NotNull()
    java.lang.Throwable cause, @org.jetbrains.annotations.NotNull()
    java.lang.Throwable exception) {
        try {
            Method method = SuppressionMethods.addSuppressedMethod;
            // When the runtime's Throwable has no matching addSuppressed, the call does nothing.
            if (method != null) {
                // Errors from addSuppressed itself arrive wrapped in InvocationTargetException;
                // for example, passing the same throwable as cause and exception makes
                // addSuppressed throw IllegalArgumentException, which reaches the catch wrapped.
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns, and the throw keyword only lets this compile as a
            // terminating statement.
            throw sneakyThrow(thrown);
        }
    }
    
    public SuppressionLogger createLogger() {
        return new DefaultSuppressionLogger();
    }
    
    // Rethrows any throwable, checked ones included, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so a checked exception passes through without being
        // declared or wrapped.
        throw (T) thrown;
    }
    
    private static final class SuppressionMethods {
        public static final SuppressionMethods INSTANCE = new SuppressionMethods();
        @org.jetbrains.annotations.Nullable()
        public static final java.lang.reflect.Method addSuppressedMethod;
        @org.jetbrains.annotations.Nullable()
        public static final java.lang.reflect.Method getSuppressedMethod;
        
        private SuppressionMethods() {
            super();
        }
        
        static {
            Method[] methods = Throwable.class.getMethods();
            Method addSuppressed = null;
            // getMethods returns public methods, including those a class inherits.
            for (Method method : methods) {
                if (method.getName().equals("addSuppressed")) {
                    Class<?>[] parameterTypes = method.getParameterTypes();
                    // only the overload taking a single Throwable
                    if (parameterTypes.length == 1 && parameterTypes[0] == Throwable.class) {
                        addSuppressed = method;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method method : methods) {
                // The first method with this name is taken, whatever its parameters.
                if (method.getName().equals("getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
