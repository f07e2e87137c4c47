/*
 * Maps each element of a list through a converter into a new list of the same length and order.
 */
package com.vn.daltenor.commons;

import java.util.ArrayList;
import java.util.List;

public class ConvertUtil {
    public interface IConvert<F, T> {
        T convert(F from);
    }

    /**
     * The source list is never modified. A null element is passed to the converter like any other,
     * and an empty list gives an empty list.
     */
    public static <F, T> List<T> convertFrom(List<F> from, IConvert<F, T> converter) {
        List<T> result = new ArrayList<T>();
        for (F item : from) {
            result.add(converter.convert(item));
        }
        return result;
    }
}
