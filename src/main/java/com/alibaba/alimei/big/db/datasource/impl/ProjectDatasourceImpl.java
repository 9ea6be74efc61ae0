/*
 * Keeps a local store of projects and project members in step with server sync results, and reads
 * them back as UI models. Sync handlers read each project or member row by account and server id,
 * then insert, update or delete it according to the server action code. Project writes that read
 * and then modify the table hold the shared static lock; member writes run without it. The static
 * builders convert between server objects, stored entries and models, and derive each member's
 * pinyin and first character used for sorting and grouping.
 */
package com.alibaba.alimei.big.db.datasource.impl;

import com.alibaba.alimei.big.db.datasource.ProjectDatasource;
import com.alibaba.alimei.big.db.entry.ProjectEntry;
import com.alibaba.alimei.big.db.entry.ProjectMemberEntry;
import com.alibaba.alimei.big.model.ProjectMemberModel;
import com.alibaba.alimei.big.model.ProjectModel;
import app.account.api.FrameworkFacade;
import pinyin.PinyinConverter;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.Creator;
import com.alibaba.alimei.restfulapi.v2.data.Project;
import com.alibaba.alimei.restfulapi.v2.data.ProjectMember;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectMembersResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncProjectResult;

import java.util.ArrayList;
import java.util.List;

public class ProjectDatasourceImpl extends BaseDatasource implements ProjectDatasource {
    /**
     * Shared monitor for project-table writes: the sync handler, addOrUpdateProject and
     * updateProjectFocus all hold it, so a lookup and the insert or update that follows cannot
     * interleave with another of these writers. Being public static, other code may lock on it
     * too.
     */
    public static Object sProjectLocker = new Object();

    /**
     * Fixed database name handed to the base datasource.
     */
    protected String getDatabaseName() {
        return "almbig.db";
    }

