/*
 * Exercises ComponentRuntime with two small components, built fresh by helper methods: an Engine
 * with no dependencies and a Car whose factory needs one. The created list records the order in
 * which factories run, which is how each test checks laziness, eagerness and instance reuse. Every
 * runtime uses Runnable::run as its executor, so event handlers run on the test thread before
 * publish returns.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import org.junit.Test;

public class ComponentRuntimeTest {

    static class Engine {
    }

    static class Car {
        final Engine engine;

        Car(Engine engine) {
            this.engine = engine;
        }
    }

    /**
     * An instance field, so JUnit's fresh instance per test gives each test an empty list.
     */
    private final List<String> created = new ArrayList<>();

    private Component<Engine> engine(int instantiation) {
        return new Component<>(container -> {
            created.add("engine");
            return new Engine();
        }, instantiation, Collections.<Dependency>emptySet(), Engine.class);
    }

    private Component<Car> car(int instantiation) {
        return new Component<>(container -> {
            created.add("car");
            // Pulling Engine inside the factory is what runs the engine factory right after the
            // car's, giving the order car, engine.
            return new Car((Engine) container.get(Engine.class));
        }, instantiation, Collections.singleton(new Dependency(Engine.class, true)), Car.class);
    }

    @Test
    public void resolvesAComponentThroughARegistrarAndItsDependency() {
        // The car is listed before the engine it needs.
        ComponentRegistrar registrar = () -> Arrays.<Component<?>>asList(car(Component.LAZY), engine(Component.LAZY));
        // Construction succeeds although the car is listed first, since dependencies are checked
        // only after all components are registered.
        ComponentRuntime container = new ComponentRuntime(Runnable::run, Collections.singletonList(registrar));

        Car car = (Car) container.get(Car.class);

        assertSame(container.get(Engine.class), car.engine);
        // A second lookup returns the same Car, and created shows each factory ran once.
        assertSame(car, container.get(Car.class));
        assertEquals(Arrays.asList("car", "engine"), created);
        assertNull(container.get(String.class));
    }

    @Test
    public void startsEagerComponentsThroughInitializeEagerComponents() {
        ComponentRegistrar registrar = () -> Arrays.<Component<?>>asList(car(Component.EAGER_IN_DEFAULT_APP), engine(Component.ALWAYS_EAGER));
        ComponentRuntime otherApp = new ComponentRuntime(Runnable::run, Collections.singletonList(registrar));
        assertTrue(created.isEmpty());

        otherApp.initializeEagerComponents(false);
        assertEquals(Arrays.asList("engine"), created);

        created.clear();
        // A new runtime is needed: the registrar builds new components, and the first runtime has
        // already created its engine.
        new ComponentRuntime(Runnable::run, Collections.singletonList(registrar)).initializeEagerComponents(true);
        // The engine comes before the car here, so the sorted list places the engine ahead of the
        // car that depends on it.
        assertEquals(Arrays.asList("engine", "car"), created);
    }

    @Test
    public void deliversAPublishedEventToItsSubscribers() {
        ComponentRuntime container = new ComponentRuntime(Runnable::run, Collections.<ComponentRegistrar>emptyList());
        List<Object> received = new ArrayList<>();
        ((Subscriber) container.get(Subscriber.class)).subscribe(Engine.class, received::add);
        Event<Engine> started = new Event<>(Engine.class);
        ((Publisher) container.get(Publisher.class)).publish(started);
        assertTrue(received.isEmpty()); // queued until the container's start
        container.initializeEagerComponents(false);
        assertEquals(Arrays.asList(started), received);
        ((Publisher) container.get(Publisher.class)).publish(new Event<>(Car.class));
        // The Car event reaches no one, because the only handler is subscribed to Engine.
        assertEquals(1, received.size());
    }

    @Test
    public void refusesAMissingRequiredDependency() {
        ComponentRegistrar registrar = () -> Collections.<Component<?>>singletonList(car(Component.LAZY));
        try {
            new ComponentRuntime(Runnable::run, Collections.singletonList(registrar));
            fail("expected an unsatisfied dependency");
        } catch (DependencyException expected) {
            // The message names the missing interface through String.format, which includes the
            // class name.
            assertTrue(expected.getMessage().contains(Engine.class.getName()));
        }
    }
}
