package notes;

/** Callback of a note file upload; the note file service keeps one for its uploads. */
public abstract class UploadCallback {
}
