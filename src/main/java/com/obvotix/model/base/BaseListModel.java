package com.obvotix.model.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items shown by a screen. getItems() always returns the same list instance, so an
 * adapter holding it sees every change after notifyDataSetChanged.
 */
public abstract class BaseListModel<E> {
    private final List<E> items = new ArrayList<E>();

    public List<E> getItems() {
        return items;
    }

    public void addLast(E e) {
        items.add(e);
    }

    public void addLast(List<E> list) {
        items.addAll(list);
    }

    public void addTop(E e) {
        items.add(0, e);
    }

    public void remove(E e) {
        items.remove(e);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public abstract int getLastId();
}
