// Stand-in for the RushORM library: what RushCore.initialize sets up (the app's context, its classes, custom columns).
package co.uk.rushorm.android;

import android.content.Context;

import co.uk.rushorm.core.RushColumn;

import java.util.ArrayList;
import java.util.List;

public class AndroidInitializeConfig {
    public final Context context;
    public final List<Class<?>> classes;
    public final List<RushColumn<?>> columns = new ArrayList<>();

    public AndroidInitializeConfig(Context context, List<Class<?>> classes) {
        this.context = context;
        this.classes = classes;
    }

    public void addRushColumn(RushColumn<?> column) {
        columns.add(column);
    }
}
