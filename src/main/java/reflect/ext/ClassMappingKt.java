/*
 * Converts between Kotlin KClass objects and Java Class objects. Both Java-side getters read the
 * underlying Class by casting to ClassBasedDeclarationContainer. getJavaObjectType then swaps a
 * primitive class for its wrapper, while kotlinClass goes the other way through the Kotlin
 * runtime's Reflection helper.
 */
package reflect.ext;

import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.Reflection;

import kotlin.reflect.KClass;

public final class ClassMappingKt {
  /**
   * This casts to ClassBasedDeclarationContainer, so any other KClass implementation throws ClassCastException.
   */
  public static final <T> Class<T> getJavaClass(KClass<T> $this$java) {
    return (Class<T>) ((ClassBasedDeclarationContainer) $this$java).getJClass();
  }

  // Maps primitive classes to their boxed counterparts
  public static final <T> Class<T> getJavaObjectType(KClass<T> $this$javaObjectType) {
    Class javaClass = ((ClassBasedDeclarationContainer) $this$javaObjectType).getJClass();
    Class result = javaClass;
    // Non-primitive classes skip the switch and come back unchanged: int maps to Integer.class,
    // while String stays String.class.
    if (javaClass.isPrimitive())
      switch (javaClass.getName()) {
        case "double":
          result = Double.class;
          return result;
        case "int":
          result = Integer.class;
          return result;
        case "byte":
          result = Byte.class;
          return result;
        case "char":
          result = Character.class;
          return result;
        case "long":
          result = Long.class;
          return result;
        case "void":
          result = Void.class;
          return result;
        case "boolean":
          result = Boolean.class;
          return result;
        case "float":
          result = Float.class;
          return result;
        case "short":
          result = Short.class;
          return result;
      }
    // Reached for non-primitive classes, and for any primitive name the switch does not list,
    // returning the class as read.
    return result;
  }

  /**
   * Reverse of getJavaClass: wraps a Java Class as a KClass.
   */
  public static final <T> KClass<T> kotlinClass(Class<T> $this$kotlin) {
    return Reflection.getOrCreateKotlinClass($this$kotlin);
  }
}
