// Stand-in for the RushORM library: marks a list field whose elements are child objects of the given class.
package co.uk.rushorm.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RushList {
    Class<?> classType();
}
