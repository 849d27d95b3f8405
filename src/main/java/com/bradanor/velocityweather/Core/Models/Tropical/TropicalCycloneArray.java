/*
 * A concrete list type, so getTropicalCyclones can pass a plain class to Gson.
 */
package com.bradanor.velocityweather.Core.Models.Tropical;

import java.util.ArrayList;

public class TropicalCycloneArray extends ArrayList<TropicalCyclone> {
}
