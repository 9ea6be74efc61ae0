/*
 * Base for JSON request bodies. Each subclass supplies its endpoint through getBaseUri, and toJson
 * turns the object into JSON with Gson by reflection over its fields. The nested Builder holds
 * sync parameters shared by requests. Its setters chain by returning the builder, setFolderType
 * validates through the subclass's checkType before storing, and a subclass turns the collected
 * values into a concrete request through getRequestEntity.
 */
package com.alibaba.almpush.syncapi.entity;

import com.google.gson.Gson;

public abstract class BaseRequestJsonEntity {

    public abstract String getBaseUri();

    public String toJson() {
        // Gson writes the instance fields of the runtime subclass, private ones included. With
        // default settings, null fields are left out.
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public abstract static class Builder<T extends BaseRequestJsonEntity> {

        /**
         * Unset ints stay 0 and unset Strings stay null until their setters are called.
         */
        protected int support;
        protected int folderType;
        protected String filterAccount;
        protected int filterType;
        protected String syncKey;
        protected String folderId;
        protected String oldestItemId;
        protected int windowSize;
        protected int summarySize;

        /**
         * Subclass hook that validates a folder type before it is stored.
         */
        protected abstract void checkType(int type);

        protected Builder() {
        }

        /**
         * set syncKey to builder
         * @return this
         */
        public Builder setSyncKey(String key) {
            this.syncKey = key;
            return this;
        }

        /**
         * set folderId to builder
         * @return this
         */
        public Builder setFolderId(String id) {
            this.folderId = id;
            return this;
        }

        public Builder setFolderType(int type) {
            // Runs before the assignment, so if checkType throws, folderType keeps its earlier
            // value.
            checkType(type);
            this.folderType = type;
            return this;
        }

        public Builder setFilterType(int type) {
            this.filterType = type;
            return this;
        }

        public Builder setFilterAccount(String account) {
            this.filterAccount = account;
            return this;
        }

        public Builder setOldestItemId(String old) {
            this.oldestItemId = old;
            return this;
        }

        public Builder setWindowSize(int size) {
            this.windowSize = size;
            return this;
        }

        public Builder setSupport(int support) {
            this.support = support;
            return this;
        }

        public Builder setSummarySize(int size) {
            this.summarySize = size;
            return this;
        }

        /**
         * Builds the concrete request from the values collected by the setters.
         */
        protected abstract T getRequestEntity();

    }

}
