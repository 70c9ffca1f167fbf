package reasons;

/**
 * Why events were dropped (the name is spelled as its callers spell it).
 */
public enum DropReason {
    INVALID_PAYLOD
}
