package attachment;

/**
 * An image (or video) placed in a note being edited. Changes made with the setters reach the
 * owner (the image span) on commit.
 */
public class ImageAttachment {

    /** Told the attachment's committed values. */
    public interface Owner {
        void onAttachmentCommitted(ImageAttachment attachment);
    }

    private final Owner owner;
    private String src;
    private boolean video;

    public ImageAttachment(Owner owner) {
        this.owner = owner;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void commit() {
        if (owner != null) {
            owner.onAttachmentCommitted(this);
        }
    }
}
