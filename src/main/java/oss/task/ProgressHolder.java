package oss.task;

/**
 * Named holder keyed by account name; it adds nothing beyond NamedBase.
 */
public class ProgressHolder extends NamedBase {

    /**
     * Constructs a ProgressHolder with the given name.
     *
     * @param name
     *            the given name.
     */
    public ProgressHolder(String name) {
        super(name);
    }
}
