/*
 * Shared name of the public documents directory, used as the external log storage folder.
 */
package storage;

import android.os.Environment;

public class StorageDirs {
  public static String documentsDirName = Environment.DIRECTORY_DOCUMENTS;
}
