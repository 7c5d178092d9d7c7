package com.almevel.common.util;

import java.util.ArrayList;

/**
 * 继承ArrayList类，重写get方法，当被调用的索引不存在时，使用t的无参构造方法创建实例补足到该索引
 */
public class AutoArrayList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;
    private Class<?> t;

    public AutoArrayList(Class<?> t) {
        this.t = t;
    }

    @Override
    public T get(int i) {
        try {
            while (i >= this.size()) {
                this.add((T) t.newInstance());    // 循环添加新实例，防止索引越界
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return super.get(i);
    }
}
