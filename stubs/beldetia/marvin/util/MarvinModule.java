/*
 * Stand-in for the viewer's module loader (the viewer is not part of this project).
 */
package beldetia.marvin.util;

import java.lang.reflect.Constructor;

public class MarvinModule {

    /**
     * Creates an instance of the named class: with the constructor taking arg when arg is given,
     * else with the one taking nothing. Returns null when the class cannot be loaded or made.
     */
    public static Object loadClass(String className, Object arg) {
        try {
            Class<?> c = Class.forName(className);
            if (arg == null) {
                return c.getDeclaredConstructor().newInstance();
            }
            for (Constructor<?> ctor : c.getConstructors()) {
                Class<?>[] types = ctor.getParameterTypes();
                if (types.length == 1 && types[0].isInstance(arg)) {
                    return ctor.newInstance(arg);
                }
            }
        } catch (ReflectiveOperationException | LinkageError ex) {
            System.err.println("Cannot load " + className + ": " + ex);
        }
        return null;
    }
}
