package com.bralazo.color.bean;

/**
 * A category's localized name ("Name" in category.json).
 */
public class LocalizationBean extends NameBean {
}
