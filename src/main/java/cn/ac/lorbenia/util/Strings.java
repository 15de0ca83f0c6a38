/*
 * Gives a string's length, treating null as length 0.
 */
package cn.ac.lorbenia.util;

import java.util.Objects;

/**
 @description 字符串工具类
 */
public class Strings {

    public static int length(String value) {
        return Objects.isNull(value) ? 0 : value.length();
    }
}
