// Stand-in for the RushORM library: a custom column storing fields of the types it supports as one SQL value.
package co.uk.rushorm.core;

public interface RushColumn<T> {
    Class<?>[] classesColumnSupports();

    String sqlColumnType();

    String serialize(T value, RushStringSanitizer sanitizer);

    T deserialize(String value);
}
