package com.cytania.util;

public class Vector extends java.util.Vector {

    public Vector() {
    }

    public Vector(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * counts the elements that are instances of the given class
     */
    public int getCount(Class c) {
        int count = 0;
        for (int i = 0; i < size(); i++) {
            // isInstance is false for null, so null elements are never counted.
            if (c.isInstance(elementAt(i))) {
                count++;
            }
        }
        return count;
    }

    /**
     * The index comes first here but the object comes first in the inherited overload.
     */
    public void setElementAt(int index, Object obj) {
        setElementAt(obj, index);
    }
}
