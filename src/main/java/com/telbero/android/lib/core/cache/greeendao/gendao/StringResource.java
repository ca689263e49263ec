/*
 * Holds one localized string record: a boxed, nullable Long id, the text, the string id it answers
 * to and the localization it belongs to, each read and replaced through its own getter and setter.
 */
package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Localized string: its value for a string id and a localization.
 */
public class StringResource {

    private Long id;
    private String value;
    private String stringId;
    private String localization;

    /**
     * Stores the four values as given, without checks, so any of them may be null.
     */
    public StringResource(Long id, String value, String stringId, String localization) {
        this.id = id;
        this.value = value;
        this.stringId = stringId;
        this.localization = localization;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getStringId() {
        return stringId;
    }

    public void setStringId(String stringId) {
        this.stringId = stringId;
    }

    public String getLocalization() {
        return localization;
    }

    public void setLocalization(String localization) {
        this.localization = localization;
    }
}
