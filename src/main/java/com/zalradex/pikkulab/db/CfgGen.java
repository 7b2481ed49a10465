package com.zalradex.pikkulab.db;

/**
 * Entity mapped to table "CFG_GEN". A general setting: its name in parameter (GRAPH1, GRAPHV...)
 * and its value as text.
 */
public class CfgGen {

    private Long id;
    private String parameter;
    private String value;

    public CfgGen() {
    }

    public CfgGen(Long id) {
        this.id = id;
    }

    public CfgGen(Long id, String parameter, String value) {
        this.id = id;
        this.parameter = parameter;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
