/*
 * Bundles a current department id, lists of department, user and department-chain models, and a
 * hasMore flag into one value. NewCorporateModelBuilder collects these through chained setters
 * that each return the same builder, and build turns whatever has been set into a model. Fields
 * that were never set stay null, and hasMore stays false.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp

import com.alibaba.alimei.contact.model.DepartmentChainInfoModel
import com.alibaba.alimei.contact.model.DepartmentInfoModel
import com.alibaba.alimei.contact.model.MineContactInfoModel

/**
 * curDepartmentId is the only var property, so it alone can be reassigned after construction; as a
 * data class, equals, hashCode and copy cover all five properties.
 */
data class NewCorporateModel(var curDepartmentId : String?,
                         val departments: List<DepartmentInfoModel>?,
                         val users: List<MineContactInfoModel>?,
                         val deptChains: List<DepartmentChainInfoModel>?,
                         val hasMore: Boolean) {

    class NewCorporateModelBuilder {

        private var curDepartmentId : String? = null

        private var departments: List<DepartmentInfoModel>? = null

        private var users: List<MineContactInfoModel>? = null

        private var deptChains: List<DepartmentChainInfoModel>? = null

        private var hasMore = false

        /**
         * Can be called repeatedly; each call makes a new model from the values set so far, and
         * later setter calls affect only models built afterwards.
         */
        fun build(): NewCorporateModel {
            return NewCorporateModel(curDepartmentId, departments, users, deptChains, hasMore)
        }

        fun setCurDepartmentId(curDepartmentId: String?): NewCorporateModelBuilder {
            this.curDepartmentId = curDepartmentId
            return this
        }

        fun setDepartments(departments: List<DepartmentInfoModel>?): NewCorporateModelBuilder {
            this.departments = departments
            return this
        }

        fun setDeptChains(deptChains: List<DepartmentChainInfoModel>?): NewCorporateModelBuilder {
            this.deptChains = deptChains
            return this
        }

        fun setHasMore(hasMore: Boolean): NewCorporateModelBuilder {
            this.hasMore = hasMore
            return this
        }

        fun setUsers(users: List<MineContactInfoModel>?): NewCorporateModelBuilder {
            this.users = users
            return this
        }
    }
}
