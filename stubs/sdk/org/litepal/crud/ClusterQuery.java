// Stand-in for LitePal, which no registry serves: a query built by DataSupport.where.
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] mConditions;

    ClusterQuery(String[] conditions) {
        mConditions = conditions;
    }

    /** The model objects whose rows meet the conditions, in row order. */
    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions);
    }
}
