/*
 * Browses a department tree page by page through a ContactSearchView. onActivityCreate requests
 * children with a null department id. With type 0 it climbs the result's parent chain to the root
 * and loads the root's children instead; otherwise it shows the result directly. departmentId and
 * loadedCount are shared state: they hold the department on screen and how many entries have been
 * fetched for it. onDepartmentSelected replaces them, and init fetches the next page from that
 * offset, passing true to showData where every other path passes false. Each result is turned into
 * a MailContacts holding ancestors, subdepartments and members.
 */
package com.alibaba.alimei.contact.interfaceimpl.mvp;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.contact.model.DepartmentGroupModel;
import com.alibaba.alimei.contact.model.DepartmentMemberModel;
import com.alibaba.alimei.contact.model.DepartmentModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;

import app.account.api.Callback2;
import app.account.util.MailUtils;
import app.account4.AlimeiSdkProxy;
import app.log4.Logger2;
import app.util4.SimpleCallback;
import mail.recipient.AttachmentItem;
import mail.recipient.MailContacts;
import mail.recipient.ValueItem;

import java.util.List;

public class DepartmentPresenter extends MailGroupSearchBase {

    /**
     * Read from the "key_type" intent extra, defaulting to 1; only 0 selects the walk up to the
     * root.
     */
    private int type;
    /**
     * Id of the department whose children are shown; null until a load succeeds.
     */
    private String departmentId;
    /**
     * Departments plus members fetched so far for departmentId; init uses it as the offset of the
     * next page.
     */
    private int loadedCount;

    private ContactSearchView view;

    public DepartmentPresenter(ContactSearchView view) {
        this.view = view;
    }

    /**
     * Ancestors go to primary, walking parent links from the nearest one upward before
     * reversePrimary runs. Subdepartments go to secondary, and members go to attachments. A null
     * model gives a MailContacts with nothing added except the reversePrimary call.
     */
    private MailContacts buildDepartmentData(DepartmentGroupModel model) {
        MailContacts data = new MailContacts();
        if (model == null) {
            data.reversePrimary();
            return data;
        }

        List<DepartmentModel> departments = model.getDepartments();
        if (departments != null) {
            for (DepartmentModel department : departments) {
                // Null entries and meeting departments are not listed as subdepartments.
                if (department == null || department.isMeetingDepartment) {
                    continue;
                }
                data.addSecondary(new ValueItem(department.serverId, department.name));
            }
        }

        List<DepartmentMemberModel> members = model.getMembers();
        if (members != null) {
            for (DepartmentMemberModel member : members) {
                // Null email, name or nickname values become empty strings.
                data.addAttachment(new AttachmentItem(member.email == null ? "" : member.email,
                        member.name == null ? "" : member.name,
                        member.nickName == null ? "" : member.nickName));
            }
        }

        DepartmentModel parent = model.getParent();
        while (parent != null) {
            String parentId = parent.serverId;
            String name = parent.name;
            data.addPrimary(new ValueItem(parentId == null ? "" : parentId, name == null ? "" : name));
            parent = parent.parent;
        }
        // dirty carries whether the server reports more entries past this page.
        data.dirty = model.hasMore();
        data.reversePrimary();
        return data;
    }

    /**
     * A null result, from a failed or empty first request, shows empty data and leaves
     * departmentId unset.
     */
    private void onDepartmentLoaded(DepartmentGroupModel result) {
        if (result == null) {
            view.showData(false, buildDepartmentData(null));
            return;
        }

        if (type == 0) {
            // Walk up to the root department and load its children
            DepartmentModel parent = result.getParent();
            // The loop stops on the last node that has no parent, so a chain team, division, root
            // ends at root.
            while (parent != null) {
                DepartmentModel model = parent.parent;
                if (model == null) {
                    break;
                }

                parent = model;
            }

            // This is reached only when the first result has no parent at all.
            if (parent == null) {
                view.showData(false, buildDepartmentData(null));
                return;
            }

            final String parentId = parent.serverId;
            requestChildren(parentId, 0, new SimpleCallback<DepartmentGroupModel>() {
                @Override
                public void onSuccess(DepartmentGroupModel model) {
                    // State is set only once the root's children arrive; on failure departmentId
                    // stays null and loadedCount stays unchanged.
                    departmentId = parentId;
                    loadedCount = model == null ? 0 : model.getDepartmentSize() + model.getMemberSize();
                    view.showData(false, buildDepartmentData(model));
                }

                @Override
                public void onException(String code, String message) {
                    view.showData(false, buildDepartmentData(null));
                }
            });
        } else {
            // With a non-zero type, the first result is shown as is, and its parent, when present,
            // becomes the current department.
            if (result.getParent() != null) {
                departmentId = result.getParent().serverId;
            }
            loadedCount = result.getDepartmentSize() + result.getMemberSize();
            view.showData(false, buildDepartmentData(result));
        }
    }

