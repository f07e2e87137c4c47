/*
 * Factory that produces a value of type T when asked.
 */
package vn.daltenor.commons;

public interface IMaker<T> {
    T make();
}
