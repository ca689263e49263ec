package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Named variable with a value and a context, all as strings. It does not implement Keyed, so
 * lookups go by variableId or name.
 */
public class VariableEntry {

    /**
     * Boxed Long, so the id may be null until one is assigned.
     */
    private Long variableId;
    private String name;
    private String value;
    private String context;

    public VariableEntry() {
    }

    public VariableEntry(Long variableId, String name, String value, String context) {
        this.variableId = variableId;
        this.name = name;
        this.value = value;
        this.context = context;
    }

    public Long getVariableId() {
        return variableId;
    }

    public void setVariableId(Long variableId) {
        this.variableId = variableId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }
}
