// Stand-in for the RushORM library: receives the objects a search found.
package co.uk.rushorm.core;

import java.util.List;

public interface RushSearchCallback<T> {
    void complete(List<T> list);
}
