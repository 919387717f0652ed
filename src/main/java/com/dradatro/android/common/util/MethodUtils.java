/*
 * Builds a method's JVM descriptor through reflection, mapping each parameter type in order and
 * then the return type to its descriptor letter or name.
 */
package com.dradatro.android.common.util;

import java.lang.reflect.Method;

/**
 * Reflection helpers.
 */
public final class MethodUtils {

    private MethodUtils() {
    }

    /**
     * The parameter types of a method in JVM descriptor form, e.g. "(Ljava/lang/String;I)V".
     */
    public static String getSignature(Method method) {
        StringBuilder signature = new StringBuilder("(");
        for (Class<?> parameter : method.getParameterTypes()) {
            signature.append(descriptor(parameter));
        }
        signature.append(')').append(descriptor(method.getReturnType()));
        return signature.toString();
    }

    private static String descriptor(Class<?> type) {
        if (type.isArray()) {
            // Array class names are already descriptors apart from the dots, e.g.
            // "[Ljava.lang.String;" becomes "[Ljava/lang/String;" and "[I" stays as it is.
            return type.getName().replace('.', '/');
        }
        if (type.isPrimitive()) {
            if (type == Integer.TYPE) return "I";
            if (type == Long.TYPE) return "J";
            if (type == Boolean.TYPE) return "Z";
            if (type == Byte.TYPE) return "B";
            if (type == Character.TYPE) return "C";
            if (type == Short.TYPE) return "S";
            if (type == Float.TYPE) return "F";
            if (type == Double.TYPE) return "D";
            // After the eight checks above, void is the only primitive class left.
            return "V";
        }
        // Other classes become L, the internal name and a semicolon; nested class names keep their
        // '$'.
        return "L" + type.getName().replace('.', '/') + ";";
    }
}
