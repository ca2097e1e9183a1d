// Stand-in for the RushORM library: a query over one class's table, conditions joined in order by and()/or() as SQL,
// grouped by startGroup()/endGroup().
package co.uk.rushorm.core;

import java.util.ArrayList;
import java.util.List;

public class RushSearch {
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private final List<String> order = new ArrayList<>();

    public RushSearch whereEqual(String field, Object value) {
        return where(field, "=", " IS NULL", value);
    }

    public RushSearch whereNotEqual(String field, Object value) {
        return where(field, "<>", " IS NOT NULL", value);
    }

    public RushSearch whereChildOf(Class<? extends Rush> parent, String field, String parentId) {
        where.append("rush_id IN (SELECT child_id FROM rush_joins WHERE parent_table=? AND field=? AND parent_id=?)");
        args.add(RushCore.table(parent));
        args.add(field);
        args.add(String.valueOf(parentId));
        return this;
    }

    public RushSearch and() {
        where.append(" AND ");
        return this;
    }

    public RushSearch or() {
        where.append(" OR ");
        return this;
    }

    public RushSearch startGroup() {
        where.append('(');
        return this;
    }

    public RushSearch endGroup() {
        where.append(')');
        return this;
    }

    public RushSearch orderAsc(String field) {
        order.add('"' + field + "\" ASC");
        return this;
    }

    public RushSearch orderDesc(String field) {
        order.add('"' + field + "\" DESC");
        return this;
    }

    public <T extends Rush> List<T> find(Class<T> clazz) {
        return RushCore.getInstance().find(clazz, where.toString(), args, String.join(", ", order));
    }

    public <T extends Rush> void find(Class<T> clazz, RushSearchCallback<T> callback) {
        callback.complete(find(clazz));
    }

    public <T extends Rush> T findSingle(Class<T> clazz) {
        List<T> found = find(clazz);
        return found.isEmpty() ? null : found.get(0);
    }

    private RushSearch where(String field, String op, String nullTest, Object value) {
        where.append('"').append(field).append('"');
        if (value == null) {
            where.append(nullTest);
        } else {
            where.append(op).append('?');
            args.add(RushCore.getInstance().sqlValue(value));
        }
        return this;
    }
}
