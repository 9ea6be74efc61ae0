package com.alibaba.openim.demo.imkit.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Callbacks of the IM kit: an action on a value, a mapping from one value to another, and the
 * list mapping that drops what maps to null.
 */
public final class Functional {
    private Functional() {
    }

    public interface Action<T> {
        void action(T t);
    }

    public interface Func<F, T> {
        T func(F from);
    }

    public static <F, T> List<T> each(List<F> list, Func<F, T> func) {
        List<T> result = new ArrayList<T>();
        if (list == null) {
            return result;
        }
        for (F item : list) {
            T mapped = func.func(item);
            if (mapped != null) {
                result.add(mapped);
            }
        }
        return result;
    }
}
