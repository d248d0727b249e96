/*
 * Marker annotation for methods; it is kept at runtime so reflection can detect it with
 * isAnnotationPresent.
 */
package cn.m4399.operate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD) // Only for method marker
public @interface RuntimeMethodMarker {
}
