// The renderer stand-in: a GL20 that draws nothing, so libGDX runs without OpenGL (Robolectric has none).
package com.galravo.stubs;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every call returns the default of its type, but shaders compile and link, objects get
 * increasing ids, framebuffers are complete and the version reads "OpenGL ES 2.0".
 */
public final class NullGL20 {
	private NullGL20() {
	}

	public static GL20 create() {
		final AtomicInteger ids = new AtomicInteger();
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (proxy, m, a) -> {
			String n = m.getName();
			Class<?> type = m.getReturnType();
			switch (n) {
			case "toString": return "NullGL20";
			case "hashCode": return System.identityHashCode(proxy);
			case "equals": return proxy == a[0];
			case "glGetShaderiv":
			case "glGetProgramiv":
				// Writes 1 for every queried parameter, where real GL gives the asked value, such
				// as a log length.
				IntBuffer status = (IntBuffer) a[2];
				status.put(status.position(), 1);
				return null;
			case "glCheckFramebufferStatus": return GL20.GL_FRAMEBUFFER_COMPLETE;
			case "glGetString": return (Integer) a[0] == GL20.GL_VERSION ? "OpenGL ES 2.0" : "";
			}
			if (n.startsWith("glGen") || n.startsWith("glCreate")) {
				if (type == int.class)
					return ids.incrementAndGet();
				for (Object o : a)
					if (o instanceof IntBuffer)
						for (int i = 0, p = ((IntBuffer) o).position(); i < (Integer) a[0]; i++)
							((IntBuffer) o).put(p + i, ids.incrementAndGet());
			}
			if (type == String.class)
				return "";
			return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
		});
	}
}
