package com.google.firebase.components;

import com.google.android.gms.common.internal.ad;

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
public final class l implements b {
    private final Map<Class<?>, p<?>> b = new HashMap<>();
    private final n c_3;
    private final List<a_2<?>> a;

    public l(Executor executor, Iterable<e> registrars, a_2<?>... extraComponents) {
        this.c_3 = new n(executor);
        List<a_2<?>> processedComponents = new ArrayList<>();
        // The component wrapping c_3 is added first, ahead of the registrar and extra components,
        // and is exposed as n and both event interfaces.
        processedComponents.add(a_2.a(this.c_3, n.class, com.google.firebase.b.d.class, com.google.firebase.b.c.class));
        for (e registrar : registrars) {
            processedComponents.addAll(registrar.getComponents());
        }
        Collections.addAll(processedComponents, extraComponents);
        this.a = Collections.unmodifiableList(m.a(processedComponents));
        // Order matters here: if two components list the same interface, the later put replaces
        // the earlier provider.
        for (a_2<?> component : this.a) {
            a(component);
        }
        // Runs only after every component is registered, so a dependency may be met by a component
        // listed later.
        a();
    }

    // Fails when a required dependency of any component has no provider.
    private void a() {
        for (a_2<?> component : this.a) {
            for (f dependency : component.b()) {
                if (dependency.b() && !this.b.containsKey(dependency.a())) {
                    throw new i(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.a()}));
                }
            }
        }
    }

    private <T> void a(a_2<T> component) {
        p provider = new p<>(component.c(), new r(component, this));
        for (Class<? super T> componentClass : component.a()) {
            this.b.put(componentClass, provider);
        }
    }

    @Override
    public final Object a(Class anInterface) {
        return c.a(this, anInterface);
    }

    public final void a(boolean isDefaultApp) {
        for (a_2<?> component : this.a) {
            if (component.e() || (component.f() && isDefaultApp)) {
                // The first interface listed stands for the whole component, because all of its
                // interfaces share one provider.
                a((Class) component.a().iterator().next());
            }
        }
        // The flush comes after the requests above, so events published during them are queued
        // first and then delivered in order.
        this.c_3.a();
    }

    @Override
    public final <T> com.google.firebase.c.a_2<T> b(Class<T> anInterface) {
        ad.a(anInterface, "Null interface requested.");
        // Returns null when no component lists the interface.
        return (com.google.firebase.c.a_2<T>) this.b.get(anInterface);
    }
}
