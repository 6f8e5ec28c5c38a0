package cn.midelor.core.server.optional;

/**
 * Implementations expose a key by which an optional service is selected.
 */
public interface OptionalServiceSelector
{
    /*
     * The tag of optional service
     */
    String getKey();
}
