// Stand-in for the RushORM library (co.uk.rushorm, served by no registry): an object the ORM stores.
package co.uk.rushorm.core;

public interface Rush {
    void save();

    void save(RushCallback callback);

    void delete();

    void delete(RushCallback callback);

    String getId();
}
