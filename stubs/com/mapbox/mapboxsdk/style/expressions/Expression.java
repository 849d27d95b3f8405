/*
 * Stand-in for the Mapbox GL renderer's Expression (its native library can't load here): an
 * operator and its arguments, kept as written.
 */
package com.mapbox.mapboxsdk.style.expressions;

/**
 * Mapbox's Expression turns itself into its JSON array form through toArray and toString, but this
 * stub only stores the operator and arguments and defines neither.
 */
public class Expression {
    private final String operator;
    private final Object[] arguments;

    Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression interpolate(Interpolator interpolation, Expression input, Stop... stops) {
        Object[] arguments = new Object[2 + 2 * stops.length];
        arguments[0] = interpolation;
        arguments[1] = input;
        for (int i = 0; i < stops.length; i++) {
            arguments[2 + 2 * i] = stops[i].input;
            arguments[3 + 2 * i] = stops[i].output;
        }
        return new Expression("interpolate", arguments);
    }

    public static Interpolator linear() {
        return new Interpolator("linear");
    }

    public static Expression zoom() {
        return new Expression("zoom");
    }

    public static Stop stop(Object input, Object output) {
        return new Stop(input, output);
    }

    public static class Interpolator extends Expression {
        Interpolator(String operator, Object... arguments) {
            super(operator, arguments);
        }
    }

    public static class Stop {
        private final Object input;
        private final Object output;

        Stop(Object input, Object output) {
            this.input = input;
            this.output = output;
        }
    }
}
