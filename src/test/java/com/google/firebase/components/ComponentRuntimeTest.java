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

    private final List<String> created = new ArrayList<>();

    private a_2<Engine> engine(int instantiation) {
        return new a_2<>(container -> {
            created.add("engine");
            return new Engine();
        }, instantiation, Collections.<f>emptySet(), Engine.class);
    }

    private a_2<Car> car(int instantiation) {
        return new a_2<>(container -> {
            created.add("car");
            return new Car((Engine) container.a(Engine.class));
        }, instantiation, Collections.singleton(new f(Engine.class, true)), Car.class);
    }

    @Test
    public void resolvesAComponentThroughARegistrarAndItsDependency() {
        // The car is listed before the engine it needs.
        e registrar = () -> Arrays.<a_2<?>>asList(car(a_2.LAZY), engine(a_2.LAZY));
        l container = new l(Runnable::run, Collections.singletonList(registrar));

        Car car = (Car) container.a(Car.class);

        assertSame(container.a(Engine.class), car.engine);
        assertSame(car, container.a(Car.class));
        assertEquals(Arrays.asList("car", "engine"), created);
        assertNull(container.a(String.class));
    }

    @Test
    public void startsEagerComponentsThroughA() {
        e registrar = () -> Arrays.<a_2<?>>asList(car(a_2.EAGER_IN_DEFAULT_APP), engine(a_2.ALWAYS_EAGER));
        l otherApp = new l(Runnable::run, Collections.singletonList(registrar));
        assertTrue(created.isEmpty());

        otherApp.a(false);
        assertEquals(Arrays.asList("engine"), created);

        created.clear();
        new l(Runnable::run, Collections.singletonList(registrar)).a(true);
        assertEquals(Arrays.asList("engine", "car"), created);
    }

    @Test
    public void deliversAPublishedEventToItsSubscribers() {
        l container = new l(Runnable::run, Collections.<e>emptyList());
        List<Object> received = new ArrayList<>();
        ((com.google.firebase.b.d) container.a(com.google.firebase.b.d.class)).a(Engine.class, received::add);
        com.google.firebase.b.a_2<Engine> started = new com.google.firebase.b.a_2<>(Engine.class);
        ((com.google.firebase.b.c) container.a(com.google.firebase.b.c.class)).a(started);
        assertTrue(received.isEmpty()); // queued until the container's start
        container.a(false);
        assertEquals(Arrays.asList(started), received);
        ((com.google.firebase.b.c) container.a(com.google.firebase.b.c.class)).a(new com.google.firebase.b.a_2<>(Car.class));
        assertEquals(1, received.size());
    }

    @Test
    public void refusesAMissingRequiredDependency() {
        e registrar = () -> Collections.<a_2<?>>singletonList(car(a_2.LAZY));
        try {
            new l(Runnable::run, Collections.singletonList(registrar));
            fail("expected an unsatisfied dependency");
        } catch (i expected) {
            assertTrue(expected.getMessage().contains(Engine.class.getName()));
        }
    }
}
