// Stand-in for the RushORM library: told when a save or delete is done.
package co.uk.rushorm.core;

public interface RushCallback {
    void complete();
}
