package com.cytania.reader.java2d;

import java.awt.image.RenderedImage;

/**
 * Chains TileCreationListeners, as java.awt.AWTEventMulticaster does with the AWT listeners.
 */
class IEventMulticaster implements TileCreationListener {

	TileCreationListener a;
	TileCreationListener b;

	IEventMulticaster(TileCreationListener a, TileCreationListener b) {
		this.a = a;
		this.b = b;
	}

	static TileCreationListener add(TileCreationListener a, TileCreationListener b) {
		// A null on either side returns the other, so a single listener needs no wrapper.
		if (a == null)
			return b;
		if (b == null)
			return a;
		return new IEventMulticaster(a, b);
	}

	static TileCreationListener remove(TileCreationListener l, TileCreationListener old) {
		// Listeners are matched by identity, not by equals.
		if (l == old || l == null)
			return null;
		if (l instanceof IEventMulticaster) {
			IEventMulticaster m = (IEventMulticaster) l;
			TileCreationListener a2 = remove(m.a, old);
			TileCreationListener b2 = remove(m.b, old);
			// An unchanged subtree keeps the same object.
			if (a2 == m.a && b2 == m.b)
				return l;
			// Rebuilding through add drops any side that became null.
			return add(a2, b2);
		}
		return l;
	}

	public void tileCreated(RenderedImage image, int x, int y, String id) {
		// Calls a, then b. Neither is null, since add and remove never build a node with a null
		// side.
		a.tileCreated(image, x, y, id);
		b.tileCreated(image, x, y, id);
	}
}
