/*
 * Single-method test on a value of type T, returning true when it matches.
 */
package cn.m4399.operate;

public interface Predicate<T> {
    boolean test(T t);
}
