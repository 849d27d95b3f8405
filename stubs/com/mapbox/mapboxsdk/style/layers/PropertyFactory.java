/*
 * Stand-in for the Mapbox GL renderer's PropertyFactory (its native library can't load here):
 * named property values; colours are kept as "rgba(...)" strings.
 */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.utils.ColorUtils;

/**
 * Each method tags its argument with the style property name under which Layer.setProperties
 * stores it, so a later value with the same name replaces the earlier one; int colours go through
 * ColorUtils first.
 */
public class PropertyFactory {
    public static PropertyValue<String> lineColor(int color) {
        return new PropertyValue<>("line-color", ColorUtils.colorToRgbaString(color));
    }

    public static PropertyValue<Float> lineWidth(Float value) {
        return new PropertyValue<>("line-width", value);
    }

    public static PropertyValue<Expression> lineWidth(Expression expression) {
        return new PropertyValue<>("line-width", expression);
    }

    public static PropertyValue<String> lineJoin(String value) {
        return new PropertyValue<>("line-join", value);
    }

    public static PropertyValue<String> lineCap(String value) {
        return new PropertyValue<>("line-cap", value);
    }

    public static PropertyValue<String> circleColor(int color) {
        return new PropertyValue<>("circle-color", ColorUtils.colorToRgbaString(color));
    }

    public static PropertyValue<Float> circleRadius(Float value) {
        return new PropertyValue<>("circle-radius", value);
    }

    public static PropertyValue<String> fillColor(int color) {
        return new PropertyValue<>("fill-color", ColorUtils.colorToRgbaString(color));
    }

    public static PropertyValue<String> fillOutlineColor(int color) {
        return new PropertyValue<>("fill-outline-color", ColorUtils.colorToRgbaString(color));
    }

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<String> iconAnchor(String value) {
        return new PropertyValue<>("icon-anchor", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new PropertyValue<>("icon-ignore-placement", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }
}
