/*
 * Interface for key/value stores in which each key maps to one stored object.
 */
package TorsaTix.skeleton;

/**
 * 以文件保存的配置：每个键一个文件。
 */
public interface Configurable {
    /** 键不存在或读不出时为 null。 */
    Object getObjectFromFile(String key);

    void putObjectToFile(String key, Object value);

    void deleteFile(String key);
}
