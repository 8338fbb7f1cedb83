/*
 * Generic storage contract for adding, updating and removing items, and querying them by
 * Specification.
 */
package com.wellerix.todopro.data.base

interface Repository<T> {
    fun add(item: T)
    fun add(items: Iterable<T>)
    fun update(item: T)
    fun remove(item: T)
    fun remove(spec: Specification)
    fun query(spec: Specification): List<T>
}
