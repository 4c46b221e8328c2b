/*
 * Forms a singly linked chain of cross-reference sections, each holding a list of CRTSubsection
 * objects. debug prints the title, then each subsection, then recurses into next, so call depth
 * grows with the chain's length.
 */
package com.cytania.reader.pdf;

import com.cytania.util.Vector;

public class CRTSection {
    Vector subsections = new Vector();
    CRTSection next;
    private static String title;
    
    public void debug() {
        System.out.println(title);
        for (int i = 0; i < subsections.size(); i++) {
            ((CRTSubsection) subsections.elementAt(i)).debug();
        }
        if (next != null) {
            next.debug();
        }
    }

    static {
        char[] chars = "".toCharArray();
        int i = 0;
        if (chars.length > 0) do {
            chars[i] ^= (i % 5 == 0) ? 37 : (i % 5 == 1) ? 10 : (i % 5 == 2) ? 25 : (i % 5 == 3) ? 33 : 20;
            i++;
        } while (i < chars.length);
        title = new String(chars).intern();
    }
}
