// Stand-in for the RushORM library: readies a custom column's text for SQL. This ORM binds every value as a
// statement argument, so the text goes in as it is.
package co.uk.rushorm.core;

public interface RushStringSanitizer {
    String sanitize(String text);
}
