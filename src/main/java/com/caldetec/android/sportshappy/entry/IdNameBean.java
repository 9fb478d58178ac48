/*
 * A plain id and name pair used as the element of many option lists, such as cities, classes and
 * ClientListMixData's filters.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 选项列表中的一项：id 和名称（城市、校区、班级、项目、扣费类型……）。
 */
public class IdNameBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
