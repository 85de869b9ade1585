/*
 * Stand-in for the LiteOrm library (see LiteOrm): a query of one model, optionally where one
 * column equals a value.
 */
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    private final Class<T> queryClass;
    private String whereColumn;
    private Object whereValue;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        whereColumn = column;
        whereValue = value;
        return this;
    }

    public Class<T> getQueryClass() {
        return queryClass;
    }

    public String getWhereColumn() {
        return whereColumn;
    }

    public Object getWhereValue() {
        return whereValue;
    }
}
