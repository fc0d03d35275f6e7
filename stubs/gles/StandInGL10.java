/*
 * Stand-in for the device's OpenGL ES 1.x implementation: the GPU is not rebuilt. It accepts every
 * GL10 call and draws nothing; glGenTextures hands out fresh texture names, as a GL context does.
 */
package gles;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL10 implements InvocationHandler
{
	private int lastTextureName = 0;
	
	/**
	 * How many texture names this context has handed out.
	 */
	public int TexturesGenerated = 0;
	
	public static GL10 Create()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new StandInGL10());
	}
	
	public static StandInGL10 Of(GL10 gl)
	{
		return (StandInGL10) Proxy.getInvocationHandler(gl);
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
	{
		String name = method.getName();
		if (name.equals("glGenTextures"))
		{
			int count = (Integer) args[0];
			int[] textures = (int[]) args[1];
			int offset = (Integer) args[2];
			for (int i = 0; i < count; i++)
				textures[offset + i] = ++lastTextureName;
			TexturesGenerated += count;
			return null;
		}
		if (name.equals("equals"))
			return proxy == args[0];
		if (name.equals("hashCode"))
			return System.identityHashCode(proxy);
		if (name.equals("toString"))
			return "StandInGL10";
		Class<?> type = method.getReturnType();
		if (type == int.class)
			return 0;
		if (type == boolean.class)
			return false;
		return null;
	}
}
