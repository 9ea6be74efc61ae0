/*
 * Holds one project. Besides setId and setAction, which write the ItemV2 fields, only name,
 * description and modifiedTime have setters. Email, creator, createTime and the star, join and
 * deleted flags keep their defaults (null, 0, false) unless filled by field reflection.
 */
package com.alibaba.alimei.restfulapi.v2.data;

/**
 * A project as the v2 project sync and the project update answers return it.
 */
public class Project extends ItemV2 {
    private String name;
    private String description;
    private String email;
    private Creator creator;
    private long createTime;
    private long modifiedTime;
    private boolean star;
    private boolean join;
    /**
     * With no setter, a project built in code always reads isDeleted() false.
     */
    private boolean deleted;

    public void setId(String id) {
        this.id = id;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getEmail() {
        return email;
    }

    public Creator getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public boolean isStar() {
        return star;
    }

    public boolean isJoin() {
        return join;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String toString() {
        // Leaves out description, email, creator and both times; shows name and the three flags.
        return "Project [id=" + id + ", action=" + action + ", name=" + name + ", star=" + star + ", join=" + join
                + ", deleted=" + deleted + "]";
    }
}
