/*
 * Marker annotation with no members for methods, kept at runtime so reflection can read it.
 */
package vn.daltenor.commons.data.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransportationIgnored {

}
