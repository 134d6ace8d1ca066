/*
 * Collects components from an event bus, each registrar and any extra components, orders them with
 * CycleDetector.sort, then gives each one a single Lazy provider keyed by every interface it
 * lists. The constructor fails fast through validateDependencies when a required interface has no
 * provider. Lookups through get and getProvider only read the map. A component's factory therefore
 * runs when it is first requested or when initializeEagerComponents asks for it, and that same
 * call releases the events the bus held back until then.
 */
package com.google.firebase.components;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Builds one provider per component and maps every interface the component lists to it. All
 * lookups go through that map.
 */
public final class ComponentRuntime implements ComponentContainer {
    /**
     * Filled only in the constructor and only read afterwards; each key is an interface class, and
     * several keys can point at one provider.
     */
    private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
    private final EventBus eventBus;
    /**
     * The sorted list, kept unmodifiable; initializeEagerComponents and validateDependencies walk
     * it in this order.
     */
    private final List<Component<?>> components;

    public ComponentRuntime(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... extraComponents) {
        this.eventBus = new EventBus(executor);
        List<Component<?>> processedComponents = new ArrayList<>();
        // The component wrapping eventBus is added first, ahead of the registrar and extra components,
        // and is exposed as EventBus and both event interfaces.
        processedComponents.add(Component.of(this.eventBus, EventBus.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            processedComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(processedComponents, extraComponents);
        this.components = Collections.unmodifiableList(CycleDetector.sort(processedComponents));
        // Order matters here: if two components list the same interface, the later put replaces
        // the earlier provider.
        for (Component<?> component : this.components) {
            register(component);
        }
        // Runs only after every component is registered, so a dependency may be met by a component
        // listed later.
        validateDependencies();
    }

    // Fails when a required dependency of any component has no provider.
    private void validateDependencies() {
        for (Component<?> component : this.components) {
            for (Dependency dependency : component.getDependencies()) {
                // Optional dependencies are skipped, so a component may list an interface nobody
                // provides as long as it is not required.
                if (dependency.isRequired() && !this.lazyInstanceMap.containsKey(dependency.getInterface())) {
                    throw new DependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }

    private <T> void register(Component<T> component) {
        // One Lazy per component, built with a RestrictedComponentContainer for that component;
        // the raw type lets it be stored under any of the component's interfaces.
        Lazy provider = new Lazy<>(component.getFactory(), new RestrictedComponentContainer(component, this));
        for (Class<? super T> componentClass : component.getProvidedInterfaces()) {
            this.lazyInstanceMap.put(componentClass, provider);
        }
    }

    @Override
    public final Object get(Class anInterface) {
        return ComponentContainer.get(this, anInterface);
    }

    /**
     * Called once the runtime is built; passing true adds the components marked eager only for the
     * default app to the ones that are always eager.
     */
    public final void initializeEagerComponents(boolean isDefaultApp) {
        for (Component<?> component : this.components) {
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && isDefaultApp)) {
                // The first interface listed stands for the whole component, because all of its
                // interfaces share one provider.
                get(component.getProvidedInterfaces().iterator().next());
            }
        }
        // The flush comes after the requests above, so events published during them are queued
        // first and then delivered in order.
        this.eventBus.enablePublishingAndFlushPending();
    }

    @Override
    public final <T> Provider<T> getProvider(Class<T> anInterface) {
        Preconditions.checkNotNull(anInterface, "Null interface requested.");
        // Returns null when no component lists the interface.
        return (Provider<T>) this.lazyInstanceMap.get(anInterface);
    }
}
