package components;

import container.ComponentContainer;

/**
 * Makes a component from the other components of the container.
 */
public interface ComponentFactory {
    Object create(ComponentContainer container);
}
