/*
 * Stateless factory shared as one instance. Each create call gathers every LibraryVersion
 * component in the container as a set and passes it, with the process-wide
 * GlobalLibraryVersionRegistry, to a new c.
 */
package com.google.firebase.o;

final class UserAgentPublisherFactory implements com.google.firebase.components.ComponentFactory {
    /**
     * A single shared instance is enough because the factory has no fields.
     */
    private static final UserAgentPublisherFactory INSTANCE = new UserAgentPublisherFactory();

    private UserAgentPublisherFactory() {
    }

    public static com.google.firebase.components.ComponentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object create(com.google.firebase.components.ComponentContainer container) {
        // Combines every registered LibraryVersion with the global registry.
        return new c(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistry.getInstance());
    }
}
