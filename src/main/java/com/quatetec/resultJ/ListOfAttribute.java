/*
 * A list of RangeAttribute tests that accepts an object only if all of them pass.
 */
package com.quatetec.resultJ;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The acceptance tests an object is checked against.
 */
public class ListOfAttribute extends ArrayList<RangeAttribute> implements Serializable
// =============================================================================
{
    private static final long serialVersionUID = 1L;

    public ListOfAttribute(ArrayList<RangeAttribute> attributes)
// -------------------------------------------------------------------------
    {
        // The given list is copied into this one, so later changes to it do not show here.
        super(attributes);
    }

    /**
     * True when every test passes.
     */
    public boolean isAccepted()
    {
        for (RangeAttribute attribute : this) {
            if (!attribute.isAccepted()) {
                return false;
            }
        }
        // An empty list accepts.
        return true;
    }
}
