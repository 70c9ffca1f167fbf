package container;

/**
 * The component runtime's container: get gives the component of that type.
 */
public interface ComponentContainer {
    Object get(Class<?> type);
}
