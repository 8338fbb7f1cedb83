/*
 * One-way conversion from F to T, implemented by both mappers above.
 */
package com.wellerix.todopro.data.local.mapper

interface Mapper<in F, out T> {
    fun map(from: F): T
}
