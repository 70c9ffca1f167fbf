package components;

/**
 * A registered component: the factory that makes it.
 */
public final class ComponentDef {
    public final ComponentFactory factory;

    public ComponentDef(ComponentFactory factory) {
        this.factory = factory;
    }
}
