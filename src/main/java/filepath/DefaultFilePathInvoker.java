package filepath;

import com.alibaba.alimei.framework.FilePathInvoker;

/**
 * The file locations the mail SDK hands the framework (MailSdkConfig): the app's own cache and
 * files directories, as FilePathInvoker gives them.
 */
public class DefaultFilePathInvoker extends FilePathInvoker {
}
