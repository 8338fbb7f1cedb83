/*
 * Specification that renders itself as the raw SQL text run by ListSqlRepository.query.
 */
package com.wellerix.todopro.data.local

import com.wellerix.todopro.data.base.Specification

interface SqlSpecification : Specification {
    fun toSqlQuery(): String
}
