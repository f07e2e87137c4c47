/*
 * Names the remote service behind an interface; RemoteInvocationHandler reads it at runtime.
 */
package vn.daltenor.remoting.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Service {
	String name();
}
