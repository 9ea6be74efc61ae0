package oss.task;

/**
 * Base for objects identified by a name; the name is stored as given.
 */
public abstract class NamedBase {

    protected String name;

    /**
     * Constructs a namedBase with the given name.
     * @param name the given name.
     */
    public NamedBase(String name) {
        // Null or empty names are not rejected here.
        this.name = name;
    }
}
