/*
 * Generic persistence contract: save, update, delete and look up records by a string identifier.
 */
package de.jalnenor.bayerintouch.db.dao;

import java.util.ArrayList;

public interface Dao<T> {

    long save(T data);

    int update(T data);

    long delete(String identifier);

    T get(String identifier);

    ArrayList<T> getAll();
}
