package reflect.ext;

import if_.d_2;
import if_.v_2;

import of.b_2;

public final class ClassMappingKt {
  /**
   * This casts to d_2, so any other b_2 implementation throws ClassCastException.
   */
  public static final <T> Class<T> getJavaClass(b_2<T> $this$java) {
    return (Class<T>) ((d_2) $this$java).b();
  }

  // Maps primitive classes to their boxed counterparts
  public static final <T> Class<T> getJavaObjectType(b_2<T> $this$javaObjectType) {
    Class javaClass = ((d_2) $this$javaObjectType).b();
    Class result = javaClass;
    // Classes that are not primitive come back unchanged. For example, int maps to Integer.class
    // and void to Void.class, while String stays String.class.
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
    return result;
  }

  public static final <T> b_2<T> kotlinClass(Class<T> $this$kotlin) {
    return v_2.b($this$kotlin);
  }
}
