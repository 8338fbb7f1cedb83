package com.wellerix.todopro;

/**
 * Empty class that makes the data binding code generation run.
 */
@SuppressWarnings("all")
public class DataBindingTriggerClass {
}