    /**
     * Returns null when no row matches both the account and the server project id.
     */
    public ProjectModel queryProjectByProjectId(long accountId, String projectId) {
        Select select = new Select(ProjectEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("projectId", projectId);
        ProjectEntry entry = (ProjectEntry) select.executeSingle();
        if (entry != null) {
            return buildProjectModel(entry);
        }
        return null;
    }

    /**
     * An id of -1 and modelType 2 mark a section header row, not a real member; the label is
     * upper-cased to match the member rows from buildProjectMemberModel.
     */
    private static ProjectMemberModel buildMemberDivider(String pinyin) {
        ProjectMemberModel dividerModel = new ProjectMemberModel();
        dividerModel.id = -1;
        dividerModel.modelType = 2;
        dividerModel.firstChar = pinyin.toUpperCase();
        return dividerModel;
    }

    /**
     * Newest-modified projects come first; the list is empty rather than null when nothing is
     * stored.
     */
    public List<ProjectModel> queryAllProjects(long accountId) {
        Select select = new Select(ProjectEntry.class);
        select.columnAnd("accountId", accountId);
        select.orderBy("modifiedTime DESC");
        List<ProjectModel> projectModels = new ArrayList();
        List<ProjectEntry> projects = select.execute();
        if (projects != null) {
            for (ProjectEntry project : projects) {
                projectModels.add(buildProjectModel(project));
            }
        }
        return projectModels;
    }

    public void handleSyncProjectResult(long accountId, SyncProjectResult result) {
        if (result != null && result.getItems() != null) {
            List<Project> projects = result.getItems();
            Delete delete = new Delete(ProjectEntry.class);
            Update update = new Update(ProjectEntry.class);
            Select select = new Select(ProjectEntry.class);
            // Only _id is fetched, because the loop needs just the row id to target its delete or
            // update.
            select.addColumn("_id");
            synchronized (sProjectLocker) {
                for (Project project : projects) {
                    // Clears the previous project's conditions but keeps the _id column, so the
                    // same Select can be reused on each pass.
                    select.resetSelectAndKeepColumns();
                    select.columnAnd("accountId", accountId);
                    select.columnAnd("projectId", project.getId());
                    ProjectEntry exgitistProject = (ProjectEntry) select.executeSingle();
                    int serverActionType = project.getAction();
                    // An action code of 0 is treated as add-or-update; codes other than 1, 3 and 9
                    // leave the row untouched.
                    if (serverActionType == 0) {
                        serverActionType = 1;
                    }
                    // deleted or left projects are removed locally
                    if (project.isDeleted() || !project.isJoin()) {
                        serverActionType = 3;
                    }
                    if (serverActionType == 3) {
                        if (exgitistProject != null) {
                            delete.resetDelete();
                            delete.columnAnd("_id", exgitistProject.id);
                            delete.execute();
                        }
                    } else if (serverActionType == 9) {
                        // only the focus flag changed
                        if (exgitistProject != null) {
                            update.resetUpdate();
                            update.addUpdateColumn("isFocus", project.isStar());
                            update.columnAnd("_id", exgitistProject.id);
                            update.execute();
                        }
                    } else if (serverActionType == 1) {
                        if (exgitistProject == null) {
                            exgitistProject = buildProjectEntry(accountId, project);
                            // save() returns the new row id, which is stored back on the entry.
                            exgitistProject.id = exgitistProject.save();
                        } else {
                            update.resetUpdate();
                            // A missing modified time falls back to the creation time so the row
                            // still gets one, e.g. modified 0 and created 1500 writes 1500; if
                            // both are 0 or less, the stored value is kept.
                            if (project.getModifiedTime() <= 0) {
                                project.setModifiedTime(project.getCreateTime());
                            }
                            addProjectUpdateColumns(update, project);
                            update.columnAnd("_id", exgitistProject.id);
                            update.execute();
                        }
                    }
                }
            }
        }
    }

    /**
     * Same query and order as queryAllLocalProjectMembers, but with header rows interleaved.
     * Members with first chars a, a, b give: header A, member, member, header B, member. Returns
     * null if the query returns null.
     */
    public List<ProjectMemberModel> queryAllLocalProjectMembersWithDividers(long accountId, String projectId) {
        Select select = new Select(ProjectMemberEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("projectId", projectId);
        select.columnAnd("valid", Boolean.valueOf(true));
        select.orderBy("firstchar ASC ");
        List<ProjectMemberEntry> members = select.execute();
        if (members != null) {
            List<ProjectMemberModel> mailContactModels = new ArrayList(members.size());
            String lastFirst = null;
            for (ProjectMemberEntry entry : members) {
                // The header label comes from the stored first char, so grouping follows the
                // firstchar ordering of the query.
                String firstChar = String.valueOf(entry.firstCharValue);
                // insert a divider whenever the first character changes
                if (!firstChar.equals(lastFirst)) {
                    mailContactModels.add(buildMemberDivider(firstChar));
                    lastFirst = firstChar;
                }
                mailContactModels.add(buildProjectMemberModel(entry));
            }
            return mailContactModels;
        }
        return null;
    }

    /**
     * Returns only members whose valid flag is true, ordered by first character; null if the query
     * returns null.
     */
    public List<ProjectMemberModel> queryAllLocalProjectMembers(long accountId, String projectId) {
        Select select = new Select(ProjectMemberEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("projectId", projectId);
        select.columnAnd("valid", Boolean.valueOf(true));
        select.orderBy("firstchar ASC ");
        List<ProjectMemberEntry> members = select.execute();
        if (members != null) {
            List<ProjectMemberModel> mailContactModels = new ArrayList(members.size());
            for (ProjectMemberEntry entry : members) {
                mailContactModels.add(buildProjectMemberModel(entry));
            }
            return mailContactModels;
        }
        return null;
    }

    /**
     * Inserts or updates a single project under the lock, then re-reads the row and returns it as
     * a model, or null if the re-read finds nothing.
     */
    public ProjectModel addOrUpdateProject(long accountId, Project project) {
        ProjectEntry projectEntry;
        Select select = new Select(ProjectEntry.class);
        select.addColumns("_id");
        select.columnAnd("accountId", accountId);
        select.columnAnd("projectId", project.getId());
        synchronized (sProjectLocker) {
            // The lookup and the write happen inside one lock so two callers cannot both miss the
            // row and insert it twice.
            projectEntry = (ProjectEntry) select.executeSingle();
            if (projectEntry != null) {
                Update update = new Update(ProjectEntry.class);
                addProjectUpdateColumns(update, project);
                update.columnAnd("_id", projectEntry.id);
                update.execute();
            } else {
                projectEntry = buildProjectEntry(accountId, project);
                projectEntry.id = projectEntry.save();
            }
        }
        // The first query fetched only _id, so the row is read again by its id, after resetSelect
        // rather than the keep-columns reset used elsewhere, to return its stored fields.
        select.resetSelect();
        select.columnAnd("_id", projectEntry.id);
        projectEntry = (ProjectEntry) select.executeSingle();
        if (projectEntry != null) {
            return buildProjectModel(projectEntry);
        }
        return null;
    }

    public void handleProjectMemberResult(long accountId, String projectId, List<ProjectMember> members) {
        // A null or empty list does nothing. Only action code 1 is handled (0 or less counts as
        // 1); any other code skips the member.
        if (members != null && members.size() > 0) {
            Select select = new Select(ProjectMemberEntry.class);
            Delete delete = new Delete(ProjectMemberEntry.class);
            Update update = new Update(ProjectMemberEntry.class);
            select.addColumn("_id");
            for (ProjectMember member : members) {
                ProjectMemberEntry entry;
                int serverActionType = member.getAction();
                if (serverActionType <= 0) {
                    serverActionType = 1;
                }
                select.resetSelectAndKeepColumns();
                if (serverActionType == 1) {
                    select.columnAnd("accountId", accountId);
                    select.columnAnd("projectId", projectId);
                    // Members are matched by alias email within the account and project.
                    select.columnAnd("aliasEmail", member.getAliasEmail());
                    entry = (ProjectMemberEntry) select.executeSingle();
                    // A new member is stored even when it is not valid; the valid flag is saved
                    // and the queries above filter on it.
                    if (entry == null) {
                        entry = buildProjectMemberEntry(accountId, projectId, member);
                        entry.projectId = projectId;
                        entry.id = entry.save();
                    } else if (member.isValid()) {
                        update.resetUpdate();
                        update.addUpdateColumn("displayName", member.getDisplayName());
                        update.addUpdateColumn("aliasEmail", member.getAliasEmail());
                        String pinyin = getPinyin(member.getDisplayName(), member.getAliasEmail());
                        char firstChar = getFirstCharValue(pinyin);
                        update.addUpdateColumn("pinyin", pinyin);
                        update.addUpdateColumn("firstchar", firstChar);
                        update.addUpdateColumn("valid", member.isValid());
                        update.columnAnd("_id", entry.id);
                        update.execute();
                    } else {
                        delete.resetDelete();
                        delete.columnAnd("_id", entry.id);
                        delete.execute();
                    }
                }
            }
        }
    }

    public void handleSyncProjectMembersResult(long accountId, String projectId, SyncProjectMembersResult result) {
        // Passes the result's items straight to handleProjectMemberResult, so the same action
        // rules apply.
        handleProjectMemberResult(accountId, projectId, result.getItems());
    }

    /**
     * Updates by account and server project id without a lookup first; when no row matches,
     * nothing changes.
     */
    public void updateProjectFocus(long accountId, String projectId, boolean focus) {
        synchronized (sProjectLocker) {
            Update update = new Update(ProjectEntry.class);
            update.addUpdateColumn("isFocus", focus);
            update.columnAnd("accountId", accountId);
            update.columnAnd("projectId", projectId);
            update.execute();
        }
    }

    /**
     * Writes the fields a server update may change; creation time, creator and email are never
     * touched. modifiedTime is only written when positive, so 0 keeps the stored value.
     */
    public static void addProjectUpdateColumns(Update update, Project project) {
        update.addUpdateColumn("isFocus", project.isStar());
        update.addUpdateColumn("projectName", project.getName());
        update.addUpdateColumn("pdes", project.getDescription());
        if (project.getModifiedTime() > 0) {
            update.addUpdateColumn("modifiedTime", project.getModifiedTime());
        }
    }

    /**
     * Removes every member row of the project whose alias email is in the list, whatever its valid
     * flag.
     */
    public void deleteProjectMembers(long accountId, String projectId, List<String> emails) {
        Delete delete = new Delete(ProjectMemberEntry.class);
        delete.columnAnd("accountId", accountId);
        delete.columnAnd("projectId", projectId);
        delete.andInList("aliasEmail", emails);
        delete.execute();
    }

    /**
     * Maps a server project to a new, unsaved entry whose id is set only after save(). The creator
     * is dereferenced directly, so it must be non-null.
     */
    public static ProjectEntry buildProjectEntry(long accountId, Project project) {
        ProjectEntry entry = new ProjectEntry();
        entry.accountId = accountId;
        entry.createTime = project.getCreateTime();
        entry.modifiedTime = project.getModifiedTime();
        entry.isFocus = project.isStar();
        entry.projectId = project.getId();
        entry.projectName = project.getName();
        entry.projectDesc = project.getDescription();
        Creator creator = project.getCreator();
        entry.createName = creator.getDisplayName();
        entry.creatorEmail = creator.getAliasEmail();
        entry.email = project.getEmail();
        return entry;
    }

    /**
     * Derives pinyin from the display name (or the email when that gives nothing) and takes its
     * first character for sorting.
     */
    public static ProjectMemberEntry buildProjectMemberEntry(long accountId, String projectId, ProjectMember projectMember) {
        ProjectMemberEntry entry = new ProjectMemberEntry();
        entry.accountId = accountId;
        entry.projectId = projectId;
        entry.displayName = projectMember.getDisplayName();
        entry.aliasEmail = projectMember.getAliasEmail();
        entry.pinyin = getPinyin(entry.displayName, entry.aliasEmail);
        entry.firstCharValue = getFirstCharValue(entry.pinyin);
        entry.valid = projectMember.isValid();
        return entry;
    }

    /**
     * The stored isFocus flag is exposed as the model's star field.
     */
    public static ProjectModel buildProjectModel(ProjectEntry entry) {
        ProjectModel result = new ProjectModel();
        result.id = entry.id;
        result.accountId = entry.accountId;
        result.createTime = entry.createTime;
        boolean isFocus = entry.isFocus;
        result.modifiedTime = entry.modifiedTime;
        result.createName = entry.createName;
        result.creatorEmail = entry.creatorEmail;
        result.projectId = entry.projectId;
        result.projectName = entry.projectName;
        result.projectDesc = entry.projectDesc;
        result.star = isFocus;
        return result;
    }

    /**
     * Empty or null pinyin sorts under '#'; otherwise the first character is used as-is, e.g.
     * "zhang" gives 'z', upper-cased only when shown.
     */
    private static char getFirstCharValue(String pinyin) {
        if (pinyin != null && pinyin.length() != 0) {
            return pinyin.charAt(0);
        }
        return "#".charAt(0);
    }

    // falls back to the alias email when no pinyin is available
    private static String getPinyin(String displayName, String aliasEmail) {
        // Each token's pinyin is concatenated, so a multi-character name yields one joined
        // spelling.
        StringBuilder spelled = new StringBuilder();
        for (PinyinConverter.PinyinToken token : PinyinConverter.getInstance().toPinyinTokens(displayName)) {
            spelled.append(token.pinyin);
        }
        String pinyin = spelled.toString();
        if (pinyin == null || pinyin.length() == 0) {
            return aliasEmail;
        }
        return pinyin;
    }

    /**
     * The first char is upper-cased so member rows match the upper-cased header labels from
     * buildMemberDivider.
     */
    public static ProjectMemberModel buildProjectMemberModel(ProjectMemberEntry entry) {
        ProjectMemberModel result = new ProjectMemberModel();
        result.id = entry.id;
        result.accountId = entry.accountId;
        result.projectId = entry.projectId;
        result.displayName = entry.displayName;
        result.aliasEmail = entry.aliasEmail;
        result.firstChar = String.valueOf(entry.firstCharValue);
        result.firstChar = result.firstChar.toUpperCase();
        return result;
    }
}
