/*
 * An action with a display name and an optional icon, which subclasses carry out in run on the
 * object the menu was opened for.
 */
package com.vn.daltenor.commons;

/**
 * One entry of an action menu, run on the object the menu was opened for.
 */
public abstract class ActionItem<T> {
    private String name;

    /**
     * The name is stored as given, and getName returns it unchanged, null included.
     */
    public ActionItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The entry's icon; 0 shows none.
     */
    public int getResourceId() {
        return 0;
    }

    public abstract void run(T data);
}
