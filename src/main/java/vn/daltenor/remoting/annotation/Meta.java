/*
 * Marks a method or parameter with a name and a return value name, both empty unless given; kept
 * at runtime so reflection can read them.
 */
package vn.daltenor.remoting.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER, ElementType.METHOD})
public @interface Meta {
	String name() default "";
	
	String returnValueName() default "";
}
