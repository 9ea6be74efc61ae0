/*
 * Holds a success flag and a single Project value; the public fields and the accessor pairs reach
 * the same state.
 */
package com.alibaba.alimei.restfulapi.v2.response;

import com.alibaba.alimei.restfulapi.v2.data.Project;

public class ProjectResult {

    public boolean success;
    public Project value;
    
    public boolean isSuccess() {
        return success;
    }

    
    public void setSuccess(boolean success) {
        this.success = success;
    }


    public Project getValue() {
        return value;
    }


    public void setValue(Project value) {
        this.value = value;
    }


    /**
     * Prints the value through Project's own toString, or null when it is unset.
     */
    @Override
    public String toString() {
        return "ProjectResult [success=" + success + ", value=" + value + "]";
    }
    
    
    
}
