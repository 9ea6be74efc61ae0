package request;

/**
 * Marks the request and response data classes that go through the mtop gateway.
 */
public interface ResponseDataMarker {
}
