package store;

/**
 * Work done on an open database; apply gets the SQLiteDatabase and gives the result.
 */
public interface DbFunction {
    Object apply(Object input);
}
