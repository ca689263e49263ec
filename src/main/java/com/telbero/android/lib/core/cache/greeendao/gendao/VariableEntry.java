package com.telbero.android.lib.core.cache.greeendao.gendao;

/**
 * Named variable with a value and a type, all as strings. It does not implement Keyed, so lookups
 * go by variableId or name.
 */
public class VariableEntry {

    /**
     * Boxed Long, so the id may be null until one is assigned.
     */
    private Long variableId;
    private String name;
    private String value;
    private String type;

    public VariableEntry() {
    }

    public VariableEntry(Long variableId, String name, String value, String type) {
        this.variableId = variableId;
        this.name = name;
        this.value = value;
        this.type = type;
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

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
