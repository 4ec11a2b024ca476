/*
 * Reads a static field of the app's generated R$styleable class by name through reflection, either
 * as an int[] of attribute ids or as a single int index. Any failure is printed and returns null
 * or 0, and 0 is also a valid styleable index.
 */
package com.solsator.sdk.util;

import android.content.Context;

import java.lang.reflect.Field;

/** reads styleable fields of the app's R class by name through reflection
 */
public class StyleableLookup {

		public static int[] getStyleableArray(Context context, String name) {
			try {
				// context.getPackageName() must equal the package in which R was generated.
				Class<?> c = Class.forName(context.getPackageName() + ".R$styleable");
				if (c != null) {
					Field field = c.getDeclaredField(name);
					field.setAccessible(true);
					// For a static field, the argument passed to get is ignored.
					return (int[]) field.get(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public static int getStyleableInt(Context context, String name) {
			try {
				Class<?> c = Class.forName(context.getPackageName() + ".R$styleable");
				if (c != null) {
					Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return f.getInt(c);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}
}
