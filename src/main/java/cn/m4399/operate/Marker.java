/*
 * Declares no members, so implementing it adds only this type.
 */
package cn.m4399.operate;

public interface Marker {
}
