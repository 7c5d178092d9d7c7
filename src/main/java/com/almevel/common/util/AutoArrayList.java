/*
 * Extends ArrayList so that get pads the list with new instances from the element class's
 * no-argument constructor until the index exists, then returns that element. A negative index adds
 * nothing and fails in ArrayList.get.
 */
package com.almevel.common.util;

import java.util.ArrayList;

/**
 * 继承ArrayList类，重写get方法，当被调用的索引不存在时，使用elementClass的无参构造方法创建实例补足到该索引
 */
public class AutoArrayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
    private Class<?> elementClass;

    public AutoArrayList(Class<?> elementClass) {
        this.elementClass = elementClass;
    }

    @Override
    public T get(int i) {
        try {
            while (i >= this.size()) {
                this.add((T) elementClass.newInstance());    // 循环添加新实例，防止索引越界
            }
        } catch (Exception e) {
            // Constructor or access failures during padding are rethrown unchecked, after any
            // elements already added.
            throw new RuntimeException(e);
        }
        return super.get(i);
    }
}
