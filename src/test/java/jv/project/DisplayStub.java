/*
 * Records the calls made on a dynamic proxy of PvDisplayIf, so tests can check which display
 * methods the code under test calls and in what order. It also mirrors added and removed
 * geometries in a list, which answers containsGeometry.
 */
package jv.project;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import jv.object.PsUpdateIf;

/** Display double for tests: logs calls as "name" or "name:argName" and keeps its geometries. */
class DisplayStub implements InvocationHandler {
	final List<String> log = new ArrayList<String>();
	final List<Object> geometries = new ArrayList<Object>();
	final PvDisplayIf display = (PvDisplayIf)Proxy.newProxyInstance(
		PvDisplayIf.class.getClassLoader(), new Class[] {PvDisplayIf.class}, this);

	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		// Only the last argument is logged or stored; earlier parameters of a call are ignored.
		Object arg = (args == null ? null : args[args.length-1]);
		// Object methods are answered by identity and not logged, so the proxy behaves in
		// collections and equality checks.
		if (name.equals("hashCode")) return System.identityHashCode(proxy);
		if (name.equals("equals")) return proxy == arg;
		if (name.equals("getName") || name.equals("toString")) return "stub";
		// A call passing the display itself logs ":self"; one passing a PsUpdateIf logs its name,
		// as in "update:geo".
		if (arg == proxy) log.add(name+":self");
		else if (arg instanceof PsUpdateIf) log.add(name+":"+((PsUpdateIf)arg).getName());
		else log.add(name);
		if (name.equals("addGeometry")) geometries.add(arg);
		if (name.equals("removeGeometry")) geometries.remove(arg);
		if (name.equals("containsGeometry")) return geometries.contains(arg);
		// Other calls return TRUE or zero by primitive return type, because returning null for a
		// primitive return would throw a NullPointerException from the proxy.
		Class r = m.getReturnType();
		if (r == boolean.class) return Boolean.TRUE;
		if (r == int.class) return 0;
		if (r == double.class) return 0.;
		if (r == long.class) return 0L;
		return null;
	}
}
