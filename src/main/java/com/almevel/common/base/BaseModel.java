/*
 * Base for models that carry an edit-type marker; unknown JSON properties are ignored when
 * deserializing.
 */
package com.almevel.common.base;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BaseModel {

    private String sundataEditType;

    public String fetchSundataEditType() {
        return sundataEditType;
    }

    public void setSundataEditType(String sundataEditType) {
        this.sundataEditType = sundataEditType;
    }
}
