/*
 * Empty marker type that Repository methods take to select items.
 */
package com.wellerix.todopro.data.base

interface Specification
