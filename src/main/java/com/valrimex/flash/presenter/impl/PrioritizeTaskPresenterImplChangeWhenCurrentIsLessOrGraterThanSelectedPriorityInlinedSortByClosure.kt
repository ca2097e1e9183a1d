/*
 * Orders elements by their TaskItem priority, null first; an element that is not a TaskItem fails
 * the cast.
 */
package com.valrimex.flash.presenter.impl

import com.valrimex.flash.models.TaskItem

class PrioritizeTaskPresenterImplChangeWhenCurrentIsLessOrGraterThanSelectedPriorityInlinedSortByClosure<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues(((o1 as TaskItem).priority), ((o2 as TaskItem).priority))
    }
}
