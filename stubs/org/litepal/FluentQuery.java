// Stands in for LitePal's org.litepal.FluentQuery: LitePal.order(...).find(Class).
package org.litepal;

import java.util.List;

import org.litepal.crud.DataHandler;

/**
 * Unlike LitePal's, this stub supports only order, not where or limit.
 */
public class FluentQuery {
    private final String orderBy;

    FluentQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataHandler.query(modelClass, null, null, orderBy);
    }
}
