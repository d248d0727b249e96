package cn.m4399.operate;

import java.util.ArrayList;

/**
 * 备选的有效期范围; 没有任何范围
 */
final class FallbackDateRanges extends ArrayList<String> {
}
