/*
 * Declares access to stored mail bodies: reading chosen columns, saving HTML and plain content
 * with size and local version strings, reporting a body state, counting, and deleting by id list,
 * message or whole account.
 */
package app.mail.api;

import com.alibaba.alimei.sdk.db.mail.entry.Body;
import com.alibaba.alimei.sdk.exception.DatasourceException;

import java.util.List;

public interface BodyDatasource {

    /**
     * The only method here that declares DatasourceException, so callers of queryBody must catch
     * or rethrow it.
     */
    Body queryBody(long accountId, long mailId, String... columns) throws DatasourceException;

    String getMultipleBodyMessage();

    boolean updateBody(long accountId, long mailId, String columns, String scope, String... selection);

    long saveBody(long accountId, long mailId, String htmlContent, String plainContent, String byteSize, String localVersion);

    int countBodies(long accountId);

    int getBodyState(long accountId, long mailId);

    int deleteBodiesByIds(long accountId, List<Long> idList);

    int deleteByMessageId(long messageId);

    int deleteBodiesByAccount(long accountId);
}
