package com.wellerix.todopro.data.model;

/**
 * Element type of the badge settings screen's second list, which nothing fills.
 */
public class AppBadge {
}