    /**
     * Requests up to 20 children starting at offset. If no ContactApi is returned for the account,
     * neither callback runs, so the view is not updated.
     */
    private void requestChildren(String departmentId, int offset, final SimpleCallback<DepartmentGroupModel> callback) {
        ContactApi contactApi = AlimeiSdkProxy.getContactApi(accountName);
        if (contactApi != null) {
            contactApi.getDepartmentChildrenFromServer(departmentId, offset, 20,
                    new Callback2<DepartmentGroupModel>() {

                        @Override
                        public void onSuccess(DepartmentGroupModel result) {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }

                        @Override
                        public void onException(AlimeiSdkException e) {
                            Logger2.error("CorpoatePresenter", "getDepartmentChildrenFromServer exception", e);
                            if (callback != null) {
                                // The SDK error is turned into a string code and message for the
                                // SimpleCallback.
                                callback.onException(String.valueOf(e.getRpcResultCode()), e.getErrorMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public boolean parseIntent(Intent intent) {
        super.parseIntent(intent);
        type = intent.getIntExtra("key_type", 1);
        // Opening the screen needs a non-empty account name that MailUtils also accepts as valid.
        return !TextUtils.isEmpty(accountName) && MailUtils.isValidAccount(accountName);
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();

        // A null id with offset 0 is the first request; onDepartmentLoaded handles success and
        // failure alike, with null standing for failure.
        requestChildren(null, 0, new SimpleCallback<DepartmentGroupModel>() {
            @Override
            public void onSuccess(DepartmentGroupModel result) {
                onDepartmentLoaded(result);
            }

            @Override
            public void onException(String code, String message) {
                onDepartmentLoaded(null);
            }
        });
    }

    public void onDepartmentSelected(final ValueItem department) {
        if (department == null) {
            Logger2.verbose("CorpoatePresenter", "requestData fail for department null");
            return;
        }

        // Selecting the department already shown sends no request.
        if (TextUtils.equals(department.getValue(), departmentId)) {
            Logger2.verbose("CorpoatePresenter", "do not requestData department equals");
            return;
        }

        // Reset only on success, together with departmentId, so a failure keeps the current offset.
        requestChildren(department.getValue(), 0, new SimpleCallback<DepartmentGroupModel>() {
            @Override
            public void onSuccess(DepartmentGroupModel result) {
                departmentId = department.getValue();
                loadedCount = 0;
                if (result != null) {
                    loadedCount = result.getDepartmentSize() + result.getMemberSize();
                }
                view.showData(false, buildDepartmentData(result));
            }

            @Override
            public void onException(String code, String message) {
                // A failed switch shows empty data but keeps the previous department as current.
                view.showData(false, buildDepartmentData(null));
            }
        });
    }

    /**
     * Loads the next page of the current department. For example, a first page of 12 departments
     * and 8 members leaves loadedCount at 20, so this requests offset 20, and a reply of 5 more
     * raises it to 25.
     */
    @Override
    public void init() {
        requestChildren(departmentId, loadedCount, new SimpleCallback<DepartmentGroupModel>() {
            @Override
            public void onSuccess(DepartmentGroupModel result) {
                if (result != null) {
                    loadedCount += result.getDepartmentSize() + result.getMemberSize();
                }
                view.showData(true, buildDepartmentData(result));
            }

            @Override
            public void onException(String code, String message) {
                super.onException(code, message);
                // On failure loadedCount is unchanged, so a later call asks for the same offset
                // again.
                view.showData(true, buildDepartmentData(null));
            }
        });
    }

    public int getType() {
        return type;
    }

    /**
     * Null until a first load or a selection succeeds.
     */
    public String getDepartmentId() {
        return departmentId;
    }
}
