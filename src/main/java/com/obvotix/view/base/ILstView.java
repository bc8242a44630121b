/*
 * Adds to IBaseView a setList call for showing a list of E.
 */
package com.obvotix.view.base;

import java.util.List;

public interface ILstView<E> extends IBaseView {


    /**
     * 设置list列表内容
     *
     * @param list
     */
    void setList(List<E> list);

}
