/*
 * Empty marker interface, implemented by the sqlldr and sqluldr property holders.
 */
package cn.midelor.core.server.config.prop;

public interface PropConfig {

}
